/*
 * Before each test a new account is logged in and MainActivity is built. openSettingsTab waits
 * until the view model reports the screen clickable and a newer version known, then switches to
 * the settings tab and keeps the SettingsFragment that the navigation host shows. Tests click that
 * fragment's views, answer its android.app.AlertDialogs through nextDialog and press, and check
 * started activities, stopped services, toasts, the clipboard and what the stub server recorded.
 * Several results appear only after the stub server has answered, which is why the helpers poll
 * with TestSupport.waitUntil.
 */
package com.pelratro.ddzzs.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.TestSupport;
import com.pelratro.ddzzs.common.util.HashUtil;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.LoginResult;
import com.pelratro.ddzzs.data.datasource.dto.request.LoginRequest;
import com.pelratro.ddzzs.data.datasource.service.UserRpcService;
import com.pelratro.ddzzs.stub.StubServer;
import com.pelratro.ddzzs.ui.activity.LoginActivity;
import com.pelratro.ddzzs.ui.activity.MainActivity;
import com.pelratro.ddzzs.ui.activity.WebActivity;
import com.pelratro.ddzzs.ui.game.ScreenMonitorService;
import com.pelratro.ddzzs.ui.viewmodel.MainViewModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings tab of MainActivity, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private TestSupport.Account account;
    private MainActivity activity;
    private MainViewModel mainViewModel;
    private SettingsFragment fragment;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void openSettingsTab() {
        // Resets the latest version, which versionAndCheckUpdate changes, so the wait below can
        // see hasNewVersion become true again.
        StubServer.get().setLatestVersionCode(StubServer.DEFAULT_LATEST_VERSION_CODE);
        account = TestSupport.registerAndLogin();
        TestSupport.storeToken(account.token);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mainViewModel = new ViewModelProvider(activity).get(MainViewModel.class);
        // Both flags must be true before switching tabs. The update badge is read as soon as the
        // fragment exists, so the version check has to be finished by then.
        TestSupport.waitUntil(() -> Boolean.TRUE.equals(mainViewModel.getClickableLiveData().getValue())
                && Boolean.TRUE.equals(mainViewModel.getHasNewVersion().getValue()), 10000);
        // Clicks the bottom navigation item with the settings destination's id.
        activity.findViewById(R.id.settings_fragment).performClick();
        TestSupport.waitUntil(() -> currentFragment() instanceof SettingsFragment, 5000);
        fragment = (SettingsFragment) currentFragment();
    }

    private Object currentFragment() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_activity_main);
        // The NavHost's primary navigation fragment is the one on screen. It changes only once
        // navigation has completed, which is why openSettingsTab waits for it.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void click(int id) {
        fragment.requireView().findViewById(id).performClick();
    }

    /** Waits for a new android.app.AlertDialog with this title on screen. */
    private AlertDialog nextDialog(String title, AlertDialog before) {
        TestSupport.waitUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // The before argument excludes a dialog already handled. Without it, asking twice for
            // the same title would return the old dialog at once.
            return latest != null && latest != before && latest.isShowing()
                    && title.equals(String.valueOf(shadowOf(latest).getTitle()));
        }, 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs whatever the button click posted, before the test checks the
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStartedActivity() {
        Intent[] holder = new Intent[1];
        // Polls the application's shadow for up to 5000 ms, and the poll consumes the intent.
        TestSupport.waitUntil(() -> (holder[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000);
        return holder[0];
    }

    @Test
    public void versionAndCheckUpdate() throws Exception {
        // The expected text is "Version" followed directly by the version name, with no space.
        assertEquals("Version1.0.0", ((TextView) fragment.requireView().findViewById(R.id.version_tv)).getText().toString());

        // The stub's newer version marks the button until it is pressed.
        View badge = fragment.requireView().findViewById(R.id.updateBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // At version code 1 the check finds nothing newer. The badge is asserted hidden straight
        // after the click, so pressing the button hides it synchronously.
        StubServer.get().setLatestVersionCode(1);
        click(R.id.checkUpdateBtn);
        assertEquals(View.GONE, badge.getVisibility());
        TestSupport.waitUntil(() -> "当前版本已是最新".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // At version code 2 the stub offers 1.1.0, whose name appears in the dialog title.
        StubServer.get().setLatestVersionCode(2);
        click(R.id.checkUpdateBtn);
        AlertDialog offer = nextDialog("新版本1.1.0", null);
        // The stub answers the download only once the home tab has taken this one's place.
        synchronized (StubServer.get()) {
            press(offer, DialogInterface.BUTTON_POSITIVE);
            activity.findViewById(R.id.home_fragment).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // A null context shows the fragment has been detached, so the download and install below
        // must finish without it.
        assertNull(fragment.getContext());
        Intent install = nextStartedActivity();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载中", shadowOf(progress).getTitle().toString());
        // The install intent opens the APK through the app's FileProvider authority.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.pelratro.ddzzs.fileprovider", install.getData().getAuthority());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.percent_tv)).getText().toString());
        // The file is named ddzzs-<version name>.apk in filesDir, and it must hold exactly the
        // bytes the stub served.
        File apk = new File(activity.getFilesDir(), "ddzzs-1.1.0.apk");
        assertEquals("stub update package 1.1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertFalse(progress.isShowing());
    }

    @Test
    public void aFailedUpdateDownloadIsReported() throws Exception {
        SettingsViewModel settingsViewModel = new ViewModelProvider(activity).get(SettingsViewModel.class);
        List<Integer> messages = new ArrayList<>();
        // Records each message's what value on the main looper. The test expects 3 in both failure
        // cases, and no 2 when the file cannot be written.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
        int closedPort;
        // Binding port 0 picks a free port. Closing the socket leaves nothing listening there, so
        // the download's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        settingsViewModel.download("http://127.0.0.1:" + closedPort + "/ddzzs.apk", activity.getFilesDir().getPath(), "a.apk", handler);
        TestSupport.waitUntil(() -> messages.contains(3), 5000);

        // A file stands where the folder should be, so the download can't be written.
        messages.clear();
        // createNewFile must succeed, meaning the name was free. From then on the folder path is a
        // plain file.
        File notAFolder = new File(activity.getFilesDir(), "taken");
        assertTrue(notAFolder.createNewFile());
        // The URL is a real stub page, so the connection succeeds and only writing the file fails.
        settingsViewModel.download(StubServer.get().staticUrl("pages/help.html"), notAFolder.getPath(), "a.apk", handler);
        TestSupport.waitUntil(() -> messages.contains(3), 5000);
        assertFalse(messages.contains(2));
    }

    @Test
    public void customServiceCopiesWechatOrQqNumber() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        click(R.id.customServiceBtn);
        AlertDialog first = nextDialog("客服方式", null);
        // No WeChat on this device: the WeChat number goes to the clipboard.
        press(first, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("ddzzs_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("微信号已复制到剪切板，请到微信添加好友", ShadowToast.getTextOfLatestToast());

        click(R.id.customServiceBtn);
        // Passing the first dialog makes nextDialog wait for the new one rather than return the
        // old dialog. The positive button copies the QQ number.
        press(nextDialog("客服方式", first), DialogInterface.BUTTON_POSITIVE);
        assertEquals("10001000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("QQ号已复制到剪切板，请到QQ添加好友", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksOpenWebPagesAndBeian() {
        // Parallel arrays: each link id at index i must open the stub page at the same index.
        int[] ids = {R.id.helpBtn, R.id.userLicenseTv, R.id.privacyPolicyTv};
        String[] pages = {"pages/help.html", "pages/user_license.html", "pages/privacy_policy.html"};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            Intent web = nextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(StubServer.get().staticUrl(pages[i]), web.getStringExtra("url"));
        }
        // The beian link opens an external URL with ACTION_VIEW instead of WebActivity.
        click(R.id.beianTv);
        Intent beian = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, beian.getAction());
        assertEquals("https://beian.miit.gov.cn", beian.getDataString());
    }

    @Test
    public void logoutStopsServiceClearsUserAndOpensLogin() {
        // Marks the screen as running, so logout has to stop the service.
        mainViewModel.setStarted(true);
        click(R.id.logoutButton);

        // Read without waiting, so the service must already be stopped and the started and user
        // values cleared when the click returns.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ScreenMonitorService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(mainViewModel.getStarted().getValue());
        assertNull(mainViewModel.getUserInfo().getValue());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeAccountDeletesUserAtServer() throws Exception {
        click(R.id.closeAccountTv);
        press(nextDialog("确定要注销当前账号吗？", null), DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // Logs in again with the same phone and the sha1-hashed password, as registration sends
        // it. A refusal shows the user was deleted at the server, not just logged out locally.
        LoginRequest login = new LoginRequest();
        login.setPhone(account.phone);
        login.setPassword(HashUtil.hash(account.password, "sha1"));
        Response<LoginResult> again = RemoteDataSource.getInstance().getService(UserRpcService.class)
                .login(login).execute().body();
        assertFalse(again.isSuccess());
    }

    @Test
    public void feedbackReachesServerAndShareOpensChooser() {
        SettingsViewModel settingsViewModel = new ViewModelProvider(activity).get(SettingsViewModel.class);
        Object[] reply = new Object[1];
        // observeForever is used because there is no lifecycle owner here, and the first reply is
        // kept.
        settingsViewModel.feedback("识别太慢了").observeForever(r -> reply[0] = r);
        TestSupport.waitUntil(() -> reply[0] != null, 5000);
        assertTrue(((Response<?>) reply[0]).isSuccess());
        assertTrue(StubServer.get().getFeedbacks().contains("识别太慢了"));

        fragment.shareText("快来试试");
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose text is the app name, a newline, and then the
        // given text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_name) + "\n快来试试", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
