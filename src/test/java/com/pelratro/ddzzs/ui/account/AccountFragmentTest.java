/*
 * Drives MainActivity's account tab against the stub server, logged in as a fresh user for each
 * test. Setup clears the shared statics (configMap and the WxPayOrderManager singleton), stores
 * the new token, and waits until config, goods and membership have loaded. The helpers pick goods
 * in the grid, tap buy, and choose a pay type in the dialog, and some tests then change the user
 * on the server to check the screen reloads it. WeChat results are fed in by starting
 * WXPayEntryActivity with a built pay-result intent.
 */
package com.pelratro.ddzzs.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelratro.ddzzs.DdzzsApplication;
import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.TestSupport;
import com.pelratro.ddzzs.data.datasource.dto.GoodsInfo;
import com.pelratro.ddzzs.stub.StubServer;
import com.pelratro.ddzzs.ui.activity.MainActivity;
import com.pelratro.ddzzs.ui.activity.WebActivity;
import com.pelratro.ddzzs.wxapi.WXPayEntryActivity;
import com.pelratro.ddzzs.wxapi.WXPayEntryActivityTest;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The account tab of MainActivity, logged in as a fresh user of the stub server: membership shown
 * and reloaded, goods picked, the pay dialog, both pay types, and WeChat's result synced.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    private TestSupport.Account account;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    @Before
    public void openAccountTab() {
        // configMap is static and outlives each test, so entries such as vipIgnore or
        // payTypeBlackList put by one test would otherwise leak into the next.
        DdzzsApplication.configMap = new LinkedHashMap<>();
        WxPayOrderManager.getInstance().clear();
        account = TestSupport.registerAndLogin();
        // Storing the token before the activity is built makes MainActivity start logged in as
        // this user, not on the login screen.
        TestSupport.storeToken(account.token);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Both the vipNotice config entry and the goods list must be loaded before the tab is
        // used, since tests read the notice and pick goods.
        TestSupport.waitUntil(() -> DdzzsApplication.configMap.containsKey("vipNotice")
                && activity.getGoodsAdapter().getCount() > 0, 10000);
        activity.findViewById(R.id.account_fragment).performClick();
        // A non-empty member field means the account's membership has been fetched.
        TestSupport.waitUntil(() -> text(R.id.vip_tv).length() > 0, 10000);
    }

    /** An earlier test's screen would still observe WxPayOrderManager, which outlives it. */
    @After
    public void closeMainActivity() {
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        TextView tv = activity.findViewById(id);
        // A missing view reads as empty text, so waitUntil conditions can poll safely before the
        // view exists.
        return tv == null ? "" : tv.getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Button buyBtn() {
        return activity.findViewById(R.id.buy_btn);
    }

    private GoodsInfo pick(int position) {
        GridView grid = activity.findViewById(R.id.goods_gv);
        // Builds a fresh item view from the adapter and clicks it, with the position doubling as
        // the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return (GoodsInfo) grid.getAdapter().getItem(position);
    }

    private int background(int position) {
        GridView grid = activity.findViewById(R.id.goods_gv);
        // A new view is built from the adapter, so its background shows the current selection
        // state as a drawable resource id.
        return shadowOf(grid.getAdapter().getView(position, null, grid).getBackground()).getCreatedFromResId();
    }

    /** Taps buy and returns the pay dialog, or null when none was shown. */
    private AlertDialog tapBuy() {
        // Comparing dialog counts before and after the tap tells a new dialog from one an earlier
        // step left behind.
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(buyBtn().isEnabled());
        buyBtn().performClick();
        return ShadowDialog.getShownDialogs().size() == shown ? null
                : (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> payTypes(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** Picks the first goods unless one is picked, pays with the pay type at this place. */
    private void pay(int payTypeIndex) {
        // Picking toggles the selection, so goods are picked only when buy is disabled. Picking
        // while something is selected would clear it.
        if (!buyBtn().isEnabled()) {
            pick(0);
        }
        AlertDialog dialog = tapBuy();
        ListView list = dialog.getListView();
        // Choosing a pay type only selects the row. The positive button starts the payment.
        list.performItemClick(list.getAdapter().getView(payTypeIndex, null, list), payTypeIndex, payTypeIndex);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void waitForToast(String text) {
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Pays with WeChat, which fails without the WeChat app, and returns the order it created. */
    private String payWithWeChat() {
        // Resetting toasts stops a matching toast from an earlier payment in the same test from
        // ending the wait early.
        ShadowToast.reset();
        pay(0);
        waitForToast("发起微信支付失败");
        // The WeChat attempt leaves its order id in the WxPayOrderManager singleton, which is
        // where it is read from.
        return WxPayOrderManager.getInstance().getOrderId();
    }

    @Test
    public void showsAccountAndReloadsMembershipOnTap() {
        // A fresh user is not a member, so the remaining-count row shows, the due-time row is
        // hidden, and the notice text comes from configMap.
        assertEquals(account.phone, text(R.id.account_tv));
        assertEquals("否", text(R.id.vip_tv));
        assertEquals(View.VISIBLE, visibility(R.id.left_count_layout));
        assertEquals(View.GONE, visibility(R.id.due_time_layout));
        assertFalse(text(R.id.left_count_tv).isEmpty());
        assertEquals(View.VISIBLE, visibility(R.id.vip_notice_tv));
        assertEquals(DdzzsApplication.configMap.get("vipNotice"), text(R.id.vip_notice_tv));

        TestSupport.makeMember(account.token);
        activity.findViewById(R.id.vip_tv).performClick();
        // The refresh toast is asserted straight after the click, before the reload finishes, so
        // it must be shown as the tap is handled.
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        TestSupport.waitUntil(() -> "是".equals(text(R.id.vip_tv)), 10000);
        assertEquals(View.VISIBLE, visibility(R.id.due_time_layout));
        assertEquals(View.GONE, visibility(R.id.left_count_layout));
        assertFalse(text(R.id.due_time_tv).isEmpty());
        assertEquals(View.INVISIBLE, visibility(R.id.expire_tv));

        // A due time one second in the past shows the expired mark while the member field still
        // reads "是".
        StubServer.get().setDueTime(account.phone, System.currentTimeMillis() - 1000);
        activity.findViewById(R.id.vip_tv).performClick();
        TestSupport.waitUntil(() -> visibility(R.id.expire_tv) == View.VISIBLE, 10000);
        assertEquals("是", text(R.id.vip_tv));
    }

    @Test
    public void aRefreshAfterTheSessionEndedOpensLoginAndTheNextUserIsShown() {
        // The server does not know this token, so the refresh must fall back to starting a login
        // activity for result.
        DdzzsApplication.TOKEN = "ended-elsewhere";
        activity.findViewById(R.id.vip_tv).performClick();
        ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        // The one-element array carries the captured intent out of the lambda.
        TestSupport.waitUntil(() -> (login[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 10000);
        assertEquals(account.phone, text(R.id.account_tv));

        TestSupport.Account next = TestSupport.registerAndLogin();
        // Handing the login result back with another user's token must switch the tab to that
        // user.
        shadowOf(activity).receiveResult(login[0].intent, Activity.RESULT_OK, new Intent().putExtra("token", next.token));
        TestSupport.waitUntil(() -> next.phone.equals(text(R.id.account_tv)), 10000);
    }

    @Test
    public void pickingGoodsEnablesBuyingAndPickingItAgainClearsIt() {
        assertFalse(buyBtn().isEnabled());
        assertEquals("选中购买", buyBtn().getText().toString());

        GoodsInfo goods = pick(0);
        assertTrue(buyBtn().isEnabled());
        // The button text joins the fixed prefix with the picked goods' name.
        assertEquals("立即购买" + goods.getName(), buyBtn().getText().toString());
        assertEquals(R.drawable.goods_background_selected, background(0));

        pick(0);
        assertFalse(buyBtn().isEnabled());
        assertEquals("选中购买", buyBtn().getText().toString());
        assertEquals(R.drawable.goods_background_normal, background(0));
    }

    @Test
    public void payDialogShowsPriceAndNameAndOpensTheLicence() {
        GoodsInfo goods = pick(0);
        AlertDialog dialog = tapBuy();
        TextView title = dialog.findViewById(R.id.titleTv);
        // The dialog title is built from the goods' price and name, and the pay types are listed
        // WeChat first, then Alipay.
        assertEquals("支付" + goods.getPrice() + "元购买会员" + goods.getName(), title.getText().toString());
        assertEquals(Arrays.asList("微信支付", "支付宝支付"), payTypes(dialog));

        dialog.findViewById(R.id.licenseTv).performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The licence link opens WebActivity with the URL taken from configMap's vipLicenseUrl.
        assertEquals(DdzzsApplication.configMap.get("vipLicenseUrl"), intent.getStringExtra("url"));
    }

    @Test
    public void payTypesAreThoseTheBlackListLeaves() {
        // The blacklist is read when buy is tapped, as a comma-separated list of pay-type codes.
        DdzzsApplication.configMap.put("payTypeBlackList", "WECHAT_PAY");
        pick(0);
        AlertDialog dialog = tapBuy();
        assertEquals(Arrays.asList("支付宝支付"), payTypes(dialog));
        dialog.dismiss();

        DdzzsApplication.configMap.put("payTypeBlackList", "WECHAT_PAY,ALIPAY");
        // With both types blacklisted, no dialog is shown, only a toast. The goods picked earlier
        // stay selected, so buy is still enabled.
        assertEquals(null, tapBuy());
        assertEquals("无可用支付方式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayAnswersUnpaidAndItsMemoIsShown() {
        // Index 1 is Alipay in the dialog's order, and the stub answers it as not completed.
        pay(1);
        waitForToast("支付未完成：本环境无支付宝");
        assertEquals("否", text(R.id.vip_tv));
    }

    @Test
    public void weChatPayFailsWithoutTheWeChatApp() {
        String orderId = payWithWeChat();
        assertNotNull(orderId);
        // The failed launch still leaves an unpaid order on the server.
        assertEquals("UNPAY", StubServer.get().getPayOrderStatus(orderId));
    }

    @Test
    public void weChatSuccessQueriesTheOrderWhichIsPaidOnlyOnceMarkedPaid() {
        // The first success callback arrives while the order is still unpaid, so the app only says
        // payment is pending and the user stays a non-member.
        payWithWeChat();
        Robolectric.buildActivity(WXPayEntryActivity.class,
                WXPayEntryActivityTest.payResultIntent(BaseResp.ErrCode.ERR_OK)).setup();
        waitForToast("支付中，请稍后刷新会员信息");
        assertEquals("否", text(R.id.vip_tv));

        String orderId = payWithWeChat();
        // The second order is paid on the server before the callback, so querying it renews the
        // membership.
        assertTrue(StubServer.get().markPaid(orderId));
        Robolectric.buildActivity(WXPayEntryActivity.class,
                WXPayEntryActivityTest.payResultIntent(BaseResp.ErrCode.ERR_OK)).setup();
        waitForToast("支付成功，会员已续期");
        TestSupport.waitUntil(() -> "是".equals(text(R.id.vip_tv)), 10000);
    }

    @Test
    public void vipIgnoreStopsBuyingExceptForTheAdmin() {
        // With vipIgnore on, picking goods leaves buy disabled unless configMap's admin equals the
        // user's id.
        DdzzsApplication.configMap.put("vipIgnore", "true");
        pick(0);
        assertFalse(buyBtn().isEnabled());

        // This second pick clears the selection, so the next pick selects again under the new
        // admin entry.
        pick(0);
        DdzzsApplication.configMap.put("admin", account.userId);
        pick(0);
        assertTrue(buyBtn().isEnabled());
    }
}
