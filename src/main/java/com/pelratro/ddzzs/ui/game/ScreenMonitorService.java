/*
 * Captures the screen in a foreground media-projection service and mirrors it into an ImageReader
 * at landscape size. A fixed-delay tick starts at most one recognition step at a time. Each step
 * takes the newest frame and, while holding the service lock, either collects hand cards, bottom
 * cards and role until the server accepts a game start, or reads the current player's move and
 * sends it to the server. The floating window feeds manual bottom cards and a role choice into
 * volatile fields that the next step reads, and asks for finish or diagnosis as pool tasks.
 * release stops the loop, the capture and the game, and it runs both on every new start and on
 * destroy.
 */
package com.pelratro.ddzzs.ui.game;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.pelratro.ddzzs.DdzzsApplication;
import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.match.filter.FilterContext;
import com.pelratro.ddzzs.common.util.DiagnosticReporter;
import com.pelratro.ddzzs.common.util.DiagnosticStatus;
import com.pelratro.ddzzs.common.util.DisplayMetricsHelper;
import com.pelratro.ddzzs.common.util.ImageUtil;
import com.pelratro.ddzzs.common.util.LogUtil;
import com.pelratro.ddzzs.common.util.PlayerRole;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.EvaluateResult;
import com.pelratro.ddzzs.data.datasource.dto.GameRecordInfo;
import com.pelratro.ddzzs.ui.game.captureservice.GameCaptureService;
import com.pelratro.ddzzs.ui.game.captureservice.GameCaptureServiceManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

/**
 * 记牌服务: 以前台服务录屏, 每 scheduleTime 毫秒取最新一帧, 识别手牌、底牌、角色和出牌, 推动对局并更新悬浮窗.
 * Started by HomeFragment with the capture consent (code, data), gameCode, gameMode, sessionId and
 * isAdmin. Recognition and server calls run on DdzzsApplication.captureThreadPool; every window
 * update is posted to the main thread.
 */
public class ScreenMonitorService extends Service {

    private static final String TAG = "DDZZS_LOG_TAG";

    private static final String CHANNEL_ID = "screen_monitor";

    private static final int NOTIFICATION_ID = 1001;

    /**
     * 地主已定但一直识别不到底牌, 超过此时长后请用户手动输入.
     */
    private static final long LONG_TIME_NO_BOTTOM_CARDS = 3000;

    /**
     * 底牌已出现但一直识别不到地主标志, 超过此时长后请用户选择角色.
     */
    private static final long LONG_TIME_NO_ROLE = 3000;

    /**
     * Delivers the projection's onStop callback and every floatingWindow call on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private int captureWidth;
    private int captureHeight;
    /**
     * Written under the service lock in getLatestImage and read without the lock in currentImage
     * as a fallback, so it must be volatile.
     */
    private volatile Bitmap latestBitmap;
    /**
     * Set by onStop on the main thread and read by the scheduler thread; startCapture clears it
     * for each new projection.
     */
    private volatile boolean projectionStopped;

    private String sessionId;
    private boolean isAdmin;

    private GameConfig gameConfig;
    private FloatingWindow floatingWindow;
    private GameCaptureService gameCaptureService;
    private Game game;
    private RatioCalculator ratioCalculator;
    private FinishWatcher finishWatcher;
    private final DiagnosticStatus diagnosticStatus = new DiagnosticStatus();

    private ScheduledExecutorService scheduler;
    /**
     * Set by a scheduler tick and cleared in step's finally block, so at most one step is queued
     * or running at any time.
     */
    private final AtomicBoolean stepRunning = new AtomicBoolean(false);

