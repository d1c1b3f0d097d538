/*
 * Sessions and records live only in in-memory maps and never expire. startSession, evaluate and
 * start check membership first; play and close check only that the record belongs to the caller
 * and is still open. Each answer comes back at once, and info builds the reply, adding a
 * suggestion when the next seat to act is the user's.
 */
package com.pelratro.ddzzs.stub;

import com.pelratro.ddzzs.common.util.CardsUtil;
import com.pelratro.ddzzs.common.util.PlayerRole;
import com.pelratro.ddzzs.data.datasource.ErrorCode;
import com.pelratro.ddzzs.data.datasource.dto.EvaluateResult;
import com.pelratro.ddzzs.data.datasource.dto.GameConfigInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameRecordInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameSummary;
import com.pelratro.ddzzs.data.datasource.dto.SuggestInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.CloseRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.EvaluateRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.GetGameConfigRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.PlayRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.SessionStartRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.StartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the app's own server (see StubServer): the game calls. A game's own
 * server (its AI) is not rebuilt. The stub keeps the games' list and configs (GameConfigs), the
 * play sessions (members only: VipInfo.canPlay()) and game records that track the cards the user
 * and the other two seats can still hold. Its evaluation is a plain count rule on the hand, and its
 * suggestion is a plain rule that CardsUtil's checks accept: on a free turn the lowest rank (single,
 * pair or triple), else the smallest play of the same shape that beats the last one, else the
 * smallest bomb, else pass ("").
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
    private final Map<String, Record> records = new HashMap<>();

    /** One game as the server sees it. */
    private static final class Record {
        String id;
        String userId;
        PlayerRole userRole;
        String hand;
        /** The deck less the user's hand and the other seats' plays. */
        String others;
        /** Cards still held, by PlayerRole position code. */
        final int[] counts = new int[3];
        /** Last action (possibly "" for pass) by position code, null before a seat's first action. */
        final String[] last = new String[3];
        PlayerRole current = PlayerRole.LANDLORD;
        boolean closed;
        boolean over;
        boolean win;
    }

    GameStub(StubServer server) {
        this.server = server;
        int[] colors = {0x2E7D32, 0x1565C0, 0xEF6C00, 0xC62828, 0x6A1B9A, 0x00838F, 0x4E342E};
        int i = 0;
        for (String code : GAMES.keySet()) {
            String initials = code.substring(0, 2);
            server.addFile(gameIconFile(code), "image/png", new Png(96, 96, colors[i++ % colors.length])
                    .text(initials, (96 - Png.textWidth(initials, 6)) / 2, 27, 6, 0xFFFFFF).encode());
        }
        GameConfigs.addIcons(server);
        server.api("game/getGameSummaries", c -> summaries());
        server.api("game/getGameConfig", c -> config(c.body(GetGameConfigRequest.class)));
        server.api("game/startSession", c -> startSession(c.user(), c.body(SessionStartRequest.class)));
        server.api("game/evaluate", c -> evaluate(c.user(), c.body(EvaluateRequest.class)));
        server.api("game/start", c -> start(c.user(), c.body(StartRequest.class)));
        server.api("game/play", c -> play(c.user(), c.body(PlayRequest.class)));
        server.api("game/close", c -> {
            Record r = record(c.user(), c.body(CloseRequest.class).getGameRecordId());
            r.closed = true;
            return null;
        });
    }

    private static String gameIconFile(String code) {
        return "games/" + code + ".png";
    }

    private List<GameSummary> summaries() {
        List<GameSummary> list = new ArrayList<>();
        GAMES.forEach((code, name) -> list.add(new GameSummary(code, name, server.staticUrl(gameIconFile(code)))));
        return list;
    }

    private GameConfigInfo config(GetGameConfigRequest r) {
        String name = r.getGameCode() == null ? null : GAMES.get(r.getGameCode());
        if (name == null) {
            throw new StubServer.Fail(ErrorCode.PARAM_ERR);
        }
        return GameConfigs.config(server, r.getGameCode(), name, gameIconFile(r.getGameCode()));
    }

    private void checkCanPlay(StubServer.User user) {
        if (!server.vipInfo(user).canPlay()) {
            throw new StubServer.Fail(ErrorCode.NOT_VIP);
        }
    }

    private String startSession(StubServer.User user, SessionStartRequest r) {
        if (r.getGameCode() == null || !GAMES.containsKey(r.getGameCode())) {
            throw new StubServer.Fail(ErrorCode.PARAM_ERR);
        }
        checkCanPlay(user);
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user.userId);
        return sessionId;
    }

    // ---------------------------------------------------------------- cards

    /** The cards sorted by rank, or null if a char is not a card or the deck can't hold them. */
    private static String sorted(String cards) {
        if (cards == null) {
            return null;
        }
        int[] counts = new int[15];
        for (char c : cards.toCharArray()) {
            Integer index = CardsUtil.CARD_INDEX.get(c);
            if (index == null || ++counts[index] > (index >= 13 ? 1 : 4)) {
                return null;
            }
        }
        return toCards(counts);
    }

    private static String toCards(int[] counts) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < counts.length; i++) {
            for (int n = 0; n < counts[i]; n++) {
                b.append(CardsUtil.INDEX_CARD[i]);
            }
        }
        return b.toString();
    }

    private static String repeat(int index, int n) {
        return String.valueOf(CardsUtil.INDEX_CARD[index]).repeat(n);
    }

    /** Plain count rule: jokers, 2s, aces and bombs make a strong hand. Percent, 5..95. */
    static double strength(String hand) {
        int[] counts = CardsUtil.cardsToArray(hand);
        int score = counts[14] * 4 + counts[13] * 3 + counts[12] * 2 + counts[11];
        for (int i = 0; i < 13; i++) {
            if (counts[i] == 4) {
                score += 3;
            }
        }
        return Math.max(5, Math.min(95, 20 + score * 6));
    }

    private EvaluateResult evaluate(StubServer.User user, EvaluateRequest r) {
        checkCanPlay(user);
        String hand = sorted(r.getHandCards());
        if (hand == null || hand.isEmpty()) {
            throw new StubServer.Fail(ErrorCode.CARDS_ILLEGAL);
        }
        double winRate = strength(hand);
        EvaluateResult result = new EvaluateResult();
        result.setPid(user.userId);
        result.setWinRate(String.format("%.2f", winRate));
        result.setAction(winRate >= 50 ? "call" : "not_call");
        return result;
    }

    /**
     * The suggestion for a hand, given the last non-empty play to beat (null or "" on a free turn).
     */
    static String suggest(String hand, String toBeat) {
        int[] counts = CardsUtil.cardsToArray(hand);
        if (toBeat == null || toBeat.isEmpty()) {
            for (int i = 0; i < 15; i++) {
                if (counts[i] > 0) {
                    return repeat(i, Math.min(3, counts[i]));
                }
            }
            return "";
        }
        List<String> candidates = new ArrayList<>();
        int[] beat = CardsUtil.cardsToArray(toBeat);
        int top = -1;
        int topCount = 0;
        for (int i = 0; i < 15; i++) {
            if (beat[i] >= topCount && beat[i] > 0) {
                topCount = beat[i];
                top = i;
            }
        }
        if (CardsUtil.isSingleCard(toBeat) || CardsUtil.isCouple(toBeat) || CardsUtil.isThree(toBeat)) {
            for (int i = top + 1; i < 15; i++) {
                if (counts[i] >= toBeat.length()) {
                    candidates.add(repeat(i, toBeat.length()));
                }
            }
        } else if (CardsUtil.is3Carry1(toBeat) || CardsUtil.is3Carry2(toBeat)) {
            int kicker = toBeat.length() - 3;
            for (int i = top + 1; i < 13; i++) {
                if (counts[i] >= 3) {
                    for (int k = 0; k < 15; k++) {
                        if (k != i && counts[k] >= kicker && !(kicker == 2 && k >= 13)) {
                            candidates.add(sorted(repeat(i, 3) + repeat(k, kicker)));
                            break;
                        }
                    }
                }
            }
        } else if (CardsUtil.isContinuous(toBeat)) {
            int start = CardsUtil.CARD_INDEX.get(toBeat.charAt(0));
            int length = toBeat.length();
            for (int s = start + 1; s + length - 1 <= 11; s++) {
                StringBuilder b = new StringBuilder();
                for (int i = s; i < s + length && counts[i] > 0; i++) {
                    b.append(CardsUtil.INDEX_CARD[i]);
                }
                if (b.length() == length) {
                    candidates.add(b.toString());
                }
            }
        }
        for (int i = 0; i < 13; i++) {
            if (counts[i] == 4) {
                candidates.add(repeat(i, 4));
            }
        }
        if (counts[13] == 1 && counts[14] == 1) {
            candidates.add("XD");
        }
        for (String candidate : candidates) {
            if (CardsUtil.contains(hand, candidate) && CardsUtil.greater(toBeat, candidate)) {
                return candidate;
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- records

    private Record record(StubServer.User user, String id) {
        Record r = id == null ? null : records.get(id);
        if (r == null || r.closed || !r.userId.equals(user.userId)) {
            throw new StubServer.Fail(ErrorCode.GAME_RECORD_NOT_EXIST);
        }
        return r;
    }

    private static PlayerRole role(String code) {
        for (PlayerRole role : PlayerRole.values()) {
            if (role.getCode().equals(code)) {
                return role;
            }
        }
        throw new StubServer.Fail(ErrorCode.PARAM_ERR);
    }

    private GameRecordInfo start(StubServer.User user, StartRequest req) {
        checkCanPlay(user);
        PlayerRole userRole = role(req.getUserRole());
        String hand = sorted(req.getHandCards());
        if (hand == null || hand.isEmpty() || hand.length() > userRole.getCardsSize()) {
            throw new StubServer.Fail(ErrorCode.CARDS_ILLEGAL);
        }
        Record r = new Record();
        r.id = "G" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        r.userId = user.userId;
        r.userRole = userRole;
        r.hand = hand;
        r.others = CardsUtil.getLeft(CardsUtil.INIT_CARDS, hand);
        for (PlayerRole role : PlayerRole.values()) {
            r.counts[role.getPositionCode()] = role == userRole ? hand.length() : role.getCardsSize();
        }
        records.put(r.id, r);
        return info(r);
    }

    private GameRecordInfo play(StubServer.User user, PlayRequest req) {
        Record r = record(user, req.getGameRecordId());
        if (r.over) {
            throw new StubServer.Fail(ErrorCode.GAME_RECORD_NOT_EXIST);
        }
        PlayerRole player = role(req.getPlayerRole());
        if (player != r.current) {
            throw new StubServer.Fail(ErrorCode.CARDS_MESS);
        }
        String cards = req.getActionCards() == null ? "" : sorted(req.getActionCards());
        int position = player.getPositionCode();
        // This is the only check on a play: the cards must be held by that side and fit the seat's
        // count. Their shape, and whether they beat the last play, are not checked.
        if (cards == null || cards.length() > r.counts[position]
                || !CardsUtil.contains(player == r.userRole ? r.hand : r.others, cards)) {
            throw new StubServer.Fail(ErrorCode.CARDS_ILLEGAL);
        }
        if (player == r.userRole) {
            r.hand = CardsUtil.getLeft(r.hand, cards);
        } else {
            r.others = CardsUtil.getLeft(r.others, cards);
        }
        r.counts[position] -= cards.length();
        r.last[position] = cards;
        if (r.counts[position] == 0) {
            r.over = true;
            r.win = PlayerRole.sameGroup(player, r.userRole);
        }
        r.current = player.getNextPlayerRole();
        return info(r);
    }

    /** The record's state, with a suggestion when it is the user's turn. */
    private GameRecordInfo info(Record r) {
        GameRecordInfo info = new GameRecordInfo();
        info.setGameRecordId(r.id);
        info.setOtherCards(r.others);
        info.setGameOver(r.over);
        info.setWin(r.over ? r.win : null);
        if (!r.over && r.current == r.userRole) {
            // The last non-empty play of the two seats before the user's, as Game.isFreeAction.
            String previous = r.last[r.current.getPreviousPlayerRole().getPositionCode()];
            String beforeThat = r.last[r.current.getPreviousPlayerRole().getPreviousPlayerRole().getPositionCode()];
            String toBeat = previous != null && !previous.isEmpty() ? previous : beforeThat;
            SuggestInfo suggest = new SuggestInfo();
            suggest.setSuggestCards(suggest(r.hand, toBeat));
            suggest.setConfidence(String.format("%.2f", strength(r.hand)));
            info.setSuggestInfo(suggest);
        }
        return info;
    }
}
