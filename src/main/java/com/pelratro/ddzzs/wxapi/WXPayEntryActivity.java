/*
 * Receives the WeChat Pay result. On creation it hands its launching intent to the shared API
 * object, which calls back onResp, and the activity finishes once the response is handled. A
 * successful pay response marks the order as paid in WxPayOrderManager. Cancel and other errors
 * only show a toast, and other errors are also logged with their code.
 */
package com.pelratro.ddzzs.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.pelratro.ddzzs.DdzzsApplication;
import com.pelratro.ddzzs.ui.account.WxPayOrderManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 返回的结果在这里
        DdzzsApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        handlePayResponse(resp);

        // finish runs after every response, so the activity closes once the result is handled.
        finish();
    }

    private void handlePayResponse(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The paid flag is set only for a pay command that is a PayResp, so success codes
                // from other request types are ignored.
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp instanceof PayResp) {
                    WxPayOrderManager.getInstance().setPayed(true);
                }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
                break;
            default:
                Log.e("DDZZS_LOG_TAG", "支付失败，错误码：" + resp.errCode);

                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
