/*
 * Backs the main screen with LiveData: shared user, started, clickable and new-version state held
 * in fields, plus request methods that each create a fresh LiveData, return it at once and fill it
 * later from a Retrofit callback. Every request goes through the RemoteDataSource singleton and is
 * enqueued, so callers must observe the returned LiveData rather than read it right away. All
 * request methods except fetchUserInfo turn a transport failure into a ResponseFactory failure
 * with ErrorCode.SYS_ERR. Loading the game configuration goes further: on a background executor it
 * downloads every icon in parallel, waits for all of them, builds a GameConfig for the screen size
 * and posts the result back on the main thread.
 */
package com.pelratro.ddzzs.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelratro.ddzzs.common.util.AppExecutors;
import com.pelratro.ddzzs.common.util.InternetUtil;
import com.pelratro.ddzzs.data.datasource.ErrorCode;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.ResponseFactory;
import com.pelratro.ddzzs.data.datasource.dto.GameConfigInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameSummary;
import com.pelratro.ddzzs.data.datasource.dto.GoodsInfo;
import com.pelratro.ddzzs.data.datasource.dto.IconInfo;
import com.pelratro.ddzzs.data.datasource.dto.MessageInfo;
import com.pelratro.ddzzs.data.datasource.dto.UpdateInfo;
import com.pelratro.ddzzs.data.datasource.dto.UserInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.BaseRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.GetGameConfigRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.GetMessageRequest;
import com.pelratro.ddzzs.data.datasource.service.BasicRpcService;
import com.pelratro.ddzzs.data.datasource.service.GameRpcService;
import com.pelratro.ddzzs.data.datasource.service.UserRpcService;
import com.pelratro.ddzzs.data.datasource.service.VipRpcService;
import com.pelratro.ddzzs.ui.game.GameConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;

public class MainViewModel extends BaseViewModel {
    /**
     * Current user for observers; null means no user is loaded, which is the state after logout or
     * after any failed fetch.
     */
    private final MutableLiveData<UserInfo> userInfo = new MutableLiveData<>();

    private final MutableLiveData<Boolean> startedLiveData;
    private final MutableLiveData<Boolean> clickableLiveData;
    private final MutableLiveData<Boolean> hasNewVersion;

    /**
     * The Boolean state starts as false rather than null, so observers get a definite value as
     * soon as they subscribe.
     */
    public MainViewModel() {
        startedLiveData = new MutableLiveData<>(false);
        clickableLiveData = new MutableLiveData<>(false);
        hasNewVersion = new MutableLiveData<>(false);
    }

    public LiveData<Boolean> getStarted() {
        return startedLiveData;
    }

    public LiveData<Boolean> getClickableLiveData() {
        return clickableLiveData;
    }

    /**
     * Uses setValue, so LiveData requires this to be called from the main thread.
     */
    public void setClickable(boolean clickable) {
        clickableLiveData.setValue(clickable);
    }

