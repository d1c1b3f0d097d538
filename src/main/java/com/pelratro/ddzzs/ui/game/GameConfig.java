/*
 * Holds one game's screen-matching setup: timing values, template icons for cards and player
 * states, and screen regions, all given against a base resolution and rescaled to the device's
 * actual one. parseBy fills an instance from a GameConfigInfo, derives resized copies of the
 * hand-card icons for other card kinds, and then calls refreshArea. refreshArea scales the float
 * view position and every area by separate width and height ratios, then hands the height ratio to
 * refreshIcon. refreshIcon refreshes every icon and recomputes the average scaled icon sizes.
 * Every icon, list and area must be set before refreshArea runs, because it dereferences each one.
 */
package com.pelratro.ddzzs.ui.game;

import com.pelratro.ddzzs.common.Area;
import com.pelratro.ddzzs.common.match.MatchIcon;
import com.pelratro.ddzzs.common.util.ImageUtil;
import com.pelratro.ddzzs.data.datasource.dto.GameConfigInfo;
import com.pelratro.ddzzs.ui.util.BaseSizeAndActualSize;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * Lombok generates the getters and setters that parseBy uses to fill each field, plus equals,
 * hashCode and toString over all fields.
 */
@Data
public class GameConfig {

    public static final int CARD_COUNT = 15;

    private String gameCode;

    /**
     * A Boolean wrapper, so it stays null when the source info leaves it unset; parseBy copies it
     * unchanged.
     */
    private Boolean useAdvancedCaptureService;

    private String gameName;

    private String gameIconUrl;

    /**
     * 屏幕宽 - 基准值
     */
    private int baseWidth;
    /**
     * 屏幕高 - 基准值
     */
    private int baseHeight;
    /**
     * 屏幕宽 - 实际值
     */
    private int actualWidth;
    /**
     * 屏幕高 - 实际值
     */
    private int actualHeight;

    /**
     * 适配分辨率
     */
    public BaseSizeAndActualSize getBaseSizeAndActualSize() {
        // Builds a new holder on each call from the four current sizes: base sizes from
        // GameConfigInfo and actual sizes from the parseBy arguments.
        return new BaseSizeAndActualSize(baseWidth, baseHeight, actualWidth, actualHeight);
    }

    /**
     * 悬浮窗 X轴
     */
    private int floatViewX;
    /**
     * 悬浮窗 Y轴
     */
    private int floatViewY;

    /**
     * 循环延时
     */
    private long scheduleTime = 300;
    /**
     * 回合的间隙
     */
    private long roundGapTime = 2000;
    /**
     * 动画的等待时间
     */
    private long animationWaitTime = 2000;
    /**
     * 点击下一步的等待时间
     */
    private long nextWaitTime = 400;


    // region 图标 - 基准值

    /**
     * 手牌 - 图标数组
     */
    private List<MatchIcon> handCardIcons;

    /**
     * 出牌 - 图标数组
     */
    private List<MatchIcon> playerActionCardIcons;

    /**
     * 自己出牌 - 图标数组
     */
    private List<MatchIcon> selfActionCardIcons;

    /**
     * 底牌 - 图标数组
     */
    private List<MatchIcon> bottomCardIcons;

    /**
     * 自己的地主 - 图标
     */
    private MatchIcon selfLandlordIcon;

    /**
     * 上家的地主 - 图标
     */
    private MatchIcon player1LandlordIcon;

    /**
     * 下家的地主 - 图标
     */
    private MatchIcon player2LandlordIcon;

    /**
     * 上家的不要 - 图标
     */
    private MatchIcon player1PassIcon;

    /**
     * 下家的不要 - 图标
     */
    private MatchIcon player2PassIcon;

    /**
     * 自己的不要 - 图标
     */
    private MatchIcon selfPassIcon;
    // endregion

    // region 等待图标
    /**
     * 上家的等待 - 图标数组
     */
    private List<MatchIcon> player1WaitIcons;
    /**
     * 下家的等待 - 图标数组
     */
    private List<MatchIcon> player2WaitIcons;
    /**
     * 自己的等待 - 图标数组
     */
    private List<MatchIcon> selfWaitIcons;
    // endregion

    /**
     * 「开始」 图标
     */
    private MatchIcon flagIcon;


    // region 区域（自适应）
    /**
     * 自适应系数
     */
    private float ratio;

    /**
     * 「开始」 区域
     */
    private Area flagArea;

    /**
     * 手牌展示区域
     */
    private Area handCardsArea;

    /**
     * 自出牌展示区域
     */
    private Area selfCardsArea;

    /**
     * 上家出牌展示区域
     */
    private Area player1CardsArea;

    /**
     * 下家出牌展示区域
     */
    private Area player2CardsArea;
    
