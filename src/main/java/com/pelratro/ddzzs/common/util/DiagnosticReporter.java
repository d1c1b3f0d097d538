/*
 * Assembles a plain-text diagnostic report in one StringBuilder pass: device and Android build
 * data, the app version from AppUtil, scale figures from GameConfig, failure counters from
 * DiagnosticStatus, the hand and play history from Game, the configured screen areas, and finally
 * the debug log lines of five FilterContext recognisers. config may be null, which only drops its
 * two sections, while status, game, metrics and all five filters are dereferenced directly. Some
 * lines appear only when their data exists: the last-success age, the game block once the game has
 * started, and each area that is not null.
 */
package com.pelratro.ddzzs.common.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pelratro.ddzzs.common.Area;
import com.pelratro.ddzzs.common.match.filter.FilterContext;
import com.pelratro.ddzzs.ui.game.Game;
import com.pelratro.ddzzs.ui.game.GameConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 诊断报告生成器，将诊断状态、过滤过程日志和设备信息组合成可读的文本报告
 */
public class DiagnosticReporter {

    /**
     * 生成完整诊断报告文本
     *
     * @param context      Android 上下文，用于获取 App 版本信息
     * @param config       当前的游戏配置（含缩放、坐标区域），可为 null
     * @param game         当前对局实例（含角色、牌、玩家状态）
     * @param status       诊断状态信息（失败次数、原因、阶段）
     * @param metrics      屏幕参数（用于获取宽高、densityDpi）
     * @param rawWidth     横屏屏幕宽度
     * @param rawHeight    横屏屏幕高度
     * @param gameNameStr  当前连接的游戏名称
     * @param scaleSource  缩放比例来源描述
     * @param handFilter   手牌区域识别过滤器
     * @param bottomFilter 底牌区域识别过滤器
     * @param selfFilter   自己出牌区域识别过滤器
     * @param player1Filter 上家出牌区域识别过滤器
     * @param player2Filter 下家出牌区域识别过滤器
     * @return 完整报告文本字符串
     */
    public static String generateReport(Context context,
                                        GameConfig config, Game game,
                                        DiagnosticStatus status,
                                        DisplayMetrics metrics, int rawWidth, int rawHeight,
                                        String gameNameStr, String scaleSource,
                                        FilterContext handFilter, FilterContext bottomFilter,
                                        FilterContext selfFilter, FilterContext player1Filter,
                                        FilterContext player2Filter) {
        StringBuilder sb = new StringBuilder();

        // ==================== 概要 ====================
        sb.append("=== 帮斗助手诊断报告 ===\n");
        // The timestamp uses the device's default locale and time zone at the moment the report is
        // built.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sb.append(String.format("时间: %s\n", sdf.format(new Date())));
        sb.append(String.format("设备: %s %s (%dx%d, densityDpi=%d)\n",
                Build.MANUFACTURER, Build.MODEL,
                metrics.widthPixels, metrics.heightPixels, metrics.densityDpi));
        sb.append(String.format("Android: %s (API %d)\n", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        sb.append(String.format("App版本: %s\n", AppUtil.getAppVersionName(context)));
        sb.append(String.format("游戏: %s\n", gameNameStr));
        sb.append(String.format("屏幕(横屏): %dx%d\n", rawWidth, rawHeight));

        // ==================== 配置 ====================
        if (config != null) {
            sb.append(String.format("基准分辨率: %dx%d\n", config.getBaseWidth(), config.getBaseHeight()));
            // Region scale is actual size over base size on each axis, e.g. actual 2400x1080 over
            // base 1920x864 prints 1.25x1.25; a zero base size yields Infinity or NaN from float
            // division rather than an exception.
            sb.append(String.format("区域缩放比: %.2fx%.2f\n",
                    config.getActualWidth() / (float) config.getBaseWidth(),
                    config.getActualHeight() / (float) config.getBaseHeight()));
            sb.append(String.format("图标缩放比: %.2f\n", config.getRatio()));
            sb.append(String.format("缩放来源: %s\n", scaleSource));
        }

        // ==================== 诊断状态 ====================
        sb.append(String.format("当前阶段: %s\n", status.getCurrentPhase().getDesc()));
        sb.append(String.format("连续失败: %d次\n", status.getConsecutiveFailures()));
        // An empty fail reason prints as 无 instead of nothing.
        sb.append(String.format("失败原因: %s\n", status.getLastFailReason().isEmpty() ? "无" : status.getLastFailReason()));
        // A time of 0 or less skips this line; otherwise the elapsed milliseconds are cut to whole
        // seconds, e.g. 12,500 ms prints 12.
        if (status.getLastSuccessTime() > 0) {
            sb.append(String.format("上次成功: %d秒前\n", (System.currentTimeMillis() - status.getLastSuccessTime()) / 1000));
        }

        // ==================== 对局状态 ====================
        if (game.isStarted()) {
            sb.append(String.format("用户角色: %s\n", game.getUserRole().getDesc()));
            sb.append(String.format("底牌: %s\n", game.getBottomCards()));
            sb.append(String.format("手牌: %s\n", game.getHandCards()));
            sb.append(String.format("当前玩家: %s\n", game.getCurrentPlayer().getDesc()));
            // History slots 0, 1 and 2 print, in that order, as the landlord's upper player, the
            // landlord and the landlord's lower player.
            sb.append(String.format("地主上家出牌历史: %s\n", game.getRoleHistories()[0]));
            sb.append(String.format("地主出牌历史: %s\n", game.getRoleHistories()[1]));
            sb.append(String.format("地主下家出牌历史: %s\n", game.getRoleHistories()[2]));
        }

        // ==================== 各区域坐标 ====================
        sb.append("\n各区域坐标:\n");
        // The heading always prints, but with no config the area list under it stays empty.
        if (config != null) {
            appendArea(sb, "手牌", config.getHandCardsArea());
            appendArea(sb, "底牌", config.getBottomCardsArea());
            appendArea(sb, "自己出牌", config.getSelfCardsArea());
            appendArea(sb, "上家出牌", config.getPlayer1CardsArea());
            appendArea(sb, "下家出牌", config.getPlayer2CardsArea());
            appendArea(sb, "自己地主标", config.getSelfLandlordArea());
            appendArea(sb, "上家地主标", config.getPlayer1LandlordArea());
            appendArea(sb, "下家地主标", config.getPlayer2LandlordArea());
            appendArea(sb, "标志图标", config.getFlagArea());
        }

        // ==================== 过滤日志 ====================
        sb.append("\n手牌识别过程:\n").append(String.join("\n", handFilter.getDebugInfos()));
        sb.append("\n底牌识别过程:\n").append(String.join("\n", bottomFilter.getDebugInfos()));
        // Sections print in the order hand, bottom, player1, self, player2, which is not the
        // parameter order.
        sb.append("\n上家出牌识别过程:\n").append(String.join("\n", player1Filter.getDebugInfos()));
        sb.append("\n自己出牌识别过程:\n").append(String.join("\n", selfFilter.getDebugInfos()));
        sb.append("\n下家出牌识别过程:\n").append(String.join("\n", player2Filter.getDebugInfos()));

        return sb.toString();
    }

    /**
     * Prints one area as its left-top and right-bottom points; a null area is skipped, so unset
     * regions leave no line.
     */
    private static void appendArea(StringBuilder sb, String name, Area area) {
        if (area != null) {
            sb.append(String.format("  %s: (%d,%d)-(%d,%d)\n",
                    name, area.getLeftTop().x, area.getLeftTop().y,
                    area.getRightBottom().x, area.getRightBottom().y));
        }
    }
}
