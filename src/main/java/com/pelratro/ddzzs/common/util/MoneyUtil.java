/*
 * Formats an amount in fen as a yuan string by exact decimal division by 100.
 */
package com.pelratro.ddzzs.common.util;

import java.math.BigDecimal;

public class MoneyUtil {

    /**
     * 金额转换：分转元
     */
    public static String fen2Yuan(long fen) {
        // Division by 100 always terminates, e.g. 1234 gives 12.34 and 150 gives 1.5.
        return BigDecimal.valueOf(fen).divide(new BigDecimal(100)).toString();
    }
}
