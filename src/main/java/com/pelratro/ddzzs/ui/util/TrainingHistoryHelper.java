/*
 * Keeps one float per game and screen-size pairing in a private SharedPreferences file, so a
 * stored result can be read, overwritten or removed later. Save, read and clear all build their
 * preference key through getGameKey, so they always agree on where a value lives.
 */
package com.pelratro.ddzzs.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Optional;

public class TrainingHistoryHelper {

    private static final String PREFS_NAME = "training_history";

    private static final Gson GSON = new Gson();

    public static void saveTrainedGame(Context context, BaseSizeAndActualSize baseSizeAndActualSize, String gameKey, float data) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String key = getGameKey(baseSizeAndActualSize.getKey(), gameKey);
        editor.putFloat(key, data);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static void clearTrainedGame(Context context, BaseSizeAndActualSize baseSizeAndActualSize, String gameKey) {


        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String key = getGameKey(baseSizeAndActualSize.getKey(), gameKey);
        editor.remove(key);
        editor.apply();
    }

    private static String getGameKey(String baseSizeAndActualSizeKey, String gameKey) {
        // For game key "g" and size key "1920_1080_1280_720", this gives "g_1920_1080_1280_720".
        return String.format("%s_%s", gameKey, baseSizeAndActualSizeKey);
    }


    public static Optional<Float> getTrainedGameData(Context context, BaseSizeAndActualSize baseSizeAndActualSize, String gameKey) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);


        String key = getGameKey(baseSizeAndActualSize.getKey(), gameKey);

        // 0 is the default for a missing key, so a stored 0 also reads back as empty.
        float data = prefs.getFloat(key, 0);
        if (data == 0f) {
            return Optional.empty();
        }
        return Optional.of(data);

    }

}
