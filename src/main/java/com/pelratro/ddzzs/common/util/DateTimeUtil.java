/*
 * Returns a new Date moved by delta units of a Calendar field, in the default time zone.
 */
package com.pelratro.ddzzs.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

    public static Date add(Date date, int field, int delta){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field,delta);
        return calendar.getTime();
    }

}
