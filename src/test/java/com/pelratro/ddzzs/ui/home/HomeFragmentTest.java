/*
 * Builds MainActivity under Robolectric against the stub server and drives the home tab through
 * real clicks. Each test registers and logs in a new account, and mainScreen stores that account's
 * token and waits for the start button before anything is pressed. Results are read back from what
 * Robolectric's shadows recorded: toasts, dialogs, activities started for a result, started and
 * stopped services, and stored preferences. startAndConsent plays the system's part in the start
 * sequence by answering the activity's result request with OK.
 */
package com.pelratro.ddzzs.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.data.datasource.dto.GameInfo;
import com.pelratro.ddzzs.TestSupport;
import com.pelratro.ddzzs.common.util.PrefsUtil;
import com.pelratro.ddzzs.stub.StubServer;
import com.pelratro.ddzzs.ui.activity.MainActivity;
import com.pelratro.ddzzs.ui.activity.WebActivity;
import com.pelratro.ddzzs.ui.game.GameConfigFactory;
import com.pelratro.ddzzs.ui.game.ScreenMonitorService;
import com.pelratro.ddzzs.ui.viewmodel.MainViewModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The home screen against the stub server: picking a game, the start sequence (overlay
 * permission, game config, capture consent, session, service) and the help link.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any activity is built, because every test logs in and
        // loads its data through this server.
        TestSupport.startServer();
    }

    private static MainActivity mainScreen(String token) {
        // The flag and the token are both stored before the activity is built, so the activity
        // already has them when it starts.
        PrefsUtil.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
        TestSupport.storeToken(token);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button start = activity.findViewById(R.id.startButton);
        // Polls for up to 5000 ms. The tests treat an enabled start button as the sign that the
        // screen has finished loading, and act only after that.
        TestSupport.waitUntil(start::isEnabled, 5000);
        return activity;
    }

    /** Presses start and answers the capture consent the app asks for with OK. */
    private static void startAndConsent(MainActivity activity) {
        activity.findViewById(R.id.startButton).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // This is a one-element array because the lambda may only capture effectively final locals
        // but still has to hand back the intent it polled.
        ShadowActivity.IntentForResult[] consent = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes the entry it returns, so the loop keeps the
        // first non-null one instead of asking for it twice.
        TestSupport.waitUntil(() -> (consent[0] = shadow.getNextStartedActivityForResult()) != null, 10000);
        // Passing back the same intent lets the shadow find the request code the activity used, so
        // the activity's own result handler sees RESULT_OK.
        shadow.receiveResult(consent[0].intent, Activity.RESULT_OK, new Intent("consent"));
    }

    @Test
    public void pickingAGameSavesItUnlessRunning() {
        MainActivity activity = mainScreen(TestSupport.registerAndLogin().token);
        GridView grid = activity.findViewById(R.id.game_gridview);
        // Clicks position 2 (id 2) without a view. The adapter's selected game must then carry
        // item 2's code, and the same code must be saved in the preferences.
        grid.performItemClick(null, 2, 2);
        String picked = activity.getGameAdapter().getSelectedGame().getCode();
        assertEquals(((GameInfo) grid.getAdapter().getItem(2)).getCode(), picked);
        assertEquals(picked, PrefsUtil.getGameCode(activity));

        // Once the view model reports started, a second pick must be refused with a toast, and the
        // saved code must stay item 2's.
        new ViewModelProvider(activity).get(MainViewModel.class).setStarted(true);
        grid.performItemClick(null, 3, 3);
        assertEquals("请先点击停止再进行切换", ShadowToast.getTextOfLatestToast());
        assertEquals(picked, PrefsUtil.getGameCode(activity));
    }

    private static boolean showsIcon(View row) {
        // Any other drawable, including a missing one, counts as the default logo here.
        return ((ImageView) row.findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void aRowReboundToAGameWithoutIconKeepsTheDefaultLogo() {
        MainActivity activity = mainScreen(TestSupport.registerAndLogin().token);
        GridView grid = activity.findViewById(R.id.game_gridview);
        // The query suffix gives game A an icon URL that differs from the one the grid has already
        // shown.
        String iconUrl = ((GameInfo) grid.getAdapter().getItem(0)).getIconUrl() + "?rebound";
        GameAdapter adapter = new GameAdapter(activity, Arrays.asList(new GameInfo("A", "甲", iconUrl), new GameInfo("B", "乙", null)));
        // The row made for game A is handed back as convertView for game B, whose icon URL is
        // null, while A's download may still be running.
        View row = adapter.getView(0, null, grid);
        adapter.getView(1, row, grid);
        // A new row for the first game shows its icon once the download has finished.
        TestSupport.waitUntil(() -> showsIcon(adapter.getView(0, null, grid)), 5000);
        // Waits another 200 ms after A's icon is ready, so a late result for the old binding would
        // have had time to reach the reused row.
        long end = System.currentTimeMillis() + 200;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end, 5000);
        assertFalse(showsIcon(row));
    }

    @Test
    public void startAsksForOverlayThenConfigConsentAndSession() {
        TestSupport.Account account = TestSupport.registerAndLogin();
        MainActivity activity = mainScreen(account.token);
        String code = activity.getGameAdapter().getSelectedGame().getCode();

        // With the overlay permission denied, start only shows the permission dialog and starts
        // nothing for a result.
        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.startButton).performClick();
        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要打开悬浮窗权限", shadowOf(overlay).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ShadowSettings.setCanDrawOverlays(true);
        startAndConsent(activity);
        // After consent, the selected game's config must be available by code, even on the run
        // that is then refused.
        assertNotNull(GameConfigFactory.getInstance().getByCode(code));
        // The new account is not a member, so the session is refused with a toast and no service
        // is started.
        TestSupport.waitUntil(() -> "会员过期".equals(ShadowToast.getTextOfLatestToast()), 5000);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertNull(app.getNextStartedService());

        // Makes the same account a member, then repeats the whole sequence on the same activity.
        TestSupport.makeMember(account.token);
        startAndConsent(activity);
        Button start = activity.findViewById(R.id.startButton);
        TestSupport.waitUntil(() -> "停止".contentEquals(start.getText()), 5000);
        // Read only after the button's label has changed. The intent must name
        // ScreenMonitorService and carry the game code and a non-empty sessionId.
        Intent service = app.getNextStartedService();
        assertEquals(ScreenMonitorService.class.getName(), service.getComponent().getClassName());
        assertEquals(code, service.getStringExtra("gameCode"));
        assertFalse(service.getStringExtra("sessionId").isEmpty());

        // A second press while running must stop the service and turn the label back.
        start.performClick();
        assertEquals(ScreenMonitorService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals("开始", start.getText().toString());
    }

    @Test
    public void helpLinkOpensWebActivityWithTheServersHelpUrl() {
        MainActivity activity = mainScreen(TestSupport.registerAndLogin().token);
        activity.findViewById(R.id.referenceTv).performClick();
        Intent[] web = new Intent[1];
        // The web page may start after the click returns, so the test polls for up to 5000 ms, and
        // the poll consumes the intent.
        TestSupport.waitUntil(() -> (web[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
        assertEquals(WebActivity.class.getName(), web[0].getComponent().getClassName());
        String helpUrl = StubServer.get().staticUrl("pages/help.html");
        assertEquals(helpUrl, web[0].getStringExtra("url"));

        // Building WebActivity from the captured intent checks that its WebView really loads the
        // url extra.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web[0]).setup().get();
        assertEquals(helpUrl, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
