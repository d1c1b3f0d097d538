/*
 * Retrofit declarations of the user endpoints. login replies with a LoginResult; register and
 * resetPsw share one request type and both reply with the user. getUserInfo and delete take no
 * arguments, so their request carries only what the client adds, such as the token header.
 */
package com.pelratro.ddzzs.data.datasource.service;

import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.LoginResult;
import com.pelratro.ddzzs.data.datasource.dto.UserInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.LoginRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.RegisterRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserRpcService {

    @POST("user/login")
    Call<Response<LoginResult>> login(@Body LoginRequest request);

    @POST("user/register")
    Call<Response<UserInfo>> register(@Body RegisterRequest request);

    @POST("user/resetPsw")
    Call<Response<UserInfo>> resetPsw(@Body RegisterRequest request);

    @POST("user/getUserInfo")
    Call<Response<UserInfo>> getUserInfo();

    @POST("user/delete")
    Call<Response> delete();
}
