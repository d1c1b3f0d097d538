/*
 * Finds a scale ratio for the current game and screen size and passes it to
 * gameConfig.refreshIcon. calculateOnStart tries a locally stored pretrained ratio first, then
 * asks the remote service asynchronously. calculateOnSchedule takes screenshots and, until a ratio
 * is final, estimates it first from the flag icon and then from hand-card matches.
 * handCardRatioCalculated marks the ratio as final and stops both paths, while ratioSource records
 * which path produced it. The fields are volatile because the remote callback and the scheduled
 * captures may write them from different threads.
 */
package com.pelratro.ddzzs.ui.game;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelratro.ddzzs.common.match.OptimizedTemplateMatcher;
import com.pelratro.ddzzs.common.util.LogUtil;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.request.GetTrainRecordRequest;
import com.pelratro.ddzzs.data.datasource.service.BasicRpcService;
import com.pelratro.ddzzs.ui.game.captureservice.GameCaptureService;
import com.pelratro.ddzzs.ui.util.TrainingHistoryHelper;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;

public class RatioCalculator {

    private static final String TAG = "DDZZS_LOG_TAG";

    private final Context context;

    private final GameCaptureService gameCaptureService;

    private final GameConfig gameConfig;

    private volatile float ratio;

    /**
     * flagRatioCalculated ends the flag stage; flagRatioCalculatedSecond records that one match
     * above the threshold has already been seen.
     */
    private volatile boolean flagRatioCalculated = false;
    private volatile boolean flagRatioCalculatedSecond = false;

    /**
     * Same pair for the hand-card stage; handCardRatioCalculated also marks the ratio as final for
     * every path.
     */
    private volatile boolean handCardRatioCalculated = false;
    private volatile boolean handCardCaptureSecond = false;

    /**
     * 计算源
     */
    private volatile String ratioSource = "NONE";

    public RatioCalculator(Context context, GameCaptureService gameCaptureService, GameConfig gameConfig) {
        this.context = context;
        this.gameCaptureService = gameCaptureService;
        this.gameConfig = gameConfig;
    }

    public boolean isHandCardRatioCalculated() {
        return handCardRatioCalculated;
    }

    public String getRatioSource() {
        return ratioSource;
    }

    /**
     * 游戏开始时计算
     */
    public void calculateOnStart() {
        // 已计算的不再重复计算
        if (handCardRatioCalculated) {
            return;
        }
        // 查看是否已进行预训练
        Optional<Float> trainedGameData = TrainingHistoryHelper.getTrainedGameData(context, this.gameConfig.getBaseSizeAndActualSize(), this.gameConfig.getGameCode());
        // A stored ratio for this game and size is final: it marks the hand-card stage done, so
        // calculateOnSchedule returns at once.
        if (trainedGameData.isPresent()) {
            this.ratio = trainedGameData.get();
            this.gameConfig.refreshIcon(ratio);
            this.handCardRatioCalculated = true;
            this.ratioSource = "PRE_TRAIN";
            LogUtil.d(TAG, String.format("使用预训练缩放比例结果:%s", this.ratio));
            return;
        }
        // 查看远程服务是否已进行预训练
        GetTrainRecordRequest trainRecordRequest = new GetTrainRecordRequest();
        trainRecordRequest.setGameCode(this.gameConfig.getGameCode());
        trainRecordRequest.setScreenSize(this.gameConfig.getBaseSizeAndActualSize().getKey());
        BasicRpcService basicRpcService = RemoteDataSource.getInstance().getService(BasicRpcService.class);
        // enqueue returns immediately, so scheduled captures may keep running their stages; a
        // successful answer then overwrites their ratio and stops them.
        basicRpcService.getRemoteRatio(trainRecordRequest).enqueue(new Callback<Response<Float>>() {
            @Override
            public void onResponse(Call<Response<Float>> call, retrofit2.Response<Response<Float>> response) {
                // A failed status, missing body, unsuccessful result or null value leaves all
                // state unchanged, and onFailure only logs, so detection from screenshots goes on.
                if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess() || response.body().getData() == null) {
                    return;
                }
                ratio = response.body().getData();
                gameConfig.refreshIcon(ratio);
                handCardRatioCalculated = true;
                ratioSource = "REMOTE";
                LogUtil.d(TAG, String.format("使用远程缩放比例结果:%s", ratio));
            }

            @Override
            public void onFailure(Call<Response<Float>> call, Throwable t) {
                LogUtil.e(TAG, t.toString());
            }
        });
    }

    /**
     * 定时计算
     *
     * @param bitmap 屏幕截图
     */
    public void calculateOnSchedule(Bitmap bitmap) {
        // 已计算的不再重复计算
        if (handCardRatioCalculated) {
            return;
        }
        // Stage one runs until a flag match is accepted; after that every call goes to the
        // hand-card stage.
        if (!flagRatioCalculated) {
            // 标志识别
            OptimizedTemplateMatcher.MatchResult matchResult = this.gameCaptureService.calculateRatioByFlag(bitmap);
            // 标志图片的识别阈值作为判定标准
            if (matchResult.getBestVal() > this.gameConfig.getFlagIcon().getThreshold()) {
                // 首次识别到时跳过，再次识别到才计算
                if (!flagRatioCalculatedSecond) {
                    // This flag is never reset on a miss, so the two accepted matches need not
                    // come from consecutive captures.
                    flagRatioCalculatedSecond = true;
                    return;
                }
                // The flag ratio is provisional: handCardRatioCalculated stays false, so later
                // captures still refine it from hand cards.
                this.ratio = (float) matchResult.getBestScale();
                this.gameConfig.refreshIcon(this.ratio);
                this.flagRatioCalculated = true;
                this.ratioSource = "FLAG_CAL";
                LogUtil.d(TAG, String.format("标志图像缩放比例计算结果:%s", this.ratio));
            }
        } else {
            // 手牌识别
            String handCard = gameCaptureService.getHandCards(bitmap, false).getFinalResult().orElse("");
            // Only a full 17-card read is accepted, and again the first one is skipped.
            if (StringUtils.isNotEmpty(handCard) && handCard.length() == 17) {
                // 首次识别到时跳过，再次识别到才计算
                if (!handCardCaptureSecond) {
                    handCardCaptureSecond = true;
                    return;
                }
                int distinctCount = 0;
                float allRatioSum = 0;
                char currentCard = 0;
                // Runs of equal characters are counted. With grouped cards such as
                // "3334455667789TJQK", the loop samples 3, 4, 5 and 6 and stops after four
                // distinct cards.
                for (int i = 0; i < 17 && distinctCount != 4; ++i) {
                    if (handCard.charAt(i) != currentCard) {
                        currentCard = handCard.charAt(i);
                        allRatioSum += (float) gameCaptureService.calculateRatioByHandCard(bitmap, currentCard).getBestScale();
                        distinctCount++;
                    }
                }
                // The ratio is the mean of the sampled best scales; for example 0.9, 1.0, 1.1 and
                // 1.0 give 1.0.
                this.ratio = allRatioSum / distinctCount;
                this.gameConfig.refreshIcon(this.ratio);
                this.handCardRatioCalculated = true;
                this.ratioSource = "CARD_CAL";
                LogUtil.d(TAG, String.format("使用手牌计算缩放比例结果:%s", this.ratio));
            }
        }
    }
}
