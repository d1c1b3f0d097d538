/*
 * Every game code gets the same layout, thresholds and scales. All icons are drawn in code with
 * Png and served as the stub's own static files.
 */
package com.pelratro.ddzzs.stub;

import com.pelratro.ddzzs.common.Constants;
import com.pelratro.ddzzs.common.util.CardsUtil;
import com.pelratro.ddzzs.data.datasource.dto.AreaInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameConfigInfo;
import com.pelratro.ddzzs.data.datasource.dto.IconInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in for the app's own server (see StubServer): the game configs that tell the
 * card tracker where to look on a game's screen and what to look for, with icon PNGs the stub
 * draws itself (Png). Every game shares one made-up layout on a landscape base screen of
 * BASE_WIDTH x BASE_HEIGHT; areas are corner points (x1,y1)-(x2,y2) in base pixels:
 *
 * <pre>
 *   flagArea            (1140, 20)-(1270,150)  top right: the "flag" icon (64x64) shows a game is on
 *   bottomCardsArea     ( 520, 10)-( 760, 90)  top centre: the 3 bottom cards, at bottomCardScales
 *   player1LandlordArea (  20,180)-( 150,300)  left seat (上家) avatar: "landlord" icon (40x40) if landlord
 *   player2LandlordArea (1130,180)-(1260,300)  right seat (下家) avatar
 *   selfLandlordArea    (  20,520)-( 150,640)  own avatar
 *   player1CardsArea    ( 160,180)-( 620,330)  left seat's played cards (playerActionCardScales), or its
 *                                              "pass" icon, or one of its "wait" icons
 *   player2CardsArea    ( 660,180)-(1120,330)  right seat's played cards, pass or wait
 *   selfCardsArea       ( 300,350)-( 980,480)  own played cards (selfActionCardScales), pass or wait
 *   handCardsArea       ( 160,500)-(1120,710)  own hand: up to 20 card faces side by side, or fewer
 *                                              drawn up to twice as large
 * </pre>
 *
 * A card face (CARD_WIDTH x CARD_HEIGHT) is the visible corner of a card: white, its rank in black
 * 5x7 block letters (red "D" for the big joker, black "X" for the small one, "10" for T) and two
 * rows of four marks coding its rank index, so TM_CCOEFF_NORMED tells all 15 apart. It is 40x80
 * px, about a hand card's corner on a real game's 1280x720 screen: calibration
 * (OptimizedTemplateMatcher) first searches a quarter-size image at scales down to 0.5, where a
 * much smaller face shrinks to a few pixels that fit almost anywhere. SceneMatcher matches hand
 * faces halved (20x40 at ratio 1, MatchIcon's template cache), and the played and bottom cards, at
 * scale 0.5, at full resolution. In a frame, lay the
 * hand's faces left to right at CARD_PITCH px apart (more than a face's width, so neighbours never
 * overlap, and under 2.5 widths, so OutlierFilter keeps the run), e.g. from (200, 580); the 3
 * bottom cards (bottomCardIcons' scaled faces) e.g. at (560 + 24i, 30); played cards (the scaled
 * selfActionCardIcons / playerActionCardIcons) at a 22 px pitch inside their seat's play area, e.g.
 * 40 px right of and below its top left corner, or instead that seat's pass or wait icon there; the
 * landlord icon somewhere inside one landlord area; the flag icon inside the flag area. The table
 * around them is TABLE_COLOR. Checked with the app's SceneMatcher and filters at base size
 * (actual size = base size, ratio 1): worst score of one hand card face on another 0.72, own 0.91+;
 * and with TrainActivity's calibration: faces drawn 1.0, 1.25, 1.5 or 2.0 times as large are found
 * at that scale.
 * Hand card icons are named with CardsUtil's letters in CARD_INDEX order (3..9 T J Q K A 2 X D),
 * the others with Constants' names (flag, landlord, pass, wait).
 */
public final class GameConfigs {
    public static final int BASE_WIDTH = 1280;
    public static final int BASE_HEIGHT = 720;
    public static final int CARD_WIDTH = 40;
    public static final int CARD_HEIGHT = 80;
    public static final int CARD_PITCH = 44;
    public static final int TABLE_COLOR = 0x2E6B3F;
    public static final double CARD_THRESHOLD = 0.85;
    public static final double ICON_THRESHOLD = 0.8;

    private static final int BLACK = 0x101010;
    private static final int RED = 0xE01010;
    private static final int WHITE = 0xFFFFFF;

    private GameConfigs() {
    }

    /** Draws every icon once and serves it from icons/NAME.png. */
    static void addIcons(StubServer server) {
        for (int i = 0; i < CardsUtil.INDEX_CARD.length; i++) {
            server.addFile(iconFile(String.valueOf(CardsUtil.INDEX_CARD[i])), "image/png", cardFace(i).encode());
        }
        server.addFile(iconFile(Constants.ICON_NAME_FLAG), "image/png", flag().encode());
        server.addFile(iconFile(Constants.ICON_NAME_LANDLORD), "image/png", landlord().encode());
        server.addFile(iconFile(Constants.ICON_NAME_PASS), "image/png", pass().encode());
        server.addFile(iconFile(Constants.ICON_NAME_WAIT), "image/png", waitIcon().encode());
    }

    static String iconFile(String name) {
        return "icons/" + name + ".png";
    }

