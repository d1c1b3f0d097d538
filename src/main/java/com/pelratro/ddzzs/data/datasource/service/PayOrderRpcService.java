/*
 * Retrofit declaration of the single payment endpoint, which looks up a pay order from a
 * PayOrderQueryRequest and returns its PayOrderInfo in the envelope.
 */
package com.pelratro.ddzzs.data.datasource.service;

import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.PayOrderInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.PayOrderQueryRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PayOrderRpcService {

    @POST("payOrder/queryPayOrder")
    Call<Response<PayOrderInfo>> queryPayOrder(@Body PayOrderQueryRequest request);
}
