/*
 * Shares one WeChat pay order between the fragment and whoever reports its completion. The
 * fragment stores the order id right after launching WeChat pay, and a call to setPayed(true)
 * notifies the fragment's flag observer. clear() resets both values so the next order starts
 * fresh. setPayed and clear use setValue, so they must run on the main thread.
 */
package com.pelratro.ddzzs.ui.account;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

// 单例，保存待同步的微信支付订单号及支付完成标志。
public class WxPayOrderManager {

    private String orderId;
    private MutableLiveData<Boolean> payFlag;
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    /**
     * Created once when the class loads.
     */
    private static final WxPayOrderManager instance = new WxPayOrderManager();

    private WxPayOrderManager() {
        this.payFlag = new MutableLiveData<>(false);
    }

    public static WxPayOrderManager getInstance() {
        return instance;
    }

    public LiveData<Boolean> getPayFlag() {
        return payFlag;
    }

    public void setPayed(Boolean flag) {
        this.payFlag.setValue(flag);
    }
    public void clear() {
        this.orderId = null;
        this.payFlag.setValue(false);
    }
 }
