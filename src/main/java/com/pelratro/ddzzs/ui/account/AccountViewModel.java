/*
 * Sends the two payment requests to the server and exposes each result as a fresh LiveData. Each
 * call sets the shared loading flag and enqueues an asynchronous Retrofit call. On completion it
 * stores either the response body or a SYS_ERR failure, then clears loading. Retrofit delivers
 * these callbacks on the main thread on Android, which setValue requires.
 */
package com.pelratro.ddzzs.ui.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelratro.ddzzs.common.util.PayType;
import com.pelratro.ddzzs.data.datasource.ErrorCode;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.ResponseFactory;
import com.pelratro.ddzzs.data.datasource.dto.PayOrderInfo;
import com.pelratro.ddzzs.data.datasource.dto.PrepayInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.BuyRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.PayOrderQueryRequest;
import com.pelratro.ddzzs.data.datasource.service.PayOrderRpcService;
import com.pelratro.ddzzs.data.datasource.service.VipRpcService;
import com.pelratro.ddzzs.ui.viewmodel.BaseViewModel;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Every call returns a new LiveData observed for that one request, and nothing is cached between
 * calls.
 */
public class AccountViewModel extends BaseViewModel {

    /**
     * 支付
     */
    public LiveData<Response<PrepayInfo>> prepay(String goodsCode, PayType payType) {
        final MutableLiveData<Response<PrepayInfo>> prepayResponse = new MutableLiveData<>();
        setLoading(true);
        BuyRequest buyRequest = new BuyRequest();
        buyRequest.setGoodsCode(goodsCode);
        // The server receives the pay type's code, the same code the fragment's blacklist is
        // matched against.
        buyRequest.setPayType(payType.getCode());

        RemoteDataSource.getInstance().getService(VipRpcService.class).buy(buyRequest).enqueue(new Callback<Response<PrepayInfo>>() {
            @Override
            public void onResponse(Call<Response<PrepayInfo>> call, retrofit2.Response<Response<PrepayInfo>> response) {
                prepayResponse.setValue(response.body());
                setLoading(false);
            }

            @Override
            public void onFailure(Call<Response<PrepayInfo>> call, Throwable t) {
                // Network or conversion failures become a failed Response, so observers handle
                // them the same way as a server-side failure.
                prepayResponse.setValue(ResponseFactory.fail(ErrorCode.SYS_ERR));
                setLoading(false);
            }
        });
        return prepayResponse;
    }

    /**
     * 支付订单状态查询
     */
    public LiveData<Response<PayOrderInfo>> queryPayOrder(String payOrderId) {
        final MutableLiveData<Response<PayOrderInfo>> prepayResponse = new MutableLiveData<>();
        setLoading(true);
        PayOrderQueryRequest payOrderQueryRequest = new PayOrderQueryRequest();
        // The id comes from the prepay data, passed along through the Alipay result map or
        // WxPayOrderManager.
        payOrderQueryRequest.setPayOrderId(payOrderId);

        RemoteDataSource.getInstance().getService(PayOrderRpcService.class).queryPayOrder(payOrderQueryRequest).enqueue(new Callback<Response<PayOrderInfo>>() {
            @Override
            public void onResponse(Call<Response<PayOrderInfo>> call, retrofit2.Response<Response<PayOrderInfo>> response) {
                prepayResponse.setValue(response.body());
                setLoading(false);
            }

            @Override
            public void onFailure(Call<Response<PayOrderInfo>> call, Throwable t) {
                prepayResponse.setValue(ResponseFactory.fail(ErrorCode.SYS_ERR));
                setLoading(false);
            }
        });
        return prepayResponse;
    }




}
