/*
 * Drops match items that sit too far from the average position already recorded for the same kind
 * of item at the same action index. doFilterInternal passes every item in the context through
 * accept. accept treats an item as "pass", "wait" or card by its icon name and compares its point
 * with the averages in the shared LegalActionDataHolder. Until the holder's count for that kind
 * and action index reaches a minimum, every such item is accepted. Distance limits come from
 * scaled sizes in GameConfig, chosen by action index: 1 selects the self values, 0 the first
 * player's, and any other value the second player's.
 */
package com.pelratro.ddzzs.common.match.filter;

import com.pelratro.ddzzs.common.match.MatchItem;
import com.pelratro.ddzzs.common.match.MatchScene;
import com.pelratro.ddzzs.ui.game.GameConfig;

import java.util.stream.Collectors;

// 根据合法位置的历史统计数据过滤噪音点。
public class LegalPositionFilter extends AbstractFilter {
    /**
     * 合法位置的统计数据
     */
    public LegalActionDataHolder legalActionDataHolder;
    /**
     * 最小干预阈值。少于这个值,任何位置都直接接受
     */
    private final static int PASS_AFFECT_LEAST_COUNT = 3;
    /**
     * Wait items need the same 3 recorded samples as pass items before filtering starts, while
     * card items need 5 recorded Y samples.
     */
    private final static int WAIT_AFFECT_LEAST_COUNT = 3;
    private final static int CARD_AFFECT_LEAST_COUNT = 5;

    public LegalPositionFilter(GameConfig gameConfig, LegalActionDataHolder legalActionDataHolder) {
        super(gameConfig);
        this.legalActionDataHolder = legalActionDataHolder;
    }

    @Override
    protected void doFilterInternal(FilterContext filterContext) {
        // An empty item list returns before any debug info is written.
        if (filterContext.getItems().isEmpty()) {
            return;
        }
        filterContext.addDebugInfo(() -> String.format("最小干预阈值：不要[%s]，等待[%s]，卡牌[%s]", PASS_AFFECT_LEAST_COUNT, WAIT_AFFECT_LEAST_COUNT, CARD_AFFECT_LEAST_COUNT));
        filterContext.addDebugInfo(() -> String.format("合法位置历史数据:%s", legalActionDataHolder));
        // The stream filter keeps the survivors in their original order and replaces the context's
        // list with a new one.
        filterContext.setItems(filterContext.getItems().stream().filter(e -> accept(filterContext, e)).collect(Collectors.toList()));
    }


