/*
 * Drives LoginActivity's agreement dialog, login, register and reset screens against the stub
 * server. Each test sets the first-launch pref before building the activity, types into the form
 * fields, and clicks buttons only after asserting they are enabled. Success is read from the
 * RESULT_OK result intent's "token" extra once the activity finishes. SMS codes are requested
 * through the screen and read back from the toast that shows them.
 */
package com.pelratro.ddzzs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.TestSupport;
import com.pelratro.ddzzs.common.util.PrefsUtil;
import com.pelratro.ddzzs.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login screens against the stub server: agreement, login, register and reset, each ending in
 * the token LoginActivity hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static LoginActivity open(boolean firstLaunch) {
        // The first-launch flag decides whether the agreement dialog opens, so it must be set
        // before the activity is built.
        PrefsUtil.setFirstLaunch(RuntimeEnvironment.getApplication(), firstLaunch);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static DialogFragment agreement(LoginActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AgreementDialog");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        Button button = activity.findViewById(id);
        assertTrue("enabled: " + button.getText(), button.isEnabled());
        button.performClick();
    }

    private static String returnedToken(LoginActivity activity) {
        // Waits for the activity to finish, then requires RESULT_OK and returns the token extra
        // from the result intent.
        TestSupport.waitUntil(activity::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("token");
    }

    /** Sends the SMS through the screen and reads the code back from the toast the app shows. */
    private static String requestCode(LoginActivity activity) {
        click(activity, R.id.getVerifyCodeBtn);
        // String.valueOf turns a missing toast into "null", so polling never throws before the
        // first toast appears.
        TestSupport.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送"), 5000);
        Button sendButton = activity.findViewById(R.id.getVerifyCodeBtn);
        assertFalse("counting down", sendButton.isEnabled());
        // The code is whatever follows the fixed prefix. For example, a toast reading "验证码已发送"
        // followed by 1234 yields "1234".
        return ShadowToast.getTextOfLatestToast().substring("验证码已发送".length());
    }

    @Test
    public void agreementShowsOnFirstLaunchOnlyUntilAgreed() {
        // No pref is set here, so this relies on the default first-launch state showing the
        // agreement.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DialogFragment dialog = agreement(activity);
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.btn_agree).performClick();
        // Idling lets the dismissal and fragment removal run before the pref and fragment are
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(PrefsUtil.isFirstLaunch(activity));
        assertNull(agreement(activity));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(agreement(again));
    }

    @Test
    public void decliningTheAgreementLeavesTheApp() {
        LoginActivity activity = open(true);
        agreement(activity).getDialog().findViewById(R.id.btn_disagree).performClick();
        // Declining closes the activity and keeps the flag set, so the agreement shows again next
        // time.
        assertTrue(activity.isFinishing());
        assertTrue(PrefsUtil.isFirstLaunch(activity));
    }

    @Test
    public void loginReturnsTokenAndWrongPasswordShowsServerMessage() {
        TestSupport.Account account = TestSupport.registerAndLogin();
        LoginActivity activity = open(false);
        type(activity, R.id.phoneEditText, account.phone);
        type(activity, R.id.pswEditText, "wrong-password");
        click(activity, R.id.loginButton);
        // A wrong password keeps the screen open and shows the server's own message as a toast.
        TestSupport.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(activity.isFinishing());

        type(activity, R.id.pswEditText, account.password);
        click(activity, R.id.loginButton);
        assertFalse(returnedToken(activity).isEmpty());
    }

    @Test
    public void phoneNotElevenDigitsFromOneShowsFormErrorAndButtonStaysOff() {
        LoginActivity activity = open(false);
        type(activity, R.id.pswEditText, "secret123");
        // Ten digits and a leading 2 are both rejected, with the error on the phone field and
        // login disabled.
        for (String phone : new String[]{"1380013800", "23800138000"}) {
            type(activity, R.id.phoneEditText, phone);
            EditText phoneField = activity.findViewById(R.id.phoneEditText);
            assertEquals(activity.getString(R.string.invalid_username), String.valueOf(phoneField.getError()));
            assertFalse(activity.findViewById(R.id.loginButton).isEnabled());
        }
        type(activity, R.id.phoneEditText, "13800138000");
        assertTrue(activity.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void registerWithTheSmsCodeThenLogsIn() {
        LoginActivity activity = open(false);
        activity.findViewById(R.id.toRegisterTv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String phone = TestSupport.newPhone();
        type(activity, R.id.phoneEditText, phone);
        type(activity, R.id.pswEditText, "secret123");
        // A mismatched second password shows its error as soon as it is typed.
        type(activity, R.id.pswAgainEditText, "secret124");
        assertEquals(activity.getString(R.string.password_not_equal),
                String.valueOf(((EditText) activity.findViewById(R.id.pswAgainEditText)).getError()));
        type(activity, R.id.pswAgainEditText, "secret123");
        type(activity, R.id.verifyCodeEditText, requestCode(activity));
        // Registering uses resetButton because the register screen is bound with the reset
        // layout's binding.
        click(activity, R.id.resetButton);
        assertFalse(returnedToken(activity).isEmpty());
    }

    @Test
    public void resetPasswordWithTheSmsCodeThenLogsIn() {
        TestSupport.Account account = TestSupport.registerAndLogin();
        // registerAndLogin already sent an SMS for this phone, so the stub's 60 s limit is lifted
        // before asking again.
        StubServer.get().forgetSmsSent(account.phone);
        LoginActivity activity = open(false);
        activity.findViewById(R.id.toResetTv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(activity, R.id.phoneEditText, account.phone);
        type(activity, R.id.pswEditText, "another1");
        type(activity, R.id.pswAgainEditText, "another1");
        String code = requestCode(activity);
        // A code that surely differs from the real one: "0000", or "9999" when the real code is
        // "0000".
        type(activity, R.id.verifyCodeEditText, code.equals("0000") ? "9999" : "0000");
        click(activity, R.id.resetButton);
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);

        type(activity, R.id.verifyCodeEditText, code);
        click(activity, R.id.resetButton);
        // After the wrong code is rejected, the screen stays usable, and the right code resets the
        // password and logs in.
        String token = returnedToken(activity);
        assertFalse(token.isEmpty());
    }
}
