/*
 * Turns screenshots into game facts by template matching against the icons and screen areas held
 * in the game config: the landlord flag, hand cards, bottom cards, the user's role and each
 * player's played cards. Hand, bottom and played-card recognition each build a MatchScene, run it
 * through the shared scene matcher and pass the result through a chain of filters carried in a
 * FilterContext. Played-card recognition maps a seat, given as the user's role plus the observed
 * player's role, to an area, an icon set and a logical index. It records each filtered outcome in
 * a legal-action holder that later calls pass to their position filter.
 */
package com.pelratro.ddzzs.ui.game.captureservice;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelratro.ddzzs.DdzzsApplication;
import com.pelratro.ddzzs.common.Area;
import com.pelratro.ddzzs.common.match.MatchIcon;
import com.pelratro.ddzzs.common.match.MatchResult;
import com.pelratro.ddzzs.common.match.MatchScene;
import com.pelratro.ddzzs.common.match.OptimizedTemplateMatcher;
import com.pelratro.ddzzs.common.match.SceneEnum;
import com.pelratro.ddzzs.common.match.SceneMatchResult;
import com.pelratro.ddzzs.common.match.SceneMatcher;
import com.pelratro.ddzzs.common.match.filter.ActionJudgeFilter;
import com.pelratro.ddzzs.common.match.filter.CountLimitFilter;
import com.pelratro.ddzzs.common.match.filter.DuplicateFilter;
import com.pelratro.ddzzs.common.match.filter.FilterChainBuilder;
import com.pelratro.ddzzs.common.match.filter.FilterContext;
import com.pelratro.ddzzs.common.match.filter.LegalActionDataHolder;
import com.pelratro.ddzzs.common.match.filter.LegalPositionFilter;
import com.pelratro.ddzzs.common.match.filter.OutlierFilter;
import com.pelratro.ddzzs.common.util.CardsUtil;
import com.pelratro.ddzzs.common.util.ImageUtil;
import com.pelratro.ddzzs.common.util.LogUtil;
import com.pelratro.ddzzs.common.util.MatchUtil;
import com.pelratro.ddzzs.common.util.PlayerRole;
import com.pelratro.ddzzs.ui.game.Game;
import com.pelratro.ddzzs.ui.game.GameConfig;
import com.pelratro.ddzzs.ui.game.ScreenMonitorService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Future;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * 通过识图的方式, 获取游戏屏幕的关键信息
 */
public abstract class GameCaptureService {
    private static final String TAG_LOG = "DDZZS_LOG_TAG";

    protected final Context context;

    protected final ScreenMonitorService screenMonitorService;

    /**
     * Unlike the other fields this one is not final, though nothing here reassigns it after
     * construction.
     */
    protected GameConfig gameConfig;

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    protected final SceneMatcher sceneMatcher;

    /**
     * Lives as long as the service, so items stored by one played-card recognition are available
     * to the position filter of every later one.
     */
    protected final LegalActionDataHolder legalActionDataHolder;

    public GameCaptureService(Context context, GameConfig gameConfig, ScreenMonitorService screenMonitorService) {
        this.context = context;
        this.gameConfig = gameConfig;
        this.screenMonitorService = screenMonitorService;
        // Matching work is spread over the application-wide matcher thread pool, which all service
        // instances share.
        this.sceneMatcher = new SceneMatcher(DdzzsApplication.matcherThreadPool);
        this.legalActionDataHolder = new LegalActionDataHolder();
    }

    /**
     * 通过地主标志, 计算当前图片包含地主标志的概率.
     */
    public OptimizedTemplateMatcher.MatchResult calculateRatioByFlag(Bitmap image) {
        // The candidate starts as a freshly built result, and the flag match replaces it only when
        // its best value is strictly greater.
        OptimizedTemplateMatcher.MatchResult result = new OptimizedTemplateMatcher.MatchResult();
        OptimizedTemplateMatcher.MatchResult iconResult = calculateRatio(image, gameConfig.getFlagArea(), gameConfig.getFlagIcon());
        if (iconResult.getBestVal() > result.getBestVal()) {
            result = iconResult;
        }
        return result;
    }

    /**
     * CardsUtil.CARD_INDEX turns the card character into its position in the hand-card icon list,
     * so the template used is that card's hand icon.
     */
    public OptimizedTemplateMatcher.MatchResult calculateRatioByHandCard(Bitmap image, char card) {
        return this.calculateRatio(image, gameConfig.getHandCardsArea(),
                gameConfig.getHandCardIcons().get(CardsUtil.CARD_INDEX.get(card)));
    }

