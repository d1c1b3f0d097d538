/*
 * Client-side state of one card game round, kept in step with a remote game service through
 * blocking Retrofit calls. start records the deal and makes the landlord the first to act. Each
 * successful play records the cards in the acting role's history, subtracts them from the user's
 * hand or from the pooled cards of the other players, and passes the turn on. isLegalAction,
 * isFreeAction and getPreNoneEmptyCards read those histories to judge a move before it is sent.
 * finish can close the record remotely, and clear resets the round so the object can be reused.
 */
package com.pelratro.ddzzs.ui.game;

import android.util.Log;

import com.pelratro.ddzzs.common.util.CardsUtil;
import com.pelratro.ddzzs.common.util.PlayerRole;
import com.pelratro.ddzzs.data.datasource.ErrorCode;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.ResponseFactory;
import com.pelratro.ddzzs.data.datasource.dto.EvaluateResult;
import com.pelratro.ddzzs.data.datasource.dto.GameRecordInfo;
import com.pelratro.ddzzs.data.datasource.dto.SuggestInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.CloseRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.EvaluateRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.PlayRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.StartRequest;
import com.pelratro.ddzzs.data.datasource.service.GameRpcService;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class Game {

    /**
     * 通用日志标识
     */
    public static final String TAG = "DDZZS_LOG_TAG";

    /**
     * 游戏标识
     */
    private final String gameCode;

    /**
     * 游戏模式
     */
    private final String gameMode;

    /**
     * 已开始标识
     */
    private volatile boolean started;

    /**
     * 游戏记录id
     */
    private String id;

    /**
     * 当前玩家
     */
    private PlayerRole currentPlayer;

    /**
     * 用户角色
     */
    private PlayerRole userRole;

    /**
     * 用户手牌
     */
    private String handCards;

    /**
     * 底牌
     */
    private String bottomCards;

    /**
     * 他人手牌
     */
    private String leftCards;

    /**
     * 角色操作历史
     */
    private final Deque<String>[] roleHistories;

    /**
     * 对局提示信息
     */
    private SuggestInfo suggestInfo;

    /**
     * 上一轮次出牌时间
     */
    private volatile long lastPlayTime;

    /**
     * 游戏远程服务
     */
    private final GameRpcService gameRpcService = RemoteDataSource.getInstance().getService(GameRpcService.class);

    public boolean isStarted() {
        return started;
    }

    public String getId() {
        return id;
    }

    public PlayerRole getCurrentPlayer() {
        return currentPlayer;
    }

    public PlayerRole getUserRole() {
        return userRole;
    }

    public String getHandCards() {
        return handCards;
    }

    public String getBottomCards() {
        return bottomCards;
    }

    public void setBottomCards(String bottomCards) {
        this.bottomCards = bottomCards;
    }

    public String getLeftCards() {
        return leftCards;
    }


    public Deque<String>[] getRoleHistories() {
        return roleHistories;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    /**
     * The three history slots are indexed by a role's position code, so getPositionCode must give
     * 0 to 2; Java forbids generic array creation, hence the raw Deque array.
     */
    public Game(String gameCode, String gameMode) {
        started = false;
        this.gameCode = gameCode;
        this.gameMode = gameMode;
        //noinspection unchecked
        this.roleHistories = new Deque[3];
        for (int i = 0; i < roleHistories.length; ++i) {
            this.roleHistories[i] = new ArrayDeque<>();
        }
    }

    /**
     * 评估手牌
     *
     * @param handCards 手牌
     * @return 评估结果
     * @throws IOException 异常
     */
    public Response<EvaluateResult> evaluate(String handCards) throws IOException {
        // Does not read or change round state; it only sends game code, mode and the given cards.
        EvaluateRequest evaluateRequest = new EvaluateRequest();
        evaluateRequest.setGameCode(this.gameCode);
        evaluateRequest.setGameMode(this.gameMode);
        evaluateRequest.setHandCards(handCards);
        Call<Response<EvaluateResult>> call = this.gameRpcService.evaluate(evaluateRequest);
        retrofit2.Response<Response<EvaluateResult>> response = call.execute();
        // An unsuccessful HTTP status becomes a SYS_ERR failure; otherwise the service's own body
        // is returned, whether or not it reports success.
        if (!response.isSuccessful()) {
            return ResponseFactory.fail(ErrorCode.SYS_ERR);
        } else {
            return response.body();
        }
    }

    /**
     * 开始游戏
     *
     * @param instanceId       会话id
     * @param handCards        手牌
     * @param bottomCards      底牌
     * @param userRole         用户角色
     * @param robotCustomParams 自定义参数
     * @return 游戏记录响应数据
     * @throws IOException 远程调用异常
     */
    public Response<GameRecordInfo> start(String instanceId, String handCards, String bottomCards, PlayerRole userRole,
                                          Map<String, String> robotCustomParams) throws IOException {
        // userRole is stored before the request, so it is set even when the start fails.
        this.userRole = userRole;
        StartRequest startRequest = new StartRequest();
        startRequest.setGameCode(this.gameCode);
        startRequest.setGameMode(this.gameMode);
        startRequest.setSessionId(instanceId);
        startRequest.setHandCards(handCards);
        startRequest.setBottomCards(bottomCards);
        startRequest.setUserRole(userRole.getCode());
        startRequest.setExtra(robotCustomParams);
        Call<Response<GameRecordInfo>> call = this.gameRpcService.start(startRequest);
        retrofit2.Response<Response<GameRecordInfo>> response = call.execute();
        if (!response.isSuccessful()) {
            return ResponseFactory.fail(ErrorCode.SYS_ERR);
        }
        Response<GameRecordInfo> gameRecordInfoResponse = response.body();
        // Round state changes only when the body exists, reports success and carries data;
        // otherwise the body is returned unchanged and started stays false.
        if (gameRecordInfoResponse != null && gameRecordInfoResponse.isSuccess() && gameRecordInfoResponse.getData() != null) {
            GameRecordInfo gameRecordInfo = gameRecordInfoResponse.getData();
            this.started = true;
            // The landlord always acts first, so the first play after start is credited to the
            // landlord whatever userRole is.
            this.currentPlayer = PlayerRole.LANDLORD;
            this.id = gameRecordInfo.getGameRecordId();
            this.handCards = handCards;
            this.bottomCards = bottomCards;
            // leftCards holds the server-supplied cards of both other players together; play
            // subtracts from this pool whenever a non-user role acts.
            this.leftCards = gameRecordInfo.getOtherCards();
            this.suggestInfo = gameRecordInfo.getSuggestInfo();
            this.lastPlayTime = System.currentTimeMillis();
        }
        return gameRecordInfoResponse;
    }

    /**
     * 出牌
     *
     * @param cards 牌
     * @return 游戏记录响应数据
     * @throws IOException 远程调用异常
     */
    public Response<GameRecordInfo> play(String cards) throws IOException {
        PlayRequest playRequest = new PlayRequest();
        playRequest.setGameRecordId(this.id);
        // currentPlayer is set only by a successful start and is null before it and after clear.
        playRequest.setPlayerRole(this.currentPlayer.getCode());
        playRequest.setActionCards(cards);
        playRequest.setSuggestInfo(this.suggestInfo);
        Call<Response<GameRecordInfo>> call = this.gameRpcService.play(playRequest);
        retrofit2.Response<Response<GameRecordInfo>> response = call.execute();
        if (!response.isSuccessful()) {
            return ResponseFactory.fail(ErrorCode.SYS_ERR);
        }
        Response<GameRecordInfo> gameRecordInfoResponse = response.body();
        if (gameRecordInfoResponse != null && gameRecordInfoResponse.isSuccess() && gameRecordInfoResponse.getData() != null) {
            // push adds at the head, so peek elsewhere returns the role's latest move; an empty
            // string records a pass.
            this.roleHistories[this.currentPlayer.getPositionCode()].push(cards);
            if (this.currentPlayer == this.userRole) {
                // Example: user holds "33456" and plays "33", leaving "456"; if another role had
                // played, the cards would come off leftCards instead.
                this.handCards = CardsUtil.getLeft(this.handCards, cards);
            } else {
                this.leftCards = CardsUtil.getLeft(this.leftCards, cards);
            }
            this.suggestInfo = response.body().getData().getSuggestInfo();
            // The turn advances only after a successful play, so a failed call leaves the same
            // role to act again.
            changeNext();
        }
        return response.body();
    }

    /**
     * 切换下一个位置
     */
    private void changeNext() {
        // Follows the role cycle from PlayerRole and stamps the time the new role's turn began.
        this.currentPlayer = this.currentPlayer.getNextPlayerRole();
        this.lastPlayTime = System.currentTimeMillis();
    }

    /**
     * 游戏数据重置
     */
    public void clear() {
        // userRole and lastPlayTime are kept; the next start overwrites both.
        this.id = null;
        this.suggestInfo = null;
        this.currentPlayer = null;
        this.started = false;
        this.handCards = null;
        this.bottomCards = null;
        this.leftCards = null;
        // 清空角色历史操作
        for (Deque<String> roleHistory : this.roleHistories) {
            roleHistory.clear();
        }
    }

    /**
     * 获取角色历史操作
     *
     * @param playerRole 角色信息
     * @return 历史记录
     */
    public Deque<String> getHistory(PlayerRole playerRole) {
        // A null role gets a fresh empty deque not linked to the game, so anything pushed into it
        // is not recorded.
        if (playerRole == null) {
            return new ArrayDeque<>();
        }
        return this.roleHistories[playerRole.getPositionCode()];
    }

    /**
     * 游戏结束
     *
     * @param reportToServer 数据是否上报服务端
     */
    public void finish(boolean reportToServer) {
        // 上报服务端
        if (reportToServer && StringUtils.isNotEmpty(id)) {
            // 远程调用
            new Thread(new CloseRunnable(id, this.gameRpcService)).start();
        }
        // 数据重置
        clear();
    }

    /**
     * Holds its own copy of the record id, which lets finish call clear right after starting the
     * thread without losing the id; the close call's response is not checked and any exception is
     * only logged.
     */
    public static class CloseRunnable implements Runnable {
        // 游戏记录id
        private final String gameRecordId;
        // 远程服务
        private final GameRpcService gameRpcService;

        public CloseRunnable(String gameRecordId, GameRpcService gameRpcService) {
            this.gameRecordId = gameRecordId;
            this.gameRpcService = gameRpcService;
        }

        @Override
        public void run() {
            try {
                CloseRequest closeRequest = new CloseRequest();
                closeRequest.setGameRecordId(gameRecordId);
                gameRpcService.close(closeRequest).execute();
            } catch (Exception e) {
                Log.e(TAG, String.format("close error,%s", e));
            }
        }
    }

    /**
     * 判断操作是否合法
     *
     * @param actionCards 操作牌
     * @return true-合法，false-不合法
     */
    public boolean isLegalAction(String actionCards) {
        // 未开始
        if (!this.started) {
            // Before start there is no hand to check against, so every action is accepted.
            return true;
        }
        // 当前操作玩家
        if (this.currentPlayer == this.userRole) {
            // 当前操作牌不在手牌中
            if (!CardsUtil.contains(this.handCards, actionCards)) {
                return false;
            }
        } else {
            // 当前操作牌不在手牌中
            if (!CardsUtil.contains(this.leftCards, actionCards)) {
                // For other roles the check runs against the pooled leftCards, so a card held by
                // either opponent is accepted.
                return false;
            }
        }
        // 自由出牌
        if (isFreeAction()) {
            // 必须出牌且牌型合法
            return StringUtils.isNotEmpty(actionCards) && CardsUtil.legal(actionCards);
        } else {
            // 不出，或大过上一手非空牌
            return StringUtils.isEmpty(actionCards) || CardsUtil.greater(getPreNoneEmptyCards(), actionCards);
        }
    }

    /**
     * 是否自由操作
     *
     * @return true-是，false-否
     */
    public boolean isFreeAction() {
        // 另外两家均无操作记录-自由出牌
        return (roleHistories[this.currentPlayer.getNextPlayerRole().getPositionCode()].isEmpty() &&
                roleHistories[this.currentPlayer.getNextPlayerRole().getNextPlayerRole().getPositionCode()].isEmpty())
                // 另外两家最近一次均不出-自由出牌
                || (StringUtils.isEmpty(roleHistories[this.currentPlayer.getNextPlayerRole().getPositionCode()].peek()) &&
                StringUtils.isEmpty(roleHistories[this.currentPlayer.getNextPlayerRole().getNextPlayerRole().getPositionCode()].peek()));
    }

    /**
     * 获取上一个非空手牌
     *
     * @return 非空手牌
     */
    private String getPreNoneEmptyCards() {
        // In the three-seat cycle, next-of-next is the seat that acted just before the current
        // one, so its latest move is checked first. Example: A plays "55", B passes, and C now
        // acts; B's head is empty, so A's "55" is returned and C must beat it.
        String preNoneEmptyCards = roleHistories[this.currentPlayer.getNextPlayerRole().getNextPlayerRole().getPositionCode()].peek();
        if (StringUtils.isNotEmpty(preNoneEmptyCards)) {
            return preNoneEmptyCards;
        }
        // isFreeAction uses the same two seats: when both heads are empty or null (peek on an
        // empty deque gives null) the current seat leads. Example: A plays "33", B and C pass, and
        // A leads again with any legal non-empty set. This method is used only when isFreeAction
        // is false, so at least one head is non-empty and the result is not empty.
        return roleHistories[this.currentPlayer.getNextPlayerRole().getPositionCode()].peek();
    }
}
