/*
 * Uses the base recognition unchanged for the HLDDZ_MINI game code.
 */
package com.pelratro.ddzzs.ui.game.captureservice;

import android.content.Context;

import com.pelratro.ddzzs.ui.game.GameConfig;
import com.pelratro.ddzzs.ui.game.ScreenMonitorService;

public class HLMiniGameCaptureService extends GameCaptureService{
    public HLMiniGameCaptureService(Context context, GameConfig gameConfig, ScreenMonitorService screenMonitorService) {
        super(context, gameConfig, screenMonitorService);
    }
}
