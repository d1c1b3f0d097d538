/*
 * Contract for enums exposing a string code and a description.
 */
package com.pelratro.ddzzs.common.util;

public interface BaseEnum {

    String getCode();

    String getDesc();

}
