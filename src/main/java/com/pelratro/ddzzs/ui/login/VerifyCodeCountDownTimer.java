/*
 * Counts down the wait before another verification code can be requested. On each tick it writes a
 * disabled VerifyCodeButtonState with the seconds left into the LiveData it was given, and at the
 * end it writes an enabled one.
 */
package com.pelratro.ddzzs.ui.login;

import android.os.CountDownTimer;

import androidx.lifecycle.MutableLiveData;

import com.pelratro.ddzzs.ui.login.formstate.VerifyCodeButtonState;

/**
 * 验证码获取计时器
 */
public class VerifyCodeCountDownTimer extends CountDownTimer {

    private final MutableLiveData<VerifyCodeButtonState> verifyCodeButtonStateMutableLiveData;

    /**
     * Volatile, so a read from another thread sees the latest write. It is true from the first
     * tick until onFinish.
     */
    private volatile boolean isCounting;



    public VerifyCodeCountDownTimer(MutableLiveData<VerifyCodeButtonState> verifyCodeButtonStateMutableLiveData, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.verifyCodeButtonStateMutableLiveData = verifyCodeButtonStateMutableLiveData;
        this.isCounting = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        isCounting = true;
        verifyCodeButtonStateMutableLiveData.setValue(VerifyCodeButtonState.builder()
                .enabled(false)
                .text(String.format("剩余%s秒", millisUntilFinished / 1000))
                .build());
    }

    @Override
    public void onFinish() {
        verifyCodeButtonStateMutableLiveData.setValue(VerifyCodeButtonState.builder()
                .enabled(true)
                .text("重新获取")
                .build());
        // Cleared only after the final enabled state has been posted.
        isCounting = false;
    }

    public boolean isCounting() {
        return isCounting;
    }
}