    // 开局前的识别进度, 一局结束时清空
    private volatile String manualBottomCards;
    private volatile PlayerRole confirmedRole;
    /**
     * The last hand sent to evaluate, so the same full hand is evaluated once and not on every
     * frame.
     */
    private String evaluatedHandCards;
    /**
     * Time of the first frame that had a role but no bottom cards, or 0 while the service is not
     * waiting for them.
     */
    private long noBottomCardsSince;
    /**
     * Time of the first frame that showed bottom cards but no role, or 0 while the service is not
     * waiting for a role.
     */
    private long noRoleSince;
    /**
     * prepareStep ignores frames until roundGapTime has passed since this time; it starts at 0, so
     * the first game is recognised at once.
     */
    private volatile long lastFinishTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundWithNotification();
        // A second start takes over from the first: its game ends, its capture and loop are
        // released, its window is kept.
        release();

        // If the caller left out the result code, RESULT_CANCELED is used.
        int code = intent.getIntExtra("code", Activity.RESULT_CANCELED);
        Intent data = intent.getParcelableExtra("data");
        String gameCode = intent.getStringExtra("gameCode");
        String gameMode = intent.getStringExtra("gameMode");
        sessionId = intent.getStringExtra("sessionId");
        isAdmin = intent.getBooleanExtra("isAdmin", false);

        gameConfig = GameConfigFactory.getInstance().getByCode(gameCode);
        game = new Game(gameCode, gameMode);
        gameCaptureService = new GameCaptureServiceManager(this, this).getByGameCode(gameCode);
        ratioCalculator = new RatioCalculator(this, gameCaptureService, gameConfig);
        finishWatcher = new FinishWatcher(this);

        // The window outlives restarts: it is created once per service instance, and only moved
        // and reset afterwards.
        if (floatingWindow == null) {
            floatingWindow = new FloatingWindow(this, this);
        }
        // 悬浮窗放在底牌的另一侧, 不遮挡底牌
        int gravity = Gravity.TOP | (gameConfig.isBottomRight() ? Gravity.START : Gravity.END);
        floatingWindow.show(gameConfig.getFloatViewX(), gameConfig.getFloatViewY(), gravity, false, gameConfig.getGameName());
        floatingWindow.setGame(game);
        // Puts the window into its waiting state for the new, not yet started game.
        floatingWindow.finishUpdate(game);

