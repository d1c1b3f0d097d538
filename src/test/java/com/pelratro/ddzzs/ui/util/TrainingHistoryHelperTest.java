/*
 * Runs the helper against the Robolectric application as a real context. A single saved ratio is
 * probed with a changed size and with a changed game code, and both must come back empty.
 */
package com.pelratro.ddzzs.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Optional;

/**
 * A trained ratio is kept per game and per base/actual screen size, and clearing it forgets it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingHistoryHelperTest {

    @Test
    public void savesGetsAndClearsPerGameAndSize() {
        Context context = RuntimeEnvironment.getApplication();
        BaseSizeAndActualSize size = new BaseSizeAndActualSize(1920, 1080, 2400, 1080);
        // Differs from size only in the first actual dimension (1920 instead of 2400), so a miss
        // shows the actual size is part of the key.
        BaseSizeAndActualSize otherSize = new BaseSizeAndActualSize(1920, 1080, 1920, 1080);

        TrainingHistoryHelper.saveTrainedGame(context, size, "HLDDZ_APP", 1.25f);

        // The comparison relies on Optional.equals, so the stored float must come back exactly as
        // 1.25f.
        assertEquals(Optional.of(1.25f), TrainingHistoryHelper.getTrainedGameData(context, size, "HLDDZ_APP"));
        assertFalse(TrainingHistoryHelper.getTrainedGameData(context, otherSize, "HLDDZ_APP").isPresent());
        assertFalse(TrainingHistoryHelper.getTrainedGameData(context, size, "JJDDZ_APP").isPresent());

        // Clearing takes the same size and game code that were used to save.
        TrainingHistoryHelper.clearTrainedGame(context, size, "HLDDZ_APP");
        assertFalse(TrainingHistoryHelper.getTrainedGameData(context, size, "HLDDZ_APP").isPresent());
    }
}
