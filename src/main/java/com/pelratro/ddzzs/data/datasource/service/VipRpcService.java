/*
 * Retrofit declarations of the membership store: getAllGoods lists the goods on offer, and buy
 * turns a BuyRequest into PrepayInfo, both inside the Response envelope.
 */
package com.pelratro.ddzzs.data.datasource.service;

import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.GoodsInfo;
import com.pelratro.ddzzs.data.datasource.dto.PrepayInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.BuyRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface VipRpcService {

    @POST("vip/buy")
    Call<Response<PrepayInfo>> buy(@Body BuyRequest request);

    @POST("vip/getAllGoods")
    Call<Response<List<GoodsInfo>>> getAllGoods();
}
