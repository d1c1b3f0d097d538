/*
 * Keeps the app's simple settings in one private SharedPreferences file: the first-launch flag,
 * game code, allow-move flag, debug logging and card order. Every getter and setter opens the same
 * file by name. Setters use apply, which updates the in-memory values at once and writes to disk
 * in the background, so a read right after a set sees the new value.
 */
package com.pelratro.ddzzs.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    public static boolean isFirstLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true until setFirstLaunch stores a value, so a fresh install reads as a
        // first launch.
        return sp.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    /**
     * All keys live in this one file; renaming the file or a key makes values stored earlier
     * unreachable through these methods.
     */
    private static final String PREFS_NAME = "com_pelratro_ddzzs_prefs";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_GAME_CODE = "game_code";
    private static final String KEY_ALLOW_MOVE = "allow_move";
    private static final String KEY_DEBUG_LOG = "debug_log";
    private static final String KEY_CARD_ORDER_DESCENDING = "card_order_descending";

    public static void setFirstLaunch(Context context, boolean first) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_FIRST_LAUNCH, first).apply();
    }

    public static String getGameCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when no code has been stored.
        return sp.getString(KEY_GAME_CODE, null);
    }

    public static void setGameCode(Context context, String code) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Storing null removes the key, so getGameCode returns null again.
        sp.edit().putString(KEY_GAME_CODE, code).apply();
    }

    public static boolean getAllowMove(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, as do the debug log and card order flags.
        return sp.getBoolean(KEY_ALLOW_MOVE, false);
    }

    public static void setAllowMove(Context context, boolean allow) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_ALLOW_MOVE, allow).apply();
    }

    public static boolean isDebugLogEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so logging stays off until enabled.
        return sp.getBoolean(KEY_DEBUG_LOG, false);
    }

    public static void setDebugLogEnabled(Context context, boolean enabled) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_DEBUG_LOG, enabled).apply();
    }

    /**
     * 读取手牌是否按倒序排列，默认 false
     *
     * @param context 上下文
     * @return 是否使用倒序
     */
    public static boolean isCardOrderDescending(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, which keeps ascending order until changed.
        return sp.getBoolean(KEY_CARD_ORDER_DESCENDING, false);
    }

    /**
     * 设置手牌排列顺序偏好
     *
     * @param context  上下文
     * @param descending 是否倒序
     */
    public static void setCardOrderDescending(Context context, boolean descending) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_CARD_ORDER_DESCENDING, descending).apply();
    }
}
