/*
 * Icon names kept in one place so the same text is used wherever an icon is named.
 */
package com.pelratro.ddzzs.common;

/**
 * 整体共用常量参数。
 */
public class Constants {

    public static final String ICON_NAME_FINISH = "finish";
    /**
     * Same text as SceneMatchResult.PASS, and ICON_NAME_WAIT matches SceneMatchResult.WAIT.
     */
    public static final String ICON_NAME_PASS = "pass";
    public static final String ICON_NAME_LANDLORD = "landlord";
    public static final String ICON_NAME_WAIT = "wait";
    public static final String ICON_NAME_FLAG = "flag";

}