    static GameConfigInfo config(StubServer server, String gameCode, String gameName, String gameIconFile) {
        GameConfigInfo c = new GameConfigInfo();
        c.setGameCode(gameCode);
        c.setGameName(gameName);
        c.setUseAdvancedCaptureService(false);
        IconInfo gameIcon = icon(server, "game", gameIconFile, 1.0);
        c.setGameIcon(gameIcon);
        c.setBaseWidth(BASE_WIDTH);
        c.setBaseHeight(BASE_HEIGHT);
        c.setFloatViewX(20);
        c.setFloatViewY(20);
        c.setFlagArea(new AreaInfo(1140, 20, 1270, 150));
        c.setBottomCardsArea(new AreaInfo(520, 10, 760, 90));
        c.setPlayer1LandlordArea(new AreaInfo(20, 180, 150, 300));
        c.setPlayer2LandlordArea(new AreaInfo(1130, 180, 1260, 300));
        c.setSelfLandlordArea(new AreaInfo(20, 520, 150, 640));
        c.setPlayer1CardsArea(new AreaInfo(160, 180, 620, 330));
        c.setPlayer2CardsArea(new AreaInfo(660, 180, 1120, 330));
        c.setSelfCardsArea(new AreaInfo(300, 350, 980, 480));
        c.setHandCardsArea(new AreaInfo(160, 500, 1120, 710));

        List<IconInfo> cards = new ArrayList<>();
        for (char card : CardsUtil.INDEX_CARD) {
            cards.add(named(server, String.valueOf(card), CARD_THRESHOLD));
        }
        c.setHandCardIcons(cards);
        c.setBottomCardIcons(null);
        c.setFlagIcon(named(server, Constants.ICON_NAME_FLAG, ICON_THRESHOLD));
        c.setSelfLandlordIcon(named(server, Constants.ICON_NAME_LANDLORD, ICON_THRESHOLD));
        c.setPlayer1LandlordIcon(named(server, Constants.ICON_NAME_LANDLORD, ICON_THRESHOLD));
        c.setPlayer2LandlordIcon(named(server, Constants.ICON_NAME_LANDLORD, ICON_THRESHOLD));
        c.setSelfPassIcon(named(server, Constants.ICON_NAME_PASS, ICON_THRESHOLD));
        c.setPlayer1PassIcon(named(server, Constants.ICON_NAME_PASS, ICON_THRESHOLD));
        c.setPlayer2PassIcon(named(server, Constants.ICON_NAME_PASS, ICON_THRESHOLD));
        c.setSelfWaitIcons(Collections.singletonList(named(server, Constants.ICON_NAME_WAIT, ICON_THRESHOLD)));
        c.setPlayer1WaitIcons(Collections.singletonList(named(server, Constants.ICON_NAME_WAIT, ICON_THRESHOLD)));
        c.setPlayer2WaitIcons(Collections.singletonList(named(server, Constants.ICON_NAME_WAIT, ICON_THRESHOLD)));
        // One factor per card index (15), applied to the hand card faces.
        c.setSelfActionCardScales(Collections.nCopies(CardsUtil.INDEX_CARD.length, 0.5));
        c.setPlayerActionCardScales(Collections.nCopies(CardsUtil.INDEX_CARD.length, 0.5));
        c.setBottomCardScales(Collections.nCopies(CardsUtil.INDEX_CARD.length, 0.5));
        return c;
    }

    private static IconInfo named(StubServer server, String name, double threshold) {
        return icon(server, name, iconFile(name), threshold);
    }

    private static IconInfo icon(StubServer server, String name, String file, double threshold) {
        IconInfo icon = new IconInfo();
        icon.setName(name);
        icon.setPath(file);
        icon.setThreshold(threshold);
        icon.setUrl(server.staticUrl(file));
        return icon;
    }

    // ---------------------------------------------------------------- drawing

    /** The face of the card with this CardsUtil index. */
    static Png cardFace(int index) {
        char card = CardsUtil.INDEX_CARD[index];
        int ink = card == 'D' ? RED : BLACK;
        Png png = new Png(CARD_WIDTH, CARD_HEIGHT, WHITE);
        if (card == 'T') {
            png.fill(2, 4, 4, 42, ink);
            png.text("0", 8, 4, 6, ink);
        } else {
            png.text(String.valueOf(card), 4, 4, 6, ink);
        }
        // Two rows of four 8x8 marks: the bits of index + 1, then their complement.
        int code = index + 1;
        for (int bit = 0; bit < 4; bit++) {
            boolean set = ((code >> bit) & 1) == 1;
            png.fill(2 + bit * 10, 54, 8, 8, set ? ink : WHITE);
            png.fill(2 + bit * 10, 66, 8, 8, set ? WHITE : ink);
        }
        return png;
    }

    /** A red pennant on a pole with an "F", on yellow. */
    static Png flag() {
        Png png = new Png(64, 64, 0xFFD54F);
        png.fill(10, 6, 5, 52, 0x5D4037);
        png.fill(15, 8, 40, 26, 0xD32F2F);
        png.text("F", 28, 10, 3, WHITE);
        png.fill(6, 56, 14, 4, 0x5D4037);
        return png;
    }

    /** An orange badge with "DZ" (地主) under a crown of three points. */
    static Png landlord() {
        Png png = new Png(40, 40, 0xF57C00);
        png.fill(6, 4, 4, 8, 0xFFEB3B).fill(18, 2, 4, 10, 0xFFEB3B).fill(30, 4, 4, 8, 0xFFEB3B);
        png.fill(6, 10, 28, 4, 0xFFEB3B);
        png.text("DZ", 9, 18, 2, BLACK);
        return png;
    }

    /** Black "PASS" on light grey. */
    static Png pass() {
        Png png = new Png(52, 20, 0xE0E0E0);
        png.text("PASS", 3, 3, 2, BLACK);
        return png;
    }

    /** White "WAIT" on dark blue, with a bar under it. */
    static Png waitIcon() {
        Png png = new Png(52, 24, 0x1A237E);
        png.text("WAIT", 3, 3, 2, WHITE);
        png.fill(3, 19, 46, 2, 0xFFC107);
        return png;
    }
}