    /**
     * 底牌展示区域
     */
    private Area bottomCardsArea;

    /**
     * 自己头像地主展示区域
     */
    private Area selfLandlordArea;

    /**
     * 上家头像地主展示区域
     */
    private Area player1LandlordArea;

    /**
     * 下家头像地主展示区域
     */
    private Area player2LandlordArea;

    // endregion

    /**
     * 是否底牌在右边
     */
    private boolean bottomRight = true;


    // region 根据缩放后的图标，动态计算均值
    // 「手牌」
    private double averageScaledHandCardsHeight;
    private double averageScaledHandCardsWidth;
    // 「底牌」
    private double averageScaledBottomCardsHeight;
    private double averageScaledBottomCardsWidth;
    // 「自己出牌」
    private double averageScaledSelfActionCardsHeight;
    private double averageScaledSelfActionCardsWidth;
    // 「其它出牌」
    private double averageScaledOthersActionCardsHeight;
    private double averageScaledOthersActionCardsWidth;
    // 「上家等待」
    private double averageScaledPlayer1WaitHeight;
    private double averageScaledPlayer1WaitWidth;
    // 「自己等待」
    private double averageScaledSelfWaitHeight;
    private double averageScaledSelfWaitWidth;
    // 「下家等待」
    private double averageScaledPlayer2WaitHeight;
    private double averageScaledPlayer2WaitWidth;
    // endregion

    public void refreshArea() {
        // Width and height ratios are kept apart so each area can stretch differently along each
        // axis; multiplying by 1.0f forces float division. Example: base 1920x1080 and actual
        // 2400x1080 give ratioWidth 1.25 and ratioHeight 1.0. A base of 0 yields Infinity or NaN
        // rather than an exception.
        float ratioWidth = actualWidth / (baseWidth * 1.0f);
        float ratioHeight = actualHeight / (baseHeight * 1.0f);

        // The int cast truncates: floatViewX 101 times 1.25 is 126.25, stored as 126. The stored
        // values are overwritten, so a second call to refreshArea compounds the ratio.
        floatViewX = (int) (floatViewX * ratioWidth);
        floatViewY = (int) (floatViewY * ratioHeight);

        // Each area is replaced by the result of Area.scale, so every area must be non-null here
        // or a NullPointerException is thrown.
        handCardsArea = handCardsArea.scale(ratioWidth, ratioHeight);
        selfCardsArea = selfCardsArea.scale(ratioWidth, ratioHeight);
        player1CardsArea = player1CardsArea.scale(ratioWidth, ratioHeight);
        player2CardsArea = player2CardsArea.scale(ratioWidth, ratioHeight);
        bottomCardsArea = bottomCardsArea.scale(ratioWidth, ratioHeight);
        selfLandlordArea = selfLandlordArea.scale(ratioWidth, ratioHeight);
        player1LandlordArea = player1LandlordArea.scale(ratioWidth, ratioHeight);
        player2LandlordArea = player2LandlordArea.scale(ratioWidth, ratioHeight);
        flagArea = flagArea.scale(ratioWidth, ratioHeight);

        // Icons get one factor, the height ratio only. In the 2400x1080 example icons refresh with
        // 1.0 while areas widen by 1.25.
        float ratio = (actualHeight / (baseHeight * 1.0f));
        refreshIcon(ratio);
    }

