/*
 * Drives MainActivity's start-up through Robolectric against the StubServer, covering three paths:
 * a first start that goes through LoginActivity for a token, a cancelled login, and a stored token
 * that is either accepted or rejected. Login runs as a separate LoginActivity whose result is
 * handed back to the main screen by hand through the shadow's receiveResult. The application's
 * static TOKEN and configMap are shared between tests, so each test first resets them. The tests
 * wait for the asynchronous loads through TestSupport.waitUntil, with timeouts in milliseconds.
 */
package com.pelratro.ddzzs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelratro.ddzzs.DdzzsApplication;
import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.TestSupport;
import com.pelratro.ddzzs.common.util.PrefsUtil;
import com.pelratro.ddzzs.stub.StubServer;
import com.pelratro.ddzzs.ui.viewmodel.MainViewModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;

/**
 * MainActivity's start-up against the stub server: login for a token, or a stored token, then the
 * user info, games, launch message, update check and statics.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The server is started once for the whole class, before any activity is built.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void fresh() {
        // TOKEN and configMap are static fields on DdzzsApplication that MainActivity fills, so
        // without this reset one test's login or config would carry into the next.
        DdzzsApplication.TOKEN = null;
        DdzzsApplication.configMap = new LinkedHashMap<>();
        // Marks the app as already launched, so every test starts from the same launch state.
        PrefsUtil.setFirstLaunch(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Reads the token from the same preferences file and key the app uses, with the names taken
     * from resources; null means no token is stored, which is how the rejected-token test sees the
     * token being cleared.
     */
    private static String storedToken() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.token_file_key), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.token_key), null);
    }

    /**
     * A ViewModelProvider built on the activity returns that activity's own MainViewModel
     * instance, so the tests can read the LiveData the screen itself observes.
     */
    static MainViewModel mainViewModel(MainActivity activity) {
        return new ViewModelProvider(activity).get(MainViewModel.class);
    }

    /** A member of the stub's game list is on the grid and the start button may be pressed. */
    static MainActivity loggedInMainScreen(String token) {
        TestSupport.storeToken(token);
        // setup() takes the activity through create, start and resume, so its start-up requests
        // are already running when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The clickable LiveData turns true once the start-up loads are done, which is taken as
        // the sign that the screen is ready; the wait gives up after 5000 ms.
        TestSupport.waitUntil(() -> Boolean.TRUE.equals(mainViewModel(activity).getClickableLiveData().getValue()), 5000);
        return activity;
    }

    @Test
    public void firstStartLogsInThenLoadsTheMainScreen() {
        TestSupport.Account account = TestSupport.registerAndLogin();
        // registerAndLogin leaves a token in the static field, so it is cleared here to make
        // MainActivity find no token and ask for a login.
        DdzzsApplication.TOKEN = null;
        // Preselects the game code, which the assertion on the selected game relies on.
        PrefsUtil.setGameCode(RuntimeEnvironment.getApplication(), "HLDDZ_APP");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With no token, MainActivity starts LoginActivity for a result; that same request intent
        // is used to build the login screen and then to deliver its result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        ((EditText) login.findViewById(R.id.phoneEditText)).setText(account.phone);
        ((EditText) login.findViewById(R.id.pswEditText)).setText(account.password);
        login.findViewById(R.id.loginButton).performClick();
        // LoginActivity finishes once the login call succeeds, and only then are its result code
        // and intent set.
        TestSupport.waitUntil(login::isFinishing, 5000);
        Intent result = shadowOf(login).getResultIntent();
        // Delivers the login result to the main screen as the system would, which triggers
        // onActivityResult.
        shadowOf(main).receiveResult(request.intent, shadowOf(login).getResultCode(), result);

        // The token returned in the result intent must have been written to preferences.
        assertEquals(result.getStringExtra("token"), storedToken());
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Four separate asynchronous loads have to finish: the game list, the launch message
        // dialog, the update badge on the settings tab, and the statics that fill configMap.
        TestSupport.waitUntil(() -> main.getGameAdapter().getCount() > 0
                && ShadowDialog.getLatestDialog() != null
                && nav.getBadge(R.id.settings_fragment).isVisible()
                && DdzzsApplication.configMap.containsKey("helpUrl"), 5000);
        assertEquals(account.phone, mainViewModel(main).getUserInfo().getValue().getPhone());
        assertEquals("HLDDZ_APP", main.getGameAdapter().getSelectedGame().getCode());
        Dialog launchMessage = ShadowDialog.getLatestDialog();
        assertTrue(launchMessage.isShowing());
        assertTrue(((TextView) launchMessage.findViewById(android.R.id.message)).getText().toString().contains("已发布"));
        // The help URL in configMap is the one the server serves, so the statics came from the
        // server and not from a default.
        assertEquals(StubServer.get().staticUrl("pages/help.html"), DdzzsApplication.configMap.get("helpUrl"));
    }

    @Test
    public void loginClosedWithoutTokenLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled login with a null result intent makes the main screen finish.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedTokenSkipsLoginAndUnknownTokenOpensLoginAgain() {
        TestSupport.Account account = TestSupport.registerAndLogin();
        MainActivity main = loggedInMainScreen(account.token);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(account.phone, mainViewModel(main).getUserInfo().getValue().getPhone());

        // The server does not know this token, so the start-up calls are refused.
        TestSupport.storeToken("no-such-token");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The rejection is handled asynchronously: the stored token is removed and the static one
        // is cleared.
        TestSupport.waitUntil(() -> storedToken() == null, 5000);
        assertNull(DdzzsApplication.TOKEN);
        ShadowActivity.IntentForResult request = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        // A rejected token sends the user to login again instead of closing the app, and no games
        // are loaded.
        assertFalse(again.isFinishing());
        assertEquals(0, again.getGameAdapter().getCount());
    }
}
