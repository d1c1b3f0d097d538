/*
 * Shows the signed-in user's account and membership state and drives buying a membership from a
 * grid of goods. Selecting a goods item enables the buy button. The button opens a dialog to pick
 * a pay type, asks the server for prepay data, then hands that data to the Alipay or WeChat SDK on
 * a worker thread. Alipay results return through mHandler on the main looper, and WeChat success
 * arrives through the WxPayOrderManager flag. Both paths end in syncPayResult, which queries the
 * order and refreshes user info. Remote config in DdzzsApplication.configMap decides which pay
 * types appear, whether buying is enabled and whether a notice shows.
 */
package com.pelratro.ddzzs.ui.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.pelratro.ddzzs.DdzzsApplication;
import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.util.AppUtil;
import com.pelratro.ddzzs.common.util.PayType;
import com.pelratro.ddzzs.common.util.SystemUtil;
import com.pelratro.ddzzs.data.datasource.dto.GoodsInfo;
import com.pelratro.ddzzs.data.datasource.dto.PrepayInfo;
import com.pelratro.ddzzs.data.datasource.dto.VipInfo;
import com.pelratro.ddzzs.databinding.FragmentAccountBinding;
import com.pelratro.ddzzs.ui.activity.MainActivity;
import com.pelratro.ddzzs.ui.activity.WebActivity;
import com.pelratro.ddzzs.ui.settings.SettingsViewModel;
import com.pelratro.ddzzs.ui.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class AccountFragment extends Fragment {

    /**
     * Message codes for mHandler. The Alipay worker thread posts ALI_SDK_PAY_FLAG with its result
     * map, and the WeChat worker posts WECHAT_PAY_ERR when the request could not be sent.
     */
    private static final int ALI_SDK_PAY_FLAG = 21;
    private static final int WECHAT_PAY_ERR = 22;
    /**
     * Valid only between onCreateView and onDestroyView. It is cleared when the view goes away
     * because the fragment can outlive its view.
     */
    private FragmentAccountBinding binding;
    /**
     * Activity-scoped, so the user info here is shared with the host activity and other fragments.
     * accountViewModel is scoped to this fragment alone.
     */
    MainViewModel mainViewModel;
    AccountViewModel accountViewModel;
    SettingsViewModel settingsViewModel;
    private GoodsAdapter goodsAdapter;

    private final Gson gson = new Gson();

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        mainViewModel = viewModelProvider.get(MainViewModel.class);
        accountViewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        binding = FragmentAccountBinding.inflate(inflater, container, false);
        settingsViewModel = new ViewModelProvider(requireActivity()).get(SettingsViewModel.class);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and its selection belong to MainActivity, so the chosen goods survive this
        // view being recreated. The cast requires the host to be MainActivity.
        goodsAdapter = ((MainActivity)getActivity()).getGoodsAdapter();

        this.binding.goodsGv.setAdapter(goodsAdapter);
        // Sets the button state for whatever was already selected before this view existed.
        updateBuyButton(goodsAdapter.getSelectedGoods());
        this.binding.goodsGv.setOnItemClickListener((parent, view1, position, id) -> {
            // Tapping the selected item again sets the selection to -1, so getSelectedGoods
            // returns null and the button is disabled. Tapping any other item moves the selection
            // there.
            goodsAdapter.setSelected(goodsAdapter.getSelected()==position ? -1 : position);
            updateBuyButton(goodsAdapter.getSelectedGoods());
            goodsAdapter.notifyDataSetChanged();

        });
        this.binding.buyBtn.setOnClickListener((v) -> {
            GoodsInfo selectedGoods = goodsAdapter.getSelectedGoods();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            View titleView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pay_dialog_title, null);
            TextView titleTv = titleView.findViewById(R.id.titleTv);
            titleTv.setText(String.format("支付%s元购买会员%s", selectedGoods.getPrice(), selectedGoods.getName()));
            // The custom title view does not follow the dialog theme, so its text color is set
            // explicitly for dark and light mode.
            if (SystemUtil.isDarkMode(requireContext())) {
                titleTv.setTextColor(requireContext().getColor(R.color.white));
            } else {
                titleTv.setTextColor(requireContext().getColor(R.color.black));
            }

            TextView licenseTv = titleView.findViewById(R.id.licenseTv);
            // Fetches the remote statics for the current app version and opens the vipLicenseUrl
            // entry in WebActivity, falling back to a fixed policy page when that key is missing.
            // A failed response only shows its message.
            licenseTv.setOnClickListener(tv -> {
                this.settingsViewModel.getStatics(AppUtil.getAppVersionCode(requireContext()))
                        .observe(getViewLifecycleOwner(), infoResponse -> {
                            if (infoResponse.isSuccess()) {
                                String url = infoResponse.getData().getOrDefault("vipLicenseUrl", "https://www.sample-app.example/privacy_policy.html");
                                Intent intent = new Intent();
                                intent.putExtra("url", url);
                                intent.setClass(requireContext(), WebActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getContext(), infoResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            });

            builder.setCustomTitle(titleView);

            // Pay types removed by the remote blacklist are never offered, and with none left the
            // dialog is not shown at all.
            PayType[] supportTypes = getSupportPayTypes();
            if (supportTypes.length == 0) {
                Toast.makeText(getContext(), "无可用支付方式", Toast.LENGTH_SHORT).show();
                return;
            }
            // A one-element array lets the choice lambda write to it. It starts at 0 to match the
            // item checked by default, so pressing pay without touching the list uses the first
            // pay type.
            int[] selectedIndex = {0};
            builder.setSingleChoiceItems(Arrays.stream(supportTypes).map(PayType::getDesc).toArray(String[]::new),
                    0,
                    (dialog, which) -> {
                        selectedIndex[0] = which;
                    });
            builder.setCancelable(true);
            builder.setNegativeButton("取消", (dialog, which) -> {

            });
            builder.setPositiveButton("去支付", (dialog, which) -> {
                // supportTypes has the same order as the choice labels built from it, so the
                // stored index maps straight back to a PayType.
                PayType payType = supportTypes[selectedIndex[0]];

                // Each press sends a new prepay request with its own observer. On success the
                // returned PrepayInfo goes to callCashier for the chosen pay type.
                this.accountViewModel.prepay(selectedGoods.getCode(), payType)
                        .observe(getViewLifecycleOwner(), prepayResp -> {
                            if (prepayResp.isSuccess()) {
                                callCashier(payType, prepayResp.getData());
                            } else {
                                Toast.makeText(getContext(), prepayResp.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        });
            });
            builder.show();
        });

        // Members see the due time, plus the expired marker when the membership has lapsed;
        // INVISIBLE keeps that marker's space in the layout. Non-members see their remaining count
        // instead.
        mainViewModel.getUserInfo().observe(getViewLifecycleOwner(), userInfo -> {
            if (userInfo == null) return;
            this.binding.accountTv.setText(userInfo.getPhone());
            VipInfo vipInfo = userInfo.getVipInfo();
            if (vipInfo.getIsVip()) {
                this.binding.vipTv.setText("是");
                this.binding.dueTimeLayout.setVisibility(View.VISIBLE);
                this.binding.leftCountLayout.setVisibility(View.GONE);
                this.binding.dueTimeTv.setText(vipInfo.getDueTime());
                this.binding.expireTv.setVisibility(vipInfo.getExpired() ? View.VISIBLE : View.INVISIBLE);
            } else {
                this.binding.vipTv.setText("否");
                this.binding.dueTimeLayout.setVisibility(View.GONE);
                this.binding.leftCountLayout.setVisibility(View.VISIBLE);
                this.binding.leftCountTv.setText(String.valueOf(vipInfo.getLeftCount()));
            }
        });
        // Observation is set up before the fetch so the result lands in the views. Tapping the VIP
        // field repeats the fetch.
        mainViewModel.fetchUserInfo();
        this.binding.vipTv.setOnClickListener(v -> {
            mainViewModel.fetchUserInfo();
            Toast.makeText(getContext(), "刷新成功", Toast.LENGTH_SHORT).show();
        });
        // The notice text comes from remote config, and the view is hidden when the key is absent.
        Optional<String> vipNotice = getVipNotice();
        if(vipNotice.isPresent()) {
            this.binding.vipNoticeTv.setVisibility(View.VISIBLE);
            this.binding.vipNoticeTv.setText(vipNotice.get());
        } else {
            this.binding.vipNoticeTv.setVisibility(View.GONE);
        }

        // The singleton outlives this view, so its flag is observed with the view lifecycle. When
        // the flag turns true, the stored order id is synced and clear() sets the flag back to
        // false, which this observer then ignores.
        WxPayOrderManager.getInstance().getPayFlag().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean paySucc) {
                if(paySucc) {
                    String orderId = WxPayOrderManager.getInstance().getOrderId();
                    syncPayResult(orderId);
                    WxPayOrderManager.getInstance().clear();
                }
            }
        });
    }

    /**
     * The config value is a comma-separated list of pay type codes to exclude, matched exactly
     * without trimming. For example, "a,b" drops the types whose code is a or b and keeps the rest
     * in enum order. An empty or missing value keeps every type.
     */
    private PayType[] getSupportPayTypes() {
        String vipSupportTypes = DdzzsApplication.configMap.getOrDefault("payTypeBlackList", "");
        if(StringUtils.isEmpty(vipSupportTypes)) return PayType.values();
        List<String> types = Arrays.asList(vipSupportTypes.split(","));
        List<PayType> supportTypes = new ArrayList<>();
        for (PayType type : PayType.values()) {
            if(!types.contains(type.getCode())) supportTypes.add(type);
        }
        return supportTypes.toArray(new PayType[0]);
    }

    /**
     * For WeChat, the order id is stored in the singleton so the flag observer can sync it once
     * payment completes. Any other pay type does nothing here.
     */
    private void callCashier(PayType payType, PrepayInfo prepayInfo) {
        if (payType == PayType.ALI_PAY) {
            Thread payThread = getAliPayThread(prepayInfo);
            payThread.start();
        } else if (payType == PayType.WECHAT_PAY) {
            Thread payThread = getWxPayThread(prepayInfo);
            payThread.start();
            WxPayOrderManager.getInstance().setOrderId(prepayInfo.getPayOrderId());
        }
    }

    /**
     * payV2 blocks until the Alipay flow finishes, so it runs on a new thread. The pay order id is
     * added to the result map so the handler can query that order, and the map reaches the main
     * thread through mHandler.
     */
    private Thread getAliPayThread(PrepayInfo prepayInfo) {
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(requireActivity());
            Map<String, String> result = alipay.payV2(prepayInfo.getPrepayId(), true);
            result.put("payOrderId", prepayInfo.getPayOrderId());

            Message msg = new Message();
            msg.what = ALI_SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        return new Thread(payRunnable);
    }

    /**
     * Every PayReq field except prepayId is read from the prepay extras, and a missing key leaves
     * that field null. A false from sendReq posts WECHAT_PAY_ERR. Success is reported later
     * through WxPayOrderManager.
     */
    private Thread getWxPayThread(PrepayInfo prepayInfo) {
        Runnable payRunnable = () -> {
            PayReq req = new PayReq();
            req.appId = prepayInfo.getExtra().get("appId");
            req.partnerId = prepayInfo.getExtra().get("merchantId");

            req.prepayId = prepayInfo.getPrepayId();
            req.packageValue = prepayInfo.getExtra().get("packageValue");

            req.nonceStr = prepayInfo.getExtra().get("nonceStr");
            req.timeStamp = prepayInfo.getExtra().get("timeStamp");
            req.sign = prepayInfo.getExtra().get("sign");

            boolean payRc = DdzzsApplication.wxApi.sendReq(req);
            if (!payRc) {
                mHandler.sendEmptyMessage(WECHAT_PAY_ERR);
            }
            Log.i("DDZZS_LOG_TAG", "after wechat pay sendReq");
        };
        return new Thread(payRunnable);
    }

    /**
     * The server's order status picks the message: PAYED means the membership was renewed, and any
     * other status means payment is still processing. User info is fetched again in every branch
     * so the membership fields update.
     */
    private void syncPayResult(String payOrderId) {
        this.accountViewModel.queryPayOrder(payOrderId).observe(getViewLifecycleOwner(), response -> {
            if (response.isSuccess()) {
                if("PAYED".equals(response.getData().getStatus())){
                    Toast.makeText(getContext(), "支付成功，会员已续期", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "支付中，请稍后刷新会员信息", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), "支付结果同步异常，请稍后刷新会员信息", Toast.LENGTH_LONG).show();
            }
            this.mainViewModel.fetchUserInfo();
        });
    }

    /**
     * Bound to the main looper, so Toasts and LiveData observation triggered by worker-thread
     * results run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_SDK_PAY_FLAG:
                    // Only the Alipay runnable posts this code, so obj is the result map with
                    // payOrderId added.
                    Map<String, String> payResultMap = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(payResultMap);
                    // resultStatus 为9000则代表支付成功，再向服务端同步订单状态
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        syncPayResult(payResult.getPayOrderId());
                    } else {
                        // Any status other than the success code shows the SDK's memo text.
                        Toast.makeText(requireContext(), payResult.getMemo(),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WECHAT_PAY_ERR:
                    Toast.makeText(requireContext(), "发起微信支付失败",
                            Toast.LENGTH_SHORT).show();

                default:
                    break;
            }
        }
    };

    /**
     * With a selection, the button is enabled for the configured admin user, or for everyone when
     * vipIgnore is not true. When vipIgnore is true, only the admin can buy.
     */
    private void updateBuyButton(GoodsInfo goodsInfo) {
        if(goodsInfo == null) {
            this.binding.buyBtn.setEnabled(false);
            this.binding.buyBtn.setText("选中购买");
        } else {
            this.binding.buyBtn.setEnabled(isAdmin() || !vipIgnore());
            this.binding.buyBtn.setText(String.format("立即购买%s", goodsInfo.getName()));
        }
    }

    /**
     * Returns false when no admin id is configured or user info has not loaded yet. Otherwise it
     * compares the configured id with the current user's id.
     */
    private boolean isAdmin() {
        String adminUserId = DdzzsApplication.configMap.get("admin");
        if(StringUtils.isEmpty(adminUserId)) return false;
        if(mainViewModel.getUserInfo().getValue() == null) return false;
        return adminUserId.equals(mainViewModel.getUserInfo().getValue().getUserId());
    }

    private boolean vipIgnore() {
        // Only "true", in any letter case, counts; parseBoolean returns false for anything else,
        // including the default used when the key is missing.
        return Boolean.parseBoolean(DdzzsApplication.configMap.getOrDefault("vipIgnore","false"));
    }
    private Optional<String> getVipNotice() {
        return Optional.ofNullable(DdzzsApplication.configMap.get("vipNotice"));
    }
}