        startCapture(code, data);
        // Clears a stopped-projection message that the previous capture may have left on the
        // window.
        floatingWindow.resetProjectionStoppedMessage();
        // Starts the ratio calculation from the new config; step finishes it on later frames while
        // isHandCardRatioCalculated is false.
        ratioCalculator.calculateOnStart();

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // A tick that finds the previous step still running is skipped, so steps never queue up;
        // once the projection has stopped, every tick is, until a new start brings a new one.
        scheduler.scheduleWithFixedDelay(() -> {
            if (!projectionStopped && stepRunning.compareAndSet(false, true)) {
                DdzzsApplication.captureThreadPool.execute(this::step);
            }
        }, gameConfig.getScheduleTime(), gameConfig.getScheduleTime(), TimeUnit.MILLISECONDS);
        // After the process is killed the system does not recreate the service with a null intent,
        // which onStartCommand reads without a check.
        return START_NOT_STICKY;
    }

    private void startForegroundWithNotification() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, getString(R.string.float_channel_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.float_notification_text))
                .build();
        // The projection may only be obtained once the service runs in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * 录屏: 帧以横屏尺寸写入 ImageReader, 与按横屏解析的游戏配置坐标一致.
     */
    private void startCapture(int code, Intent data) {
        MediaProjectionManager mediaProjectionManager = getSystemService(MediaProjectionManager.class);
        // Kept in a local variable so that the callback can compare its own projection with the
        // one the field holds when onStop arrives.
        MediaProjection projection = mediaProjectionManager.getMediaProjection(code, data);
        mediaProjection = projection;
        projectionStopped = false;
        int width = DisplayMetricsHelper.getScreenWidthPx(this);
        int height = DisplayMetricsHelper.getHeightWithVirtualKey(this);
        // Landscape dimensions whatever the orientation: a 1080x2400 portrait screen gives a
        // 2400x1080 capture.
        captureWidth = Math.max(width, height);
        captureHeight = Math.min(width, height);
        // Two buffers let acquireLatestImage drop an older frame and keep the newest.
        imageReader = ImageReader.newInstance(captureWidth, captureHeight, PixelFormat.RGBA_8888, 2);
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // A projection that a second start replaced stops unseen.
                if (projection == mediaProjection) {
                    projectionStopped = true;
                    floatingWindow.showProjectionStopped();
                }
            }
        }, mainHandler);
        // AUTO_MIRROR mirrors the default display into the reader's surface; no display callback
        // is registered.
        virtualDisplay = mediaProjection.createVirtualDisplay("ddzzs-screen", captureWidth, captureHeight,
                getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    /**
     * 最新一帧: a frame that arrived since the previous call, or empty when none did, since the
     * screen only produces frames when it changes.
     */
    public Optional<Bitmap> getLatestImage() {
        // Holds the same lock as release, so the reader cannot be closed while a frame is being
        // copied; after release the reader is null and this returns empty.
        synchronized (this) {
            Image image = imageReader == null ? null : imageReader.acquireLatestImage();
            if (image == null) {
                return Optional.empty();
            }
            try {
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                int pixelStride = plane.getPixelStride();
                // The row stride can be longer than the visible row. With width 1080, pixelStride
                // 4 and rowStride 4352, the padding is 4352 - 4320 = 32 bytes, so the padded
                // bitmap is 1080 + 8 = 1088 pixels wide.
                int rowPadding = plane.getRowStride() - pixelStride * image.getWidth();
                Bitmap padded = Bitmap.createBitmap(image.getWidth() + rowPadding / pixelStride,
                        image.getHeight(), Bitmap.Config.ARGB_8888);
                padded.copyPixelsFromBuffer(buffer);
                // Crops the extra padding columns so that callers always get an image exactly
                // captureWidth by captureHeight.
                latestBitmap = rowPadding == 0 ? padded
                        : Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
            } finally {
                // Each image stays held by the reader until it is closed, and more than maxImages
                // held images would stop acquisition.
                image.close();
            }
            return Optional.of(latestBitmap);
        }
    }

    /**
     * The loop's and diagnose's frame: the newest, or the last one read when none is newer.
     */
    private Optional<Bitmap> currentImage() {
        // Empty only until the first frame has arrived; after that an unchanged screen reuses the
        // last bitmap.
        return Optional.ofNullable(getLatestImage().orElse(latestBitmap));
    }

    public GameCaptureService getGameCaptureService() {
        return gameCaptureService;
    }

    /**
     * 悬浮窗手动输入的三张底牌.
     */
    public void manualSet(String bottomCards) {
        // Volatile, because the pool thread reads it in prepareStep; clearing the flag makes the
        // window stop asking for bottom cards.
        this.manualBottomCards = bottomCards;
        diagnosticStatus.setLongTimeNoBottomCards(false);
    }

    /**
     * 悬浮窗选择的用户角色.
     */
    public void confirmRole(PlayerRole playerRole) {
        this.confirmedRole = playerRole;
        diagnosticStatus.setNeedRoleSelection(false);
        // The window may be changed only on the main thread.
        mainHandler.post(() -> floatingWindow.hideRoleSelection());
    }

    /**
     * 结束本局: 数据重置, 悬浮窗回到待开始; 下一局在 roundGapTime 之后才开始识别. It runs on the
     * capture thread after the current step, so the window's reset button never waits for one.
     */
    public void finishGame(boolean reportToServer) {
        // endGame is synchronized, so on the pool it waits for a step that holds the lock. The
        // window reset is posted only after endGame has cleared the state.
        DdzzsApplication.captureThreadPool.execute(() -> {
            endGame(reportToServer);
            mainHandler.post(() -> floatingWindow.finishUpdate(game));
        });
    }

    /**
     * release also calls this while already holding the lock, which the reentrant monitor allows.
     * Setting lastFinishTime makes prepareStep wait roundGapTime before the next game.
     */
    private synchronized void endGame(boolean reportToServer) {
        game.finish(reportToServer);
        manualBottomCards = null;
        confirmedRole = null;
        evaluatedHandCards = null;
        noBottomCardsSince = 0;
        noRoleSince = 0;
        lastFinishTime = System.currentTimeMillis();
        diagnosticStatus.reset();
    }

    /**
     * FinishWatcher 发现新一局的手牌.
     */
    public void finishAction() {
        finishGame(true);
    }

    /**
     * 以最新一帧的识别过程生成诊断报告, 与整帧、手牌区域一起交给悬浮窗上传.
     */
    public void diagnose() {
        // Runs outside the service lock and passes true where step passes isAdmin, for every
        // region including the three action areas.
        DdzzsApplication.captureThreadPool.execute(() -> {
            Optional<Bitmap> latestImage = currentImage();
            if (!latestImage.isPresent()) {
                mainHandler.post(() -> floatingWindow.updatePlay("诊断", "未获取到屏幕"));
                return;
            }
            Bitmap bitmap = latestImage.get();
            FilterContext handFilter = gameCaptureService.getHandCards(bitmap, true);
            FilterContext bottomFilter = gameCaptureService.getBottomCards(bitmap, true);
            FilterContext selfFilter = gameCaptureService.getActionCards(game, bitmap, gameConfig.getSelfCardsArea(),
                    gameConfig.getSelfActionCardIcons(), gameConfig.getSelfPassIcon(), gameConfig.getSelfWaitIcons(), 1, true);
            FilterContext player1Filter = gameCaptureService.getActionCards(game, bitmap, gameConfig.getPlayer1CardsArea(),
                    gameConfig.getPlayerActionCardIcons(), gameConfig.getPlayer1PassIcon(), gameConfig.getPlayer1WaitIcons(), 0, true);
            FilterContext player2Filter = gameCaptureService.getActionCards(game, bitmap, gameConfig.getPlayer2CardsArea(),
                    gameConfig.getPlayerActionCardIcons(), gameConfig.getPlayer2PassIcon(), gameConfig.getPlayer2WaitIcons(), 2, true);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            String report = DiagnosticReporter.generateReport(this, gameConfig, game, diagnosticStatus, metrics,
                    captureWidth, captureHeight, gameConfig.getGameName(), ratioCalculator.getRatioSource(),
                    handFilter, bottomFilter, selfFilter, player1Filter, player2Filter);
            Bitmap partImage = ImageUtil.cropBitmap(bitmap, gameConfig.getHandCardsArea());
            // The whole frame, the hand-card crop and the report go to the window on the main
            // thread for upload.
            mainHandler.post(() -> floatingWindow.onDiagnoseComplete(bitmap, partImage, report));
        });
    }

    /**
     * 一次识别.
     */
    private void step() {
        try {
            Optional<Bitmap> latestImage = currentImage();
            if (!latestImage.isPresent()) {
                return;
            }
            Bitmap bitmap = latestImage.get();
            // The ratio is calculated from frames until it succeeds once; after that this check is
            // skipped.
            if (!ratioCalculator.isHandCardRatioCalculated()) {
                ratioCalculator.calculateOnSchedule(bitmap);
            }
            // Shares the lock with endGame and release, so a finish or a restart never changes
            // game or the pre-game fields in the middle of a step.
            synchronized (this) {
                if (game.isStarted()) {
                    playStep(bitmap);
                } else {
                    prepareStep(bitmap);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "识别异常", e);
            // The error is recorded against the phase the step was in, and the loop keeps running
            // at the next tick.
            diagnosticStatus.fail(diagnosticStatus.getCurrentPhase(), e.toString());
        } finally {
            // Runs on every return and on every exception; without it stepRunning would stay true
            // and every later tick would be skipped.
            stepRunning.set(false);
            mainHandler.post(() -> floatingWindow.updateDiagnosticStatus(diagnosticStatus));
        }
    }

    /**
     * 开局前: 满手牌且未定地主时评估叫地主; 手牌、底牌、角色齐全时开局.
     */
    private void prepareStep(Bitmap bitmap) throws IOException {
        long now = System.currentTimeMillis();
        // With roundGapTime 5000 and a finish at 10000, frames are ignored until 15000.
        if (now - lastFinishTime < gameConfig.getRoundGapTime()) {
            return;
        }
        String handCards = gameCaptureService.getHandCards(bitmap, isAdmin).getFinalResult().orElse("");
        if (StringUtils.isEmpty(handCards)) {
            diagnosticStatus.fail(DiagnosticStatus.Phase.WAIT_HAND_CARDS, "未识别到手牌");
            return;
        }
        // A manual entry takes the place of recognition until a successful start or endGame clears
        // it.
        String bottomCards = manualBottomCards != null ? manualBottomCards
                : gameCaptureService.getBottomCards(bitmap, isAdmin).getFinalResult().orElse("");
        PlayerRole userRole = confirmedRole != null ? confirmedRole
                : gameCaptureService.getUserRole(bitmap).orElse(null);

        if (userRole == null) {
            // Evaluation runs only for a hand of LANDLORD_UP's size that differs from the last
            // one. evaluatedHandCards is set before the call, so a failed evaluation is not
            // retried for the same hand.
            if (handCards.length() == PlayerRole.LANDLORD_UP.getCardsSize() && !handCards.equals(evaluatedHandCards)) {
                evaluatedHandCards = handCards;
                Response<EvaluateResult> response = game.evaluate(handCards);
                if (!isSuccess(response)) {
                    showServerMessage(response);
                    return;
                }
                mainHandler.post(() -> floatingWindow.updateAfterEvaluate(response.getData()));
            }
            // 底牌已亮出, 地主已定, 却认不出地主标志
            if (bottomCards.length() == 3) {
                // The timer starts at the first such frame; after more than 3000 ms the window is
                // asked to show role selection.
                noRoleSince = noRoleSince == 0 ? now : noRoleSince;
                if (now - noRoleSince > LONG_TIME_NO_ROLE) {
                    diagnosticStatus.setNeedRoleSelection(true);
                }
            }
            diagnosticStatus.success(DiagnosticStatus.Phase.WAIT_ROLE);
            return;
        }
        // Each card is one character, so three characters means all three bottom cards were read.
        if (bottomCards.length() != 3) {
            // The first frame without bottom cards starts the timer; after more than 3000 ms the
            // window offers manual input.
            noBottomCardsSince = noBottomCardsSince == 0 ? now : noBottomCardsSince;
            if (now - noBottomCardsSince > LONG_TIME_NO_BOTTOM_CARDS) {
                diagnosticStatus.setLongTimeNoBottomCards(true);
            }
            diagnosticStatus.fail(DiagnosticStatus.Phase.WAIT_BOTTOM_CARDS, "未识别到底牌");
            return;
        }
        // 地主的手牌要等底牌并入后才齐
        if (handCards.length() != userRole.getCardsSize()) {
            // For example "手牌17张,地主应有20张" while the bottom cards have not yet been merged into the
            // landlord's hand.
            diagnosticStatus.fail(DiagnosticStatus.Phase.WAIT_HAND_CARDS,
                    String.format("手牌%d张,%s应有%d张", handCards.length(), userRole.getDesc(), userRole.getCardsSize()));
            return;
        }
        Response<GameRecordInfo> response = game.start(sessionId, handCards, bottomCards, userRole, Collections.emptyMap());
        if (!isSuccess(response)) {
            showServerMessage(response);
            return;
        }
        // Clears the waiting state only after the server accepted the start; evaluatedHandCards is
        // kept until endGame.
        manualBottomCards = null;
        confirmedRole = null;
        noBottomCardsSince = 0;
        noRoleSince = 0;
        diagnosticStatus.setLongTimeNoBottomCards(false);
        diagnosticStatus.setNeedRoleSelection(false);
        diagnosticStatus.success(DiagnosticStatus.Phase.PLAYING);
        mainHandler.post(() -> floatingWindow.updateAfterStart(response.getData()));
    }

    /**
     * 对局中: 识别当前玩家的出牌, 等待则等, 不要记为空出牌, 出牌交给服务端.
     */
    private void playStep(Bitmap bitmap) throws IOException {
        long sinceLastPlay = System.currentTimeMillis() - game.getLastPlayTime();
        // The game has had no play yet when none of the three roles has any history.
        boolean firstPlay = game.getHistory(PlayerRole.LANDLORD).isEmpty()
                && game.getHistory(PlayerRole.LANDLORD_UP).isEmpty()
                && game.getHistory(PlayerRole.LANDLORD_DOWN).isEmpty();
        // 开局后等底牌动画, 每手之后等界面切到下一位
        if (sinceLastPlay < (firstPlay ? gameConfig.getAnimationWaitTime() : gameConfig.getNextWaitTime())) {
            return;
        }
        // Gets the frame and the number of cards left in hand; it may call finishAction.
        finishWatcher.watch(bitmap, game.getHandCards().length());

        // Read before game.play, so the window labels the move with the player who made it.
        PlayerRole currentPlayer = game.getCurrentPlayer();
        Optional<String> actionCards = gameCaptureService.getActionCards(bitmap, game, isAdmin);
        if (!actionCards.isPresent()) {
            diagnosticStatus.fail(DiagnosticStatus.Phase.PLAYING, String.format("未识别到%s出牌", currentPlayer.getDesc()));
            return;
        }
        if ("wait".equals(actionCards.get())) {
            diagnosticStatus.success(DiagnosticStatus.Phase.PLAYING);
            return;
        }
        // A pass is sent to the server as an empty string.
        String cards = "pass".equals(actionCards.get()) ? "" : actionCards.get();
        Response<GameRecordInfo> response = game.play(cards);
        if (!isSuccess(response)) {
            showServerMessage(response);
            return;
        }
        diagnosticStatus.success(DiagnosticStatus.Phase.PLAYING);
        mainHandler.post(() -> {
            floatingWindow.updatePlay(currentPlayer.getDesc(), cards);
            floatingWindow.updateAfterPlay(game, response.getData());
        });
        // 服务端判定本局结束(如他人出完): 与悬浮窗的结束相同, 下一局才能识别
        if (Boolean.TRUE.equals(response.getData().getGameOver())) {
            // finishGame only queues endGame, which gets the lock after this step releases it.
            finishGame(true);
        }
    }

    private static boolean isSuccess(Response<?> response) {
        // A reply with no data also counts as failure, because every caller uses getData.
        return response != null && response.isSuccess() && response.getData() != null;
    }

    /**
     * 服务端拒绝(如会员过期): 本步停止, 提示显示在悬浮窗.
     */
    private void showServerMessage(Response<?> response) {
        // A null response, for example from a failed call, is shown with a generic message.
        String message = response == null ? "系统异常" : response.getMessage();
        diagnosticStatus.fail(diagnosticStatus.getCurrentPhase(), message);
        mainHandler.post(() -> floatingWindow.updatePlay("提示", message));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (floatingWindow != null) {
            // Passes orientation changes on so the window can reposition itself.
            floatingWindow.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the capture before the window is destroyed, so no posted update depends on a
        // live projection.
        release();
        if (floatingWindow != null) {
            floatingWindow.destroy();
        }
    }

    /**
     * Stops the loop, releases the capture and ends the game.
     */
    private void release() {
        if (scheduler != null) {
            // Stops further ticks; a step already on the pool is not interrupted, and the lock
            // below waits for it to finish.
            scheduler.shutdownNow();
        }
        synchronized (this) {
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
            if (imageReader != null) {
                imageReader.close();
                // Nulled so that getLatestImage returns empty instead of reading from a closed
                // reader.
                imageReader = null;
            }
            if (game != null) {
                // Ends and reports any running game, so a restart or destroy never leaves a game
                // open on the server.
                endGame(true);
            }
        }
    }
}
