/*
 * Retrofit declaration of the SMS endpoint; the data in the reply is a plain string.
 */
package com.pelratro.ddzzs.data.datasource.service;

import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.request.SendSmsRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SmsRpcService {

    @POST("sms/sendSMS")
    Call<Response<String>> sendSMS(@Body SendSmsRequest request);
}
