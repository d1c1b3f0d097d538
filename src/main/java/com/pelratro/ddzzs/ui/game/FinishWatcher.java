/*
 * Detects that a round has ended by comparing the number of hand cards read from a screenshot with
 * the number the game still expects. watch queues each check on a single-thread executor, so
 * checks never overlap and screen reading stays off the caller's thread. When a capture shows more
 * cards than should remain, it calls screenMonitorService.finishAction.
 */
package com.pelratro.ddzzs.ui.game;

import android.graphics.Bitmap;

import com.pelratro.ddzzs.common.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

public class FinishWatcher {

    /**
     * 一手牌重新获取的间隔限制
     */
    private static final long WATCH_HAND_CARDS_INTERVAL = 1500;

    /**
     * 结束状态判断的间隔限制
     */
    private static final long WATCH_FINISH_FLAG_INTERVAL = 1000;

    /**
     * 屏幕监控服务
     */
    private final ScreenMonitorService screenMonitorService;

    private volatile long lastFinishFlagWatchTime;

    private volatile long lastHandCardsWatchTime;

    private final ExecutorService executorService = Executors.newFixedThreadPool(1);

    public FinishWatcher(ScreenMonitorService screenMonitorService) {
        this.screenMonitorService = screenMonitorService;
        lastFinishFlagWatchTime = 0;
        lastHandCardsWatchTime = 0;
    }

    public void watch(Bitmap captureScreenBitmap, int handCardsLeft) {
        executorService.submit(() -> {
            long now = System.currentTimeMillis();
            // The 1500 ms throttle is applied inside the task, so every call still queues a task
            // and skipped ones return at once.
            if (now - lastHandCardsWatchTime > WATCH_HAND_CARDS_INTERVAL) {
                lastHandCardsWatchTime = now;
                String captureHand = screenMonitorService.getGameCaptureService().getHandCards(captureScreenBitmap, false)
                        .getFinalResult().orElse("");
                // Example: with 5 cards left, a capture of 17 cards triggers finishing; an empty
                // or failed read is ignored.
                if (StringUtils.isNotEmpty(captureHand) && captureHand.length() > handCardsLeft) {
                    LogUtil.d(Game.TAG, String.format("finish by more hand card,game left[%s],current capture[%s]", handCardsLeft, captureHand.length()));
                    screenMonitorService.finishAction();
                }
            }
        });
    }

}
