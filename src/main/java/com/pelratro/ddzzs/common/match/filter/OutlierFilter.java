/*
 * Removes stray items in two passes. The first drops items whose Y lies far from the median Y. The
 * second keeps only the longest run of X-sorted items whose neighbouring gaps stay within a limit.
 * doFilterInternal stores the Y survivors in the context before the X pass, so the X pass sees
 * only those items. Both limits are scaled card sizes for the scene, or Double.MAX_VALUE for any
 * other scene. Lists of at most two items come back unchanged.
 */
package com.pelratro.ddzzs.common.match.filter;

import com.pelratro.ddzzs.common.match.MatchItem;
import com.pelratro.ddzzs.ui.game.GameConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class OutlierFilter extends AbstractFilter {

    /**
     * Serves both as the lower bound on the MAD and as the multiplier 3 in the threshold.
     */
    public static final double MIN_MAD = 3;

    public OutlierFilter(GameConfig gameConfig) {
        super(gameConfig);
    }

    public List<MatchItem> filterYOutliers(FilterContext filterContext) {

        List<MatchItem> matchItems = filterContext.getItems();
        // With two or fewer items a median says little, so the same list object is returned.
        if (matchItems == null || matchItems.size() <= 2) {
            return matchItems;
        }
        // 步骤2：提取Y坐标数组
        filterContext.addDebugInfo(() -> "开始Y坐标离群过滤");
        int[] yCoordinates = matchItems.stream().mapToInt(item -> item.getPoint().y).toArray();
        filterContext.addDebugInfo(() -> String.format("所有Y坐标:%s", Arrays.toString(yCoordinates)));
        // 步骤3：计算中位数
        double median = calculateMedian(yCoordinates);
        filterContext.addDebugInfo(() -> String.format("中位数:%s", median));
        // 步骤4：计算所有点到中位数的绝对偏差
        double[] absoluteDeviations = Arrays.stream(yCoordinates).asDoubleStream()
                .map(y -> Math.abs(y - median)).toArray();
        filterContext.addDebugInfo(() -> String.format("到中位数距离:%s", Arrays.toString(absoluteDeviations)));

        // 步骤5：计算MAD（中位数绝对偏差）
        double mad = calculateMedian(absoluteDeviations);
        // Flooring the MAD at 3 stops the threshold from collapsing to zero when most Y values are
        // equal.
        double finalMad = Math.max(MIN_MAD, mad);
        filterContext.addDebugInfo(() -> String.format("计算距离中位数:%s,最小限定:%s,最终值:%s", mad, MIN_MAD, finalMad));

        // For example, a MAD of 2 is raised to 3, giving 3 × 1.4826 × 3 ≈ 13.34. A card height of
        // 50 gives a configured limit of 90, so 90 is used.
        double threshold = MIN_MAD * 1.4826 * finalMad;
        double distanceYThreshold = getYDistanceThreshold(filterContext);
        double finalThreshold = Math.max(threshold, distanceYThreshold);
        filterContext.addDebugInfo(() -> String.format("阈值计算[3 * 1.4826 * %s]结果:%s,配置阈值:%s,选用阈值:%s", finalMad, threshold, distanceYThreshold, finalThreshold));
        // 步骤8：过滤离群点
        List<MatchItem> ret = new ArrayList<>();
        for (int i = 0; i < matchItems.size(); i++) {
            MatchItem item = matchItems.get(i);
            // Distance is taken from each item's own Y, not from the sorted array.
            double distance = Math.abs(item.getPoint().y - median);
            boolean accepted = distance <= finalThreshold;
            if (accepted) {
                ret.add(item);
            }
            filterContext.addDebugInfo(() ->
                    String.format("匹配项[%s]Y坐标到中位数的距离[%s]是否[%s]小于阈值[%s]，是否[%s]接受", item, distance, accepted, finalThreshold, accepted));
        }

        return ret;
    }


    public List<MatchItem> filterXOutliersByInterval(FilterContext filterContext, double threshold) {

        // 核心参数：X轴最大允许间隔（两点间距离超过此值视为中断连续）
        List<MatchItem> matchItems = filterContext.getItems();
        if (matchItems == null || matchItems.size() <= 2) {
            return matchItems;
        }
        filterContext.addDebugInfo(() -> String.format("开始X坐标离群过滤,X坐标距离阈值[%s]", threshold));
        // This sorts the context's own list in place, and the result is a subList view of it.
        matchItems.sort(Comparator.comparingInt(e -> e.getPoint().x));
        filterContext.addDebugInfo(() -> String.format("按X坐标排序后:%s", matchItems.stream().map(MatchItem::toString).collect(Collectors.joining("|"))));
        // 动态规划数组
        int n = matchItems.size();
        // dp[i] is the length of the unbroken run that ends at sorted position i.
        int[] dp = new int[n];
        dp[0] = 1;
        int maxEnd = 0;

        // 计算最长连续序列
        for (int i = 1; i < n; i++) {
            int currentX = matchItems.get(i).getPoint().x;
            // 检查当前点与前一点的X轴间距是否符合条件
            if (Math.abs(currentX - matchItems.get(i - 1).getPoint().x) <= threshold) {
                dp[i] = dp[i - 1] + 1;
            } else {
                dp[i] = 1;
            }
            // The strict comparison keeps the earliest run on a tie. For example, X values 10, 40,
            // 200, 230 with a limit of 50 give dp 1, 2, 1, 2, so the items at 10 and 40 are
            // returned.
            if (dp[i] > dp[maxEnd]) {
                maxEnd = i;
            }
        }
        int finalMaxEnd = maxEnd;
        filterContext.addDebugInfo(() -> String.format("最大连续长度[%s]，末尾索引[%s]", dp[finalMaxEnd], finalMaxEnd));
        // 提取最长连续序列
        return matchItems.subList(maxEnd + 1 - dp[maxEnd], maxEnd + 1);
    }

    // 计算中位数（输入数组会被排序）
    private double calculateMedian(int[] arr) {
        // Sorts the caller's array in place, and the median depends on that order.
        Arrays.sort(arr);
        int n = arr.length;
        if (n % 2 == 0) {
            // An even count averages the two middle values, so [2, 4, 7, 9] gives 5.5.
            return (arr[n / 2 - 1] + arr[n / 2]) / 2.0;
        } else {
            return arr[n / 2];
        }
    }


    private double calculateMedian(double[] arr) {
        Arrays.sort(arr);
        int n = arr.length;
        if (n % 2 == 0) {
            return (arr[n / 2 - 1] + arr[n / 2]) / 2;
        } else {
            return arr[n / 2];
        }
    }

    @Override
    protected void doFilterInternal(FilterContext filterContext) {
        // A single item or an empty list needs no outlier check.
        if (filterContext.getItems().size() < 2) {
            return;
        }

        List<MatchItem> yFiltered = filterYOutliers(filterContext);
        filterContext.addDebugInfo(() -> String.format("Y坐标离群过滤结果:%s", yFiltered.stream()
                .map(MatchItem::toString).collect(Collectors.joining("|"))));
        filterContext.setItems(yFiltered);

        filterContext.setItems(filterXOutliersByInterval(filterContext, getXDistanceThreshold(filterContext)));
    }

    private double getXDistanceThreshold(FilterContext filterContext) {
        double width;
        switch (filterContext.getMatchResult().getMatchScene().getScene()) {
            case HAND_CARDS:
                width = gameConfig.getAverageScaledHandCardsWidth();
                break;
            case ACTION_CARDS:
                width = filterContext.getMatchResult().getMatchScene().getActionIndex() == 1 ?
                        gameConfig.getAverageScaledSelfActionCardsWidth() :
                        gameConfig.getAverageScaledOthersActionCardsWidth();
                break;
            case BOTTOM_CARDS:
                width = gameConfig.getAverageScaledBottomCardsWidth();
                break;
            default:
                // For other scenes, any gap is within Double.MAX_VALUE, so the X pass keeps every
                // item as one run.
                return Double.MAX_VALUE;
        }
        // Neighbouring items may be up to 2.5 average card widths apart before the run is broken.
        return width * 2.5;
    }

    private double getYDistanceThreshold(FilterContext filterContext) {
        double height;
        switch (filterContext.getMatchResult().getMatchScene().getScene()) {
            case HAND_CARDS:
                height = gameConfig.getAverageScaledHandCardsHeight();
                break;
            case ACTION_CARDS:
                height = filterContext.getMatchResult().getMatchScene().getActionIndex() == 1 ?
                        gameConfig.getAverageScaledSelfActionCardsHeight() :
                        gameConfig.getAverageScaledOthersActionCardsHeight();
                break;
            case BOTTOM_CARDS:
                height = gameConfig.getAverageScaledBottomCardsHeight();
                break;
            default:
                // Because the larger limit is chosen, Double.MAX_VALUE also makes the Y pass keep
                // every item.
                return Double.MAX_VALUE;
        }
        // Y distances may reach 1.8 average card heights from the median.
        return height * 1.8;
    }

}