    public LiveData<Boolean> getHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion.setValue(hasNewVersion);
    }

    public LiveData<UserInfo> getUserInfo() {
        return userInfo;
    }

    /**
     * Turns loading on, then publishes the body's data on an HTTP success, or null on an HTTP
     * error or transport failure. Loading is turned off in both callbacks, so the indicator is
     * cleared whichever way the call ends.
     */
    public void fetchUserInfo() {
        setLoading(true);

        RemoteDataSource.getInstance()
                .getService(UserRpcService.class).getUserInfo()
                .enqueue(new Callback<Response<UserInfo>>() {
                    @Override
                    public void onResponse(Call<Response<UserInfo>> call, retrofit2.Response<Response<UserInfo>> response) {
                        if (response.isSuccessful()) {
                            userInfo.setValue(response.body().getData());
                        } else {
                            userInfo.setValue(null);
                        }
                        setLoading(false);
                    }

                    @Override
                    public void onFailure(Call<Response<UserInfo>> call, Throwable e) {
                        userInfo.setValue(null);
                        setLoading(false);
                    }
                });
    }

    public void logout() {
        // Only clears the local user; no server call is made here.
        userInfo.setValue(null);
    }

    public void setStarted(boolean started) {
        startedLiveData.setValue(started);
    }

    /**
     * Returns a new LiveData on each call, so separate callers never see each other's results.
     * heightPixels and widthPixels are only passed on to GameConfig.parseBy once the icons are
     * loaded.
     */
    public LiveData<Response<GameConfig>> loadGameConfig(String gameCode, int heightPixels, int widthPixels) {
        MutableLiveData<Response<GameConfig>> gameResponse = new MutableLiveData<>();

        GetGameConfigRequest gameConfigRequest = new GetGameConfigRequest();
        gameConfigRequest.setGameCode(gameCode);

        RemoteDataSource.getInstance().getService(GameRpcService.class)
                .getGameConfig(gameConfigRequest)
                .enqueue(new Callback<Response<GameConfigInfo>>() {
                    @Override
                    public void onResponse(Call<Response<GameConfigInfo>> call, retrofit2.Response<Response<GameConfigInfo>> response) {
                        // Success needs both an HTTP 2xx and a body whose own isSuccess flag is
                        // set; any other outcome publishes a SYS_ERR failure in the else branch.
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            // The rest runs on the network executor because it blocks on downloads
                            // and on latch.await, which must not happen on the callback thread.
                            AppExecutors.getInstance().networkIO().execute(() -> {
                                try {
                                    GameConfigInfo gameConfigInfo = response.body().getData();

                                    // 先收集图片
                                    List<IconInfo> iconInfos = new ArrayList<>();
                                    // 小旗子图片
                                    iconInfos.add(gameConfigInfo.getFlagIcon());
                                    // 地主图标
                                    iconInfos.add(gameConfigInfo.getSelfLandlordIcon());
                                    iconInfos.add(gameConfigInfo.getPlayer1LandlordIcon());
                                    iconInfos.add(gameConfigInfo.getPlayer2LandlordIcon());

                                    // 不要图标
                                    iconInfos.add(gameConfigInfo.getSelfPassIcon());
                                    iconInfos.add(gameConfigInfo.getPlayer1PassIcon());
                                    iconInfos.add(gameConfigInfo.getPlayer2PassIcon());

                                    // 等待图标
                                    iconInfos.addAll(gameConfigInfo.getSelfWaitIcons());
                                    iconInfos.addAll(gameConfigInfo.getPlayer1WaitIcons());
                                    iconInfos.addAll(gameConfigInfo.getPlayer2WaitIcons());

                                    // 手牌组图片
                                    iconInfos.addAll(gameConfigInfo.getHandCardIcons());

                                    // 底牌
                                    if (gameConfigInfo.getBottomCardIcons() != null) {
                                        iconInfos.addAll(gameConfigInfo.getBottomCardIcons());
                                    }

                                    // 并发下载所有图片，等待全部完成
                                    final CountDownLatch latch = new CountDownLatch(iconInfos.size());

                                    // Each download is its own task on the same network executor
                                    // while the outer task waits in await, so the executor needs
                                    // spare threads for these tasks to run.
                                    for (final IconInfo icon : iconInfos) {
                                        AppExecutors.getInstance().networkIO().execute(() -> {
                                            try {
                                                // The bitmap is stored on the IconInfo object that
                                                // gameConfigInfo also holds, so parseBy later finds
                                                // it there.
                                                icon.setBitmap(InternetUtil.getBitmapByUrl(icon.getUrl()));
                                            } catch (Exception e) {
                                                // A failed download is only logged and leaves that
                                                // icon without a bitmap.
                                                e.printStackTrace();
                                            } finally {
                                                // countDown is in finally so the latch still reaches
                                                // zero when a download throws, and await cannot wait
                                                // forever because of one failed icon.
                                                latch.countDown();
                                            }
                                        });
                                    }
                                    // Blocks until every download task has ended, successful or
                                    // not, so parseBy runs only after all fetchable bitmaps are in
                                    // place.
                                    latch.await();

                                    final GameConfig gameConfig = GameConfig.parseBy(gameConfigInfo, heightPixels, widthPixels);

                                    AppExecutors.getInstance().mainThread()
                                            .execute(() -> {
                                                // setValue must run on the main thread, so the
                                                // result goes through the main-thread executor. The
                                                // server's code and message are kept, and only the
                                                // data is replaced by the parsed config.
                                                gameResponse.setValue(new Response<>(
                                                        response.body().getCode(), response.body().getMessage(), gameConfig));
                                            });

                                } catch (InterruptedException e) {
                                    // If the waiting thread is interrupted, a SYS_ERR failure is
                                    // published instead, also on the main thread.
                                    AppExecutors.getInstance().mainThread()
                                            .execute(() -> gameResponse.setValue(ResponseFactory.<GameConfig>fail(ErrorCode.SYS_ERR)));
                                }
                            });

                        } else {
                            gameResponse.setValue(ResponseFactory.<GameConfig>fail(ErrorCode.SYS_ERR));
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<GameConfigInfo>> call, Throwable e) {
                        gameResponse.setValue(ResponseFactory.<GameConfig>fail(ErrorCode.SYS_ERR));
                    }
                });

        return gameResponse;
    }

    /**
     * Passes the server body through unchanged, even when its own success flag is false, because
     * unlike loadGameConfig there is no isSuccess check. Only a missing body, an HTTP error or a
     * transport failure becomes SYS_ERR.
     */
    public LiveData<Response<List<GameSummary>>> loadGameSummaries() {
        MutableLiveData<Response<List<GameSummary>>> gameSummariesResponse = new MutableLiveData<>();

        RemoteDataSource.getInstance()
                .getService(GameRpcService.class)
                .getGameSummaries()
                .enqueue(new Callback<Response<List<GameSummary>>>() {
                    @Override
                    public void onResponse(Call<Response<List<GameSummary>>> call, retrofit2.Response<Response<List<GameSummary>>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            gameSummariesResponse.setValue(response.body());
                        } else {
                            gameSummariesResponse.setValue(ResponseFactory.<List<GameSummary>>fail(ErrorCode.SYS_ERR));
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<List<GameSummary>>> call, Throwable e) {
                        gameSummariesResponse.setValue(ResponseFactory.<List<GameSummary>>fail(ErrorCode.SYS_ERR));
                    }
                });


        return gameSummariesResponse;
    }

    /**
     * Turns loading on while goods are fetched and turns it off in both callbacks.
     */
    public LiveData<Response<List<GoodsInfo>>> fetchGoods() {
        MutableLiveData<Response<List<GoodsInfo>>> goodsResponse = new MutableLiveData<>();
        setLoading(true);

        RemoteDataSource.getInstance()
                .getService(VipRpcService.class).getAllGoods().enqueue(new Callback<Response<List<GoodsInfo>>>() {
            @Override
            public void onResponse(Call<Response<List<GoodsInfo>>> call, retrofit2.Response<Response<List<GoodsInfo>>> response) {
                // Any HTTP response publishes the body as it is. Retrofit keeps non-2xx content in
                // errorBody, so observers get null in that case rather than a failure object.
                goodsResponse.setValue(response.body());

                setLoading(false);
            }

            @Override
            public void onFailure(Call<Response<List<GoodsInfo>>> call, Throwable e) {
                goodsResponse.setValue(ResponseFactory.<List<GoodsInfo>>fail(ErrorCode.SYS_ERR));

                setLoading(false);
            }
        });

        return goodsResponse;
    }

    /**
     * Asks for the message for the LAUNCH scene at the given app version. As in fetchGoods, the
     * raw body is published, so observers may get null on an HTTP error.
     */
    public LiveData<Response<MessageInfo>> getLaunchMessage(long versionCode) {
        MutableLiveData<Response<MessageInfo>> data = new MutableLiveData<>();

        GetMessageRequest getMessageRequest = new GetMessageRequest();
        getMessageRequest.setScene("LAUNCH");
        getMessageRequest.setVersionCode(versionCode);

        RemoteDataSource.getInstance()
                .getService(BasicRpcService.class)
                .getMessage(getMessageRequest)
                .enqueue(new Callback<Response<MessageInfo>>() {
                    @Override
                    public void onResponse(Call<Response<MessageInfo>> call, retrofit2.Response<Response<MessageInfo>> response) {
                        data.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<Response<MessageInfo>> call, Throwable e) {
                        data.setValue(ResponseFactory.<MessageInfo>fail(ErrorCode.SYS_ERR));
                    }
                });

        return data;
    }

    /**
     * Sends only the version code and publishes the raw body, or SYS_ERR on a transport failure.
     * It never changes hasNewVersion; callers set that through setHasNewVersion.
     */
    public LiveData<Response<UpdateInfo>> checkUpdate(long versionCode) {
        MutableLiveData<Response<UpdateInfo>> updateInfoResponse = new MutableLiveData<>();

        BaseRequest baseRequest = new BaseRequest();
        baseRequest.setVersionCode(versionCode);
        RemoteDataSource.getInstance()
                .getService(BasicRpcService.class)
                .checkUpdate(baseRequest)
                .enqueue(new Callback<Response<UpdateInfo>>() {
                    @Override
                    public void onResponse(Call<Response<UpdateInfo>> call, retrofit2.Response<Response<UpdateInfo>> response) {
                        updateInfoResponse.setValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<Response<UpdateInfo>> call, Throwable e) {
                        updateInfoResponse.setValue(ResponseFactory.<UpdateInfo>fail(ErrorCode.SYS_ERR));
                    }
                });

        return updateInfoResponse;
    }

}
