/*
 * Creates and caches one recognition service per game code, so each game's matcher and
 * legal-action history last across requests. The first request for a code loads its config from
 * the factory and picks a subclass by code. Later requests return the cached instance without
 * reloading the config.
 */
package com.pelratro.ddzzs.ui.game.captureservice;

import android.content.Context;

import com.pelratro.ddzzs.ui.game.GameConfig;
import com.pelratro.ddzzs.ui.game.GameConfigFactory;
import com.pelratro.ddzzs.ui.game.ScreenMonitorService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 游戏识图服务管理类, 每个游戏一个.
 */
public class GameCaptureServiceManager {
    public static final String WLDDZ_MINI = "WLDDZ_MINI";
    public static final String WLDDZ_APP = "WLDDZ_APP";
    public static final String HLDDZ_MINI = "HLDDZ_MINI";
    public static final String HLDDZ_APP = "HLDDZ_APP";
    public static final String JJDDZ_MINI = "JJDDZ_MINI";
    public static final String JJDDZ_APP = "JJDDZ_APP";

    /**
     * Keyed by game code and filled only by getByGameCode, one service per code.
     */
    private final Map<String, GameCaptureService> gameCaptureServiceMap;
    private final Context context;
    private final ScreenMonitorService screenMonitorService;

    public GameCaptureServiceManager(Context context, ScreenMonitorService screenMonitorService) {
        this.context = context;
        this.screenMonitorService = screenMonitorService;
        this.gameCaptureServiceMap = new LinkedHashMap<>();
    }

    public GameCaptureService getByGameCode(String gameCode) {
        GameCaptureService gameCaptureService = gameCaptureServiceMap.get(gameCode);
        // 为null则进入此判断
        if (Objects.isNull(gameCaptureService)) {
            // The config is fetched only on a cache miss, so a changed config does not reach an
            // already created service.
            GameConfig gameConfig = GameConfigFactory.getInstance().getByCode(gameCode);
            gameCaptureService = createService(gameCode, gameConfig);
            gameCaptureServiceMap.put(gameCode, gameCaptureService);
        }

        return gameCaptureService;
    }

    private GameCaptureService createService(String gameCode, GameConfig gameConfig) {
        // The six listed codes always get their own subclass, whatever the config's advanced flag
        // says.
        switch (gameCode) {
            case WLDDZ_MINI:
                return new WLMiniGameCaptureService(context, gameConfig, screenMonitorService);
            case WLDDZ_APP:
                return new WLAppGameCaptureService(context, gameConfig, screenMonitorService);
            case HLDDZ_MINI:
                return new HLMiniGameCaptureService(context, gameConfig, screenMonitorService);
            case HLDDZ_APP:
                return new HLAppGameCaptureService(context, gameConfig, screenMonitorService);
            case JJDDZ_MINI:
                return new JJMiniGameCaptureService(context, gameConfig, screenMonitorService);
            case JJDDZ_APP:
                return new JJAppGameCaptureService(context, gameConfig, screenMonitorService);
            default:
                // Boolean.TRUE.equals treats a null flag as false, so a config that leaves it
                // unset gets the default service.
                if (Boolean.TRUE.equals(gameConfig.getUseAdvancedCaptureService())) {
                    return new AdvancedDefaultGameCaptureService(context, gameConfig, screenMonitorService);
                }

                return new DefaultGameCaptureService(context, gameConfig, screenMonitorService);
        }
    }
}