    /**
     * Crops the area, converts the crop and the icon to grayscale Mats and hands both to the
     * multi-scale matcher; the Mats are released once the result is back.
     */
    private OptimizedTemplateMatcher.MatchResult calculateRatio(Bitmap image, Area area, MatchIcon matchIcon) {
        Bitmap bitmap = ImageUtil.cropBitmap(image, area);
        Mat source = new Mat();
        Utils.bitmapToMat(bitmap, source);
        Imgproc.cvtColor(source, source, Imgproc.COLOR_BGR2GRAY);

        Mat template = new Mat();
        Utils.bitmapToMat(matchIcon.getIcon(), template);
        Imgproc.cvtColor(template, template, Imgproc.COLOR_BGR2GRAY);
        OptimizedTemplateMatcher.MatchResult matchResult = OptimizedTemplateMatcher.optimizedMultiScaleMatch(source, template);

        // 释放Mat对象
        source.release();
        template.release();
        return matchResult;
    }

    /**
     * 识别手牌, 排除重复元素和异常元素.
     */
    public FilterContext getHandCards(Bitmap image, boolean debug) {
        // The logical index -1 marks a scene that belongs to no seat, unlike played-card scenes,
        // which use 0 to 2.
        MatchScene handMatchScene = new MatchScene(SceneEnum.HAND_CARDS, image, gameConfig.getHandCardsArea(),
                gameConfig.getHandCardIcons(), -1);
        SceneMatchResult matchResult = sceneMatcher.match(handMatchScene, image);

        // There is no Game here, so the context is built with null; neither filter in this chain
        // is given a game.
        FilterContext filterContext = new FilterContext(null, matchResult, debug);
        filterContext.addDebugInfo(() -> "开始识别手牌");
        // Duplicates are removed before outliers are judged, so each repeated match counts once in
        // the outlier step.
        FilterChainBuilder.chain(new DuplicateFilter(gameConfig), new OutlierFilter(gameConfig)).execute(filterContext);
        return filterContext;
    }

    /**
     * 识别底牌, 排除重复元素和超出数量限制的元素
     */
    public FilterContext getBottomCards(Bitmap image, boolean debug) {
        MatchScene bottomMatchScene = new MatchScene(SceneEnum.BOTTOM_CARDS, image, gameConfig.getBottomCardsArea(),
                gameConfig.getBottomCardIcons(), -1);
        SceneMatchResult matchResult = sceneMatcher.match(bottomMatchScene, image);
        FilterContext filterContext = new FilterContext(null, matchResult, debug);
        filterContext.addDebugInfo(() -> "开始识别底牌");
        // Bottom cards use a count limit instead of the outlier step, dropping matches beyond the
        // allowed number after duplicates are gone.
        FilterChainBuilder.chain(new DuplicateFilter(gameConfig), new CountLimitFilter(gameConfig)).execute(filterContext);
        return filterContext;
    }