    /**
     * The action index is used directly as an index into the holder's per-position arrays, so it
     * must be a valid index for each of them.
     */
    public boolean accept(FilterContext filterContext, MatchItem item) {
        filterContext.addDebugInfo(() -> String.format("识别项[%s]", item));
        MatchScene matchScene = filterContext.getMatchResult().getMatchScene();
        // Constant-first equals means an item whose icon name is neither "pass" nor "wait", or is
        // null, is handled by the card branch.
        if ("pass".equals(item.getMatchIcon().getName())) {
            // 如果之前没点够，随便点
            if (legalActionDataHolder.getPassXCount()[matchScene.getActionIndex()] < PASS_AFFECT_LEAST_COUNT) {
                filterContext.addDebugInfo(() -> "小于最小干预阈值,直接接受");
                return true;
            }

            double xThreshold = getPassXThreshold(matchScene);
            double yThreshold = getPassYThreshold(matchScene);
            double xDistance = Math.abs(legalActionDataHolder.getPassXAvg()[matchScene.getActionIndex()] - item.getPoint().x);
            double yDistance = Math.abs(legalActionDataHolder.getPassYAvg()[matchScene.getActionIndex()] - item.getPoint().y);

            // Both axes must pass, and each limit is one scaled icon size. For example, with a
            // 60×30 icon and an average of (500, 300), a point at (550, 320) is accepted, but
            // (570, 320) fails because 70 > 60.
            boolean accept = (xDistance <= xThreshold && yDistance <= yThreshold);
            filterContext.addDebugInfo(() -> String.format("X阈值[%s],Y阈值[%s],X轴距离[%s],Y轴距离[%s],是否接受[%s]", xThreshold, yThreshold, xDistance, yDistance, accept));
            return accept;
        } else if ("wait".equals(item.getMatchIcon().getName())) {
            // 如果之前没点够，随便点
            if (legalActionDataHolder.getWaitXCount()[matchScene.getActionIndex()] < WAIT_AFFECT_LEAST_COUNT) {
                filterContext.addDebugInfo(() -> "小于最小干预阈值,直接接受");
                return true;
            }

            double xThreshold = getWaitXThreshold(matchScene);
            double yThreshold = getWaitYThreshold(matchScene);
            double xDistance = Math.abs(legalActionDataHolder.getWaitXAvg()[matchScene.getActionIndex()] - item.getPoint().x);
            double yDistance = Math.abs(legalActionDataHolder.getWaitYAvg()[matchScene.getActionIndex()] - item.getPoint().y);

            // The count check above reads only the wait X count. Here the X limit is 2.5 times the
            // average wait width, and the Y limit is one average wait height.
            boolean accept = (
                // 自己（actionIndex == 1）等待时，不检查X轴距离
                     filterContext.getMatchResult().getMatchScene().getActionIndex() == 1 || xDistance <= xThreshold) && yDistance <= yThreshold;

            filterContext.addDebugInfo(() -> String.format("X阈值[%s],Y阈值[%s],X轴距离[%s],Y轴距离[%s],是否接受[%s]", xThreshold, yThreshold, xDistance, yDistance, accept));
            return accept;
        } else {
            // 如果之前没点够，随便点
            if (legalActionDataHolder.getCardYCount()[matchScene.getActionIndex()] < CARD_AFFECT_LEAST_COUNT) {
                filterContext.addDebugInfo(() -> "小于最小干预阈值,直接接受");
                return true;
            }

            // With an average action card height of 40, an item is kept if its Y is within 100 of
            // the recorded average.
            double yThreshold = getCardYThreshold(matchScene);
            double yDistance = Math.abs(legalActionDataHolder.getCardYAvg()[matchScene.getActionIndex()] - item.getPoint().y);

            boolean accept = yDistance <= yThreshold;
            filterContext.addDebugInfo(() -> String.format("Y阈值[%s],Y轴距离[%s],是否接受[%s]", yThreshold, yDistance, accept));
            return accept;
        }
    }


    private double getPassXThreshold(MatchScene matchScene) {
        return (matchScene.getActionIndex() == 1 ? gameConfig.getSelfPassIcon().getScaledIcon().getWidth()
                : matchScene.getActionIndex() == 0 ? gameConfig.getPlayer1PassIcon().getScaledIcon().getWidth()
                : gameConfig.getPlayer2PassIcon().getScaledIcon().getWidth()) * 1.0;
    }

    private double getPassYThreshold(MatchScene matchScene) {
        return (matchScene.getActionIndex() == 1 ? gameConfig.getSelfPassIcon().getScaledIcon().getHeight()
                : matchScene.getActionIndex() == 0 ? gameConfig.getPlayer1PassIcon().getScaledIcon().getHeight()
                : gameConfig.getPlayer2PassIcon().getScaledIcon().getHeight()) * 1.0;
    }


    /**
     * Only action index 1 uses the self height. Index 0 and every other index share the others'
     * height.
     */
    private double getCardYThreshold(MatchScene matchScene) {
        return (matchScene.getActionIndex() == 1 ? gameConfig.getAverageScaledSelfActionCardsHeight()
                : matchScene.getActionIndex() == 0 ? gameConfig.getAverageScaledOthersActionCardsHeight()
                : gameConfig.getAverageScaledOthersActionCardsHeight()) * 2.5;
    }

    private double getWaitXThreshold(MatchScene matchScene) {
        return (matchScene.getActionIndex() == 1 ? gameConfig.getAverageScaledSelfWaitWidth()
                : matchScene.getActionIndex() == 0 ? gameConfig.getAverageScaledPlayer1WaitWidth()
                : gameConfig.getAverageScaledPlayer2WaitWidth()) * 2.5;
    }

    private double getWaitYThreshold(MatchScene matchScene) {
        return (matchScene.getActionIndex() == 1 ? gameConfig.getAverageScaledSelfWaitHeight()
                : matchScene.getActionIndex() == 0 ? gameConfig.getAverageScaledPlayer1WaitHeight()
                : gameConfig.getAverageScaledPlayer2WaitHeight()) * 1.0;
    }


}
