/*
 * Retrofit declarations of the game endpoints: game summaries and config, starting a session,
 * evaluating, starting and playing a game, and closing. start and play both reply with the game
 * record, and every reply arrives in the Response envelope.
 */
package com.pelratro.ddzzs.data.datasource.service;

import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.EvaluateResult;
import com.pelratro.ddzzs.data.datasource.dto.GameConfigInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameRecordInfo;
import com.pelratro.ddzzs.data.datasource.dto.GameSummary;
import com.pelratro.ddzzs.data.datasource.dto.request.CloseRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.EvaluateRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.GetGameConfigRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.PlayRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.SessionStartRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.StartRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GameRpcService {

    /**
     * Takes no arguments, so the request carries only what the client itself adds, such as
     * headers.
     */
    @POST("game/getGameSummaries")
    Call<Response<List<GameSummary>>> getGameSummaries();

    @POST("game/getGameConfig")
    Call<Response<GameConfigInfo>> getGameConfig(@Body GetGameConfigRequest request);

    /** Starts a play session; the data is the session id. */
    @POST("game/startSession")
    Call<Response<String>> startSession(@Body SessionStartRequest request);

    /**
     * Replies with an EvaluateResult built from the EvaluateRequest.
     */
    @POST("game/evaluate")
    Call<Response<EvaluateResult>> evaluate(@Body EvaluateRequest request);

    @POST("game/start")
    Call<Response<GameRecordInfo>> start(@Body StartRequest request);

    @POST("game/play")
    Call<Response<GameRecordInfo>> play(@Body PlayRequest request);

    /**
     * Raw Response type, so the data has no declared type and the reply's code is what can be
     * checked.
     */
    @POST("game/close")
    Call<Response> close(@Body CloseRequest request);
}
