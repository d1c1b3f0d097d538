/*
 * payResultIntent writes a PayResp into a Bundle and sends it through the SDK's MMessageActV2
 * channel. It then takes back the intent Robolectric recorded as started, and deliver builds
 * WXPayEntryActivity from that intent. The test delivers a cancel and then a generic failure, and
 * after each one checks the toast and that the activity finishes. It ends by checking that
 * WxPayOrderManager's pay flag is still false.
 */
package com.pelratro.ddzzs.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.pelratro.ddzzs.ui.account.WxPayOrderManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's pay result reaches WXPayEntryActivity as WeChat sends it (the SDK's own message channel
 * with the token and checksum extras); the activity tells cancel and failure apart and closes.
 * Success is followed on to the account screen in AccountFragmentTest.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    /** The intent WeChat starts WXPayEntryActivity with, carrying a PayResp with this code. */
    public static Intent payResultIntent(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes errCode and the other response fields under the SDK's own keys, so the
        // activity reads them as it would from WeChat.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // The test fails unless send reports success. The intent is then read back from the
        // application's shadow, which also removes it, so each call returns its own intent.
        assertTrue(MMessageActV2.send(app, args));
        return shadowOf(app).getNextStartedActivity();
    }

    private static WXPayEntryActivity deliver(int errCode) {
        return Robolectric.buildActivity(WXPayEntryActivity.class, payResultIntent(errCode)).setup().get();
    }

    @Test
    public void cancelAndFailureShowTheirMessagesAndLeaveTheOrderUnpaid() {
        // Each call builds a new activity, so the second delivery does not depend on the first,
        // already finished one.
        WXPayEntryActivity activity = deliver(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = deliver(BaseResp.ErrCode.ERR_COMM);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // getValue is unboxed here, so a null flag would end the test with a NullPointerException
        // rather than an assertion failure.
        assertFalse(WxPayOrderManager.getInstance().getPayFlag().getValue());
    }
}