    /**
     * 识别用户角色
     */
    public Optional<PlayerRole> getUserRole(Bitmap screenshotBitmap) {
        // 异步调用多个识图方法
        Future<MatchResult> selfCallbackFuture = DdzzsApplication.userRoleConcurrentCaptureThreadPool.submit(
                () -> MatchUtil.match(ImageUtil.cropBitmap(screenshotBitmap, gameConfig.getSelfLandlordArea()),
                        gameConfig.getSelfLandlordIcon()));
        // The three landlord-flag regions are matched in parallel on a separate pool, and the
        // results are read below in a fixed order.
        Future<MatchResult> player1CallbackFuture = DdzzsApplication.userRoleConcurrentCaptureThreadPool.submit(
                () -> MatchUtil.match(ImageUtil.cropBitmap(screenshotBitmap, gameConfig.getPlayer1LandlordArea()),
                        gameConfig.getPlayer1LandlordIcon()));
        Future<MatchResult> player2CallbackFuture = DdzzsApplication.userRoleConcurrentCaptureThreadPool.submit(
                () -> MatchUtil.match(ImageUtil.cropBitmap(screenshotBitmap, gameConfig.getPlayer2LandlordArea()),
                        gameConfig.getPlayer2LandlordIcon()));

        try {
            MatchResult selfMatch = selfCallbackFuture.get();
            MatchResult player1Match = player1CallbackFuture.get();
            MatchResult player2Match = player2CallbackFuture.get();

            // The seat whose flag scores highest, with at least one match, decides the user's
            // role, and ties go to the earlier check. For example, self 0.4, player1 0.9 (count
            // 1), player2 0.3 gives LANDLORD_DOWN. If the top scorer has a count of zero, the
            // result is empty.
            if (selfMatch.getCount() > 0
                    && selfMatch.getBestScore() >= player1Match.getBestScore()
                    && selfMatch.getBestScore() >= player2Match.getBestScore()) {
                return Optional.of(PlayerRole.LANDLORD);
            }
            if (player1Match.getCount() > 0
                    && player1Match.getBestScore() >= selfMatch.getBestScore()
                    && player1Match.getBestScore() >= player2Match.getBestScore()) {
                return Optional.of(PlayerRole.LANDLORD_DOWN);
            }
            if (player2Match.getCount() > 0
                    && player2Match.getBestScore() >= selfMatch.getBestScore()
                    && player2Match.getBestScore() >= player1Match.getBestScore()) {
                return Optional.of(PlayerRole.LANDLORD_UP);
            }
            return Optional.empty();
        } catch (Exception exception) {
            // Catches interruption and failures inside any task. The interrupt flag is restored,
            // and all three tasks are cancelled so none keeps running after an empty result is
            // returned.
            LogUtil.e(TAG_LOG, exception.toString());
            if (exception instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            selfCallbackFuture.cancel(true);
            player1CallbackFuture.cancel(true);
            player2CallbackFuture.cancel(true);
            return Optional.empty();
        }
    }

    /**
     * 处理出牌界面, 获取当前玩家的出牌
     */
    public Optional<String> getActionCards(Bitmap image, Game game, boolean debug) {
        // Resolves the current player's seat into area, icons, pass icon, wait icons and logical
        // index, runs the full recognition and keeps only the filtered final result.
        return getActionCards(game, image,
                getCardArea(game.getUserRole(), game.getCurrentPlayer()),
                getActionCardIconsByRole(game.getUserRole(), game.getCurrentPlayer()),
                getPassIconByRole(game.getUserRole(), game.getCurrentPlayer()),
                getWaitIconsByRole(game.getUserRole(), game.getCurrentPlayer()),
                getActionIndexByRole(game.getUserRole(), game.getCurrentPlayer()),
                debug)
                .getFinalResult();
    }

    /**
     *
     * @param userRole    当前用户角色
     * @param playerRole  待识别玩家角色
     * @return 对应的出牌区域图标
     */
    protected List<MatchIcon> getActionCardIconsByRole(PlayerRole userRole, PlayerRole playerRole) {
        // Only the user's own seat uses the self icon set; both opponents share the player icon
        // set.
        return playerRole == userRole
                ? gameConfig.getSelfActionCardIcons()
                : gameConfig.getPlayerActionCardIcons();
    }

    /**
     * Logical index by seat: the user's own role gives 1. Following the cycle LANDLORD,
     * LANDLORD_DOWN, LANDLORD_UP, the role after the user's gives 2 and the role before it gives
     * 0. These match the player2 and player1 areas chosen in getCardArea; for example, user
     * LANDLORD and player LANDLORD_UP gives 0 and the player1 area.
     */
    protected int getActionIndexByRole(PlayerRole userRole, PlayerRole playerRole) {
        switch (userRole) {
            case LANDLORD:
                switch (playerRole) {
                    case LANDLORD:      return 1;
                    case LANDLORD_DOWN: return 2;
                    case LANDLORD_UP:   return 0;
                }
                break;
            case LANDLORD_DOWN:
                switch (playerRole) {
                    case LANDLORD_UP:   return 2;
                    case LANDLORD_DOWN: return 1;
                    case LANDLORD:      return 0;
                }
                break;
            case LANDLORD_UP:
                switch (playerRole) {
                    case LANDLORD:      return 2;
                    case LANDLORD_UP:   return 1;
                    case LANDLORD_DOWN: return 0;
                }
                break;
        }
        // Reached only for a pairing that none of the cases above covers.
        throw new RuntimeException("用户角色异常");
    }

    /**
     * Uses the same seat mapping as getCardArea. The final else and each default branch handle
     * LANDLORD_DOWN.
     */
    protected MatchIcon getPassIconByRole(PlayerRole userRole, PlayerRole playerRole) {
        if (userRole == PlayerRole.LANDLORD) {
            switch (playerRole) {
                case LANDLORD:
                    return gameConfig.getSelfPassIcon();
                case LANDLORD_UP:
                    return gameConfig.getPlayer1PassIcon();
                default:
                    return gameConfig.getPlayer2PassIcon();
            }
        } else if (userRole == PlayerRole.LANDLORD_UP) {
            switch (playerRole) {
                case LANDLORD:
                    return gameConfig.getPlayer2PassIcon();
                case LANDLORD_UP:
                    return gameConfig.getSelfPassIcon();
                default:
                    return gameConfig.getPlayer1PassIcon();
            }
        } else {
            switch (playerRole) {
                case LANDLORD:
                    return gameConfig.getPlayer1PassIcon();
                case LANDLORD_UP:
                    return gameConfig.getPlayer2PassIcon();
                default:
                    return gameConfig.getSelfPassIcon();
            }
        }
    }

    /**
     * Wait icons follow the same seat mapping as the pass icon and the card area, so all three
     * always describe the same seat.
     */
    protected List<MatchIcon> getWaitIconsByRole(PlayerRole userRole, PlayerRole playerRole) {
        if (userRole == PlayerRole.LANDLORD) {
            switch (playerRole) {
                case LANDLORD:
                    return gameConfig.getSelfWaitIcons();
                case LANDLORD_UP:
                    return gameConfig.getPlayer1WaitIcons();
                default:
                    return gameConfig.getPlayer2WaitIcons();
            }
        } else if (userRole == PlayerRole.LANDLORD_UP) {
            switch (playerRole) {
                case LANDLORD:
                    return gameConfig.getPlayer2WaitIcons();
                case LANDLORD_UP:
                    return gameConfig.getSelfWaitIcons();
                default:
                    return gameConfig.getPlayer1WaitIcons();
            }
        } else {
            switch (playerRole) {
                case LANDLORD:
                    return gameConfig.getPlayer1WaitIcons();
                case LANDLORD_UP:
                    return gameConfig.getPlayer2WaitIcons();
                default:
                    return gameConfig.getSelfWaitIcons();
            }
        }
    }

    /**
     * 识别出牌, 经过滤器的加工, 得到最终结果
     */
    public FilterContext getActionCards(Game game, Bitmap image, Area area,
                                        List<MatchIcon> actionCardIcons, MatchIcon passIcon,
                                        List<MatchIcon> waitIcons, int logicalIndex, boolean debug) {
        // 构建完整的识别场景, 包括各种图标.
        List<MatchIcon> icons = new ArrayList<>(actionCardIcons.size() + 1 + waitIcons.size());
        icons.addAll(actionCardIcons);
        icons.add(passIcon);
        icons.addAll(waitIcons);
        MatchScene tableMatchScene = new MatchScene(SceneEnum.ACTION_CARDS, image, area, icons, logicalIndex);

        // 识别桌面出牌.
        SceneMatchResult actionMatchResult = sceneMatcher.match(tableMatchScene, image);

        FilterContext filterContext = new FilterContext(game, actionMatchResult, debug);
        filterContext.addDebugInfo(() -> String.format("开始识别玩家[%s]出牌", logicalIndex));
        // The position filter runs first using data stored by earlier calls, then duplicates and
        // outliers are removed, and the game-aware judge step comes last to produce the final
        // result.
        FilterChainBuilder.chain(
                new LegalPositionFilter(gameConfig, legalActionDataHolder),
                new DuplicateFilter(gameConfig),
                new OutlierFilter(gameConfig),
                new ActionJudgeFilter(gameConfig, game)).execute(filterContext);

        // 存储最终的结果到容器类
        legalActionDataHolder.addLegalItems(game, filterContext.getMatchResult().getMatchScene(), filterContext.getItems());
        return filterContext;
    }

    /**
     * 根据用户角色和待识别玩家角色, 选择出牌区域
     */
    protected Area getCardArea(PlayerRole userRole, PlayerRole playerRole) {
        return userRole == PlayerRole.LANDLORD
                ? (playerRole == PlayerRole.LANDLORD
                ? gameConfig.getSelfCardsArea()
                : (playerRole == PlayerRole.LANDLORD_UP
                ? gameConfig.getPlayer1CardsArea()
                : gameConfig.getPlayer2CardsArea()))
                : (userRole == PlayerRole.LANDLORD_UP
                ? (playerRole == PlayerRole.LANDLORD
                ? gameConfig.getPlayer2CardsArea()
                : (playerRole == PlayerRole.LANDLORD_UP
                ? gameConfig.getSelfCardsArea()
                : gameConfig.getPlayer1CardsArea()))
                : (playerRole == PlayerRole.LANDLORD
                ? gameConfig.getPlayer1CardsArea()
                : (playerRole == PlayerRole.LANDLORD_UP
                ? gameConfig.getPlayer2CardsArea()
                : gameConfig.getSelfCardsArea())));
    }
}