    /**
     * Public, so callers can refresh icons with a ratio other than the one refreshArea computes.
     * The ratio is stored first, then each icon list and single icon is refreshed, and the
     * averages are rebuilt from the refreshed scaled icons.
     */
    public void refreshIcon(float ratio) {
        this.ratio = ratio;

        // Each list is iterated directly, so a null list throws here; an empty list simply does
        // nothing.
        for (MatchIcon item : handCardIcons) {
            item.refresh(ratio);
        }
        for (MatchIcon item : playerActionCardIcons) {
            item.refresh(ratio);
        }

        for (MatchIcon item : selfActionCardIcons) {
            item.refresh(ratio);
        }

        for (MatchIcon item : bottomCardIcons) {
            item.refresh(ratio);
        }

        // The landlord, pass and flag icons are single values and must each be non-null.
        selfLandlordIcon.refresh(ratio);
        player1LandlordIcon.refresh(ratio);
        player2LandlordIcon.refresh(ratio);

        selfPassIcon.refresh(ratio);
        player1PassIcon.refresh(ratio);
        player2PassIcon.refresh(ratio);

        flagIcon.refresh(ratio);

        for (MatchIcon icon : selfWaitIcons) {
            icon.refresh(ratio);
        }
        for (MatchIcon icon : player1WaitIcons) {
            icon.refresh(ratio);
        }
        for (MatchIcon icon : player2WaitIcons) {
            icon.refresh(ratio);
        }


        // region 计算均值
        // 计算「手牌」
        averageScaledHandCardsHeight = handCardIcons.stream().mapToInt(t -> t.getScaledIcon().getHeight()).average().orElse(0);
        // Each average is the mean pixel size of the scaled icons in one list, read after the
        // refresh above. For example, heights 40, 42 and 44 give 42.0. An empty list gives 0
        // through orElse. These fields stay 0 until refreshIcon first runs.
        averageScaledHandCardsWidth = handCardIcons.stream().mapToInt(t -> t.getScaledIcon().getWidth()).average().orElse(0);
        // 计算「底牌」
        averageScaledBottomCardsHeight = bottomCardIcons.stream().mapToInt(t -> t.getScaledIcon().getHeight()).average().orElse(0);
        averageScaledBottomCardsWidth = bottomCardIcons.stream().mapToInt(t -> t.getScaledIcon().getWidth()).average().orElse(0);
        // 计算「自己出牌」
        averageScaledSelfActionCardsHeight = selfActionCardIcons.stream().mapToInt(t -> t.getScaledIcon().getHeight()).average().orElse(0);
        averageScaledSelfActionCardsWidth = selfActionCardIcons.stream().mapToInt(t -> t.getScaledIcon().getWidth()).average().orElse(0);
        // 计算「其它出牌」
        averageScaledOthersActionCardsHeight = playerActionCardIcons.stream().mapToInt(t -> t.getScaledIcon().getHeight()).average().orElse(0);
        averageScaledOthersActionCardsWidth = playerActionCardIcons.stream().mapToInt(t -> t.getScaledIcon().getWidth()).average().orElse(0);
        // 计算「上家等待」
        averageScaledPlayer1WaitWidth = player1WaitIcons.stream().mapToInt(t -> t.getScaledIcon().getWidth()).average().orElse(0);
        averageScaledPlayer1WaitHeight = player1WaitIcons.stream().mapToInt(t -> t.getScaledIcon().getHeight()).average().orElse(0);
        // 计算「自己等待」
        averageScaledSelfWaitWidth = selfWaitIcons.stream().mapToInt(t -> t.getScaledIcon().getWidth()).average().orElse(0);
        averageScaledSelfWaitHeight = selfWaitIcons.stream().mapToInt(t -> t.getScaledIcon().getHeight()).average().orElse(0);
        // 计算「下家等待」
        averageScaledPlayer2WaitWidth = player2WaitIcons.stream().mapToInt(t -> t.getScaledIcon().getWidth()).average().orElse(0);
        averageScaledPlayer2WaitHeight = player2WaitIcons.stream().mapToInt(t -> t.getScaledIcon().getHeight()).average().orElse(0);
        // endregion
    }

