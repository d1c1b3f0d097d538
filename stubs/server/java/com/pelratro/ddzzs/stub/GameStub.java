package com.pelratro.ddzzs.stub;

import com.pelratro.ddzzs.data.datasource.ErrorCode;
import com.pelratro.ddzzs.data.datasource.dto.GameSummary;
import com.pelratro.ddzzs.data.datasource.dto.request.SessionStartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the app's own server (see StubServer): the game calls. A game's own
 * server is not rebuilt; the stub keeps the games' list and the play sessions, and only members
 * (VipInfo.canPlay()) may start a session.
 */
final class GameStub {
    /** Game code to name: the six codes of GameCaptureServiceManager and one more. */
    static final Map<String, String> GAMES = new LinkedHashMap<>();

    static {
        GAMES.put("WLDDZ_MINI", "微乐斗地主小程序");
        GAMES.put("WLDDZ_APP", "微乐斗地主");
        GAMES.put("HLDDZ_MINI", "欢乐斗地主小程序");
        GAMES.put("HLDDZ_APP", "欢乐斗地主");
        GAMES.put("JJDDZ_MINI", "JJ斗地主小程序");
        GAMES.put("JJDDZ_APP", "JJ斗地主");
        GAMES.put("QQDDZ_APP", "QQ斗地主");
    }

    private final StubServer server;
    /** Session id to user id. */
    private final Map<String, String> sessions = new HashMap<>();

    GameStub(StubServer server) {
        this.server = server;
        int[] colors = {0x2E7D32, 0x1565C0, 0xEF6C00, 0xC62828, 0x6A1B9A, 0x00838F, 0x4E342E};
        int i = 0;
        for (String code : GAMES.keySet()) {
            String initials = code.substring(0, 2);
            server.addFile(gameIconFile(code), "image/png", new Png(96, 96, colors[i++ % colors.length])
                    .text(initials, (96 - Png.textWidth(initials, 6)) / 2, 27, 6, 0xFFFFFF).encode());
        }
        server.api("game/getGameSummaries", c -> summaries());
        server.api("game/startSession", c -> startSession(c.user(), c.body(SessionStartRequest.class)));
    }

    private static String gameIconFile(String code) {
        return "games/" + code + ".png";
    }

    private List<GameSummary> summaries() {
        List<GameSummary> list = new ArrayList<>();
        GAMES.forEach((code, name) -> list.add(new GameSummary(code, name, server.staticUrl(gameIconFile(code)))));
        return list;
    }

    private String startSession(StubServer.User user, SessionStartRequest r) {
        if (r.getGameCode() == null || !GAMES.containsKey(r.getGameCode())) {
            throw new StubServer.Fail(ErrorCode.PARAM_ERR);
        }
        if (!server.vipInfo(user).canPlay()) {
            throw new StubServer.Fail(ErrorCode.NOT_VIP);
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user.userId);
        return sessionId;
    }
}
