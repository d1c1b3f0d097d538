/*
 * Process-wide registry of game configurations keyed by game code, created lazily through the
 * holder class idiom.
 */
package com.pelratro.ddzzs.ui.game;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class GameConfigFactory {
    private Map<String, GameConfig> gameConfigMap = new LinkedHashMap<>();

    public Map<String, GameConfig> getGameConfigMap() {
        return gameConfigMap;
    }

    public static GameConfigFactory getInstance() {
        return GameConfigFactoryHolder.gameConfigFactory;
    }

    private static final class GameConfigFactoryHolder {
        static final GameConfigFactory gameConfigFactory = new GameConfigFactory();
    }

    private GameConfigFactory() {
    }


    public void init(List<GameConfig> list) {
        // init replaces the whole map, and two configs with the same code make toMap throw
        // IllegalStateException.
        gameConfigMap = list.stream().collect(Collectors.toMap(GameConfig::getGameCode, Function.identity()));
    }

    public GameConfig getByCode(String gameCode) {
        // Unknown codes return null.
        return gameConfigMap.get(gameCode);
    }
    public void put(GameConfig gameConfig){
        gameConfigMap.put(gameConfig.getGameCode(), gameConfig);
    }

}