    /**
     * Copies names, sizes and float view position from the info, parses icons and areas, derives
     * resized card icons and applies bottom-card overrides. It ends with refreshArea, so the
     * returned config is already adapted to actualWidth x actualHeight.
     */
    public static GameConfig parseBy(GameConfigInfo gameConfigInfo, int actualWidth, int actualHeight) {
        var gameConfig = new GameConfig();

        gameConfig.setGameCode(gameConfigInfo.getGameCode());
        gameConfig.setGameName(gameConfigInfo.getGameName());
        gameConfig.setUseAdvancedCaptureService(gameConfigInfo.getUseAdvancedCaptureService());
        gameConfig.setGameIconUrl(gameConfigInfo.getGameIcon().getUrl());
        gameConfig.setActualWidth(actualWidth);
        gameConfig.setActualHeight(actualHeight);
        gameConfig.setBaseWidth(gameConfigInfo.getBaseWidth());
        gameConfig.setBaseHeight(gameConfigInfo.getBaseHeight());
        gameConfig.setFloatViewX(gameConfigInfo.getFloatViewX());
        gameConfig.setFloatViewY(gameConfigInfo.getFloatViewY());

        // The card index is the icon's position in the info's list. scale later uses this index to
        // pick each card's factor, so list order decides which factor applies to which card.
        gameConfig.setHandCardIcons(gameConfigInfo.getHandCardIcons().stream().map(MatchIcon::parseBy).collect(Collectors.toList()));
        for (int i = 0; i < gameConfig.getHandCardIcons().size(); i++) {
            gameConfig.getHandCardIcons().get(i).setCardIndex(i);
        }

        // 对手牌缩放
        gameConfig.setSelfActionCardIcons(scale(gameConfig.getHandCardIcons(), gameConfigInfo.getSelfActionCardScales()));
        gameConfig.setPlayerActionCardIcons(scale(gameConfig.getHandCardIcons(), gameConfigInfo.getPlayerActionCardScales()));
        gameConfig.setBottomCardIcons(scale(gameConfig.getHandCardIcons(), gameConfigInfo.getBottomCardScales()));

        // These overrides are optional. For each named bottom icon in the info, any derived bottom
        // icon with the same name is replaced by a freshly parsed one that keeps the card index.
        // Names with no match are ignored. The replacement does not get the bottom-card scale
        // factor. set works because scale returns an ArrayList.
        if (gameConfigInfo.getBottomCardIcons() != null) {
            for (var item : gameConfigInfo.getBottomCardIcons()) {
                for (var i = 0; i < gameConfig.getBottomCardIcons().size(); i++) {
                    var card = gameConfig.getBottomCardIcons().get(i);
                    if (card.getName().equals(item.getName())) {
                        var newCard = MatchIcon.parseBy(item);
                        newCard.setCardIndex(card.getCardIndex());
                        gameConfig.getBottomCardIcons().set(i, newCard);
                    }
                }
            }
        }

        gameConfig.setPlayer1LandlordIcon(MatchIcon.parseBy(gameConfigInfo.getPlayer1LandlordIcon()));
        gameConfig.setPlayer2LandlordIcon(MatchIcon.parseBy(gameConfigInfo.getPlayer2LandlordIcon()));
        gameConfig.setSelfLandlordIcon(MatchIcon.parseBy(gameConfigInfo.getSelfLandlordIcon()));
        gameConfig.setPlayer1PassIcon(MatchIcon.parseBy(gameConfigInfo.getPlayer1PassIcon()));
        gameConfig.setPlayer2PassIcon(MatchIcon.parseBy(gameConfigInfo.getPlayer2PassIcon()));
        gameConfig.setSelfPassIcon(MatchIcon.parseBy(gameConfigInfo.getSelfPassIcon()));
        // Unlike the bottom-card overrides, the wait icon lists are not null-checked, so a missing
        // list throws at stream().
        gameConfig.setPlayer1WaitIcons(gameConfigInfo.getPlayer1WaitIcons().stream().map(MatchIcon::parseBy).collect(Collectors.toList()));
        gameConfig.setPlayer2WaitIcons(gameConfigInfo.getPlayer2WaitIcons().stream().map(MatchIcon::parseBy).collect(Collectors.toList()));
        gameConfig.setSelfWaitIcons(gameConfigInfo.getSelfWaitIcons().stream().map(MatchIcon::parseBy).collect(Collectors.toList()));

        gameConfig.setFlagIcon(MatchIcon.parseBy(gameConfigInfo.getFlagIcon()));
        gameConfig.setFlagArea(Area.parseBy(gameConfigInfo.getFlagArea()));

        gameConfig.setHandCardsArea(Area.parseBy(gameConfigInfo.getHandCardsArea()));

        gameConfig.setSelfCardsArea(Area.parseBy(gameConfigInfo.getSelfCardsArea()));
        gameConfig.setPlayer1CardsArea(Area.parseBy(gameConfigInfo.getPlayer1CardsArea()));
        gameConfig.setPlayer2CardsArea(Area.parseBy(gameConfigInfo.getPlayer2CardsArea()));
        gameConfig.setBottomCardsArea(Area.parseBy(gameConfigInfo.getBottomCardsArea()));

        gameConfig.setSelfLandlordArea(Area.parseBy(gameConfigInfo.getSelfLandlordArea()));
        gameConfig.setPlayer1LandlordArea(Area.parseBy(gameConfigInfo.getPlayer1LandlordArea()));
        gameConfig.setPlayer2LandlordArea(Area.parseBy(gameConfigInfo.getPlayer2LandlordArea()));

        // Must come last. Sizes, areas and icons are all set above, and refreshArea reads each of
        // them.
        gameConfig.refreshArea();
        return gameConfig;
    }

    /**
     * Builds a new list with one new MatchIcon per hand icon. Each copy keeps the name, threshold
     * and card index, and its bitmap comes from ImageUtil.scaleBitmap with the factor at the
     * icon's card index. For example, card index 3 with scale.get(3) = 0.8 gives a bitmap resized
     * by 0.8. The hand icons themselves are not modified, and each copy's scaled icon is set later
     * by refreshIcon.
     */
    private static List<MatchIcon> scale(List<MatchIcon> handCardIcons, List<Double> scale) {
        var result = new ArrayList<MatchIcon>();
        for (var item : handCardIcons) {
            var ratio = scale.get(item.getCardIndex()).floatValue();
            MatchIcon newItem = new MatchIcon();
            newItem.setName(item.getName());
            newItem.setThreshold(item.getThreshold());
            var scaledIcon = ImageUtil.scaleBitmap(item.getIcon(), ratio);
            newItem.setIcon(scaledIcon);
            newItem.setCardIndex(item.getCardIndex());
            result.add(newItem);
        }
        return result;
    }
}
