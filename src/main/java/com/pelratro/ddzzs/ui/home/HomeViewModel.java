/*
 * Sends a session-start request carrying the game code and device info, and gives the caller a
 * LiveData that receives exactly one reply, either the server's or a SYS_ERR failure.
 */
package com.pelratro.ddzzs.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelratro.ddzzs.data.datasource.ErrorCode;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.ResponseFactory;
import com.pelratro.ddzzs.data.datasource.dto.request.SessionStartRequest;
import com.pelratro.ddzzs.data.datasource.service.GameRpcService;
import com.pelratro.ddzzs.ui.viewmodel.BaseViewModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class HomeViewModel extends BaseViewModel {

    /**
     * 开始会话. The data of a successful reply is the session id; the server refuses (e.g. NOT_VIP)
     * with its own code and message, which are passed on.
     */
    public LiveData<Response<String>> startSession(String gameCode, Map<String, String> deviceInfo) {
        // A new LiveData for each call, so an observer sees only the reply to its own request.
        MutableLiveData<Response<String>> sessionResponse = new MutableLiveData<>();

        SessionStartRequest request = new SessionStartRequest();
        request.setGameCode(gameCode);
        request.setDeviceInfo(deviceInfo);

        RemoteDataSource.getInstance()
                .getService(GameRpcService.class)
                .startSession(request)
                .enqueue(new Callback<Response<String>>() {
                    @Override
                    public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                        // A parsed body is passed through as it is, including a server refusal
                        // with its own code.
                        if (response.isSuccessful() && response.body() != null) {
                            sessionResponse.setValue(response.body());
                        } else {
                            // An HTTP error or an empty body becomes SYS_ERR.
                            sessionResponse.setValue(ResponseFactory.<String>fail(ErrorCode.SYS_ERR));
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<String>> call, Throwable e) {
                        // A network or parse failure also becomes SYS_ERR, and the throwable is
                        // dropped.
                        sessionResponse.setValue(ResponseFactory.<String>fail(ErrorCode.SYS_ERR));
                    }
                });

        return sessionResponse;
    }
}
