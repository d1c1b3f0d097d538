/*
 * Builds a string of randomLength decimal digits, each drawn from 0 to 9; leading zeros are kept,
 * and a zero or negative length gives an empty string.
 */
package com.pelratro.ddzzs.common.util;

import java.util.Random;

/**
 * @Description: 随机数工具
 */
public class RandomUtil {

    public static String randomDigits(int randomLength){
        Random random = new Random();
        StringBuilder countSb = new StringBuilder();
        for (int i = 0; i < randomLength; i++) {
            int num = random.nextInt(10);
            countSb.append(num);
        }
        return countSb.toString();
    }
}
