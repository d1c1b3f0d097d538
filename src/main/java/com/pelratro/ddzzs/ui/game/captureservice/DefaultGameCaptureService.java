/*
 * Uses the base recognition unchanged; the manager picks it for unlisted game codes whose config
 * does not turn on the advanced service.
 */
package com.pelratro.ddzzs.ui.game.captureservice;

import android.content.Context;

import com.pelratro.ddzzs.ui.game.GameConfig;
import com.pelratro.ddzzs.ui.game.ScreenMonitorService;

public class DefaultGameCaptureService extends GameCaptureService {
    public DefaultGameCaptureService(Context context, GameConfig gameConfig, ScreenMonitorService screenMonitorService) {
        super(context, gameConfig, screenMonitorService);
    }
}
