/*
 * Backs the login, registration and password-reset screens by checking form input into form-state
 * LiveData, sending login, register, reset and SMS requests through Retrofit, and driving the
 * verify-code button. Login publishes into one long-lived LiveData, while register, resetPsw and
 * sendSms each return a fresh LiveData for that call alone. Every request raises the inherited
 * loading flag first and lowers it in both the response and the failure callback. Network errors
 * and responses without a body become a SYS_ERR failure, so observers always receive a Response.
 */
package com.pelratro.ddzzs.ui.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelratro.ddzzs.DdzzsApplication;
import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.common.util.HashUtil;
import com.pelratro.ddzzs.data.datasource.ErrorCode;
import com.pelratro.ddzzs.data.datasource.RemoteDataSource;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.ResponseFactory;
import com.pelratro.ddzzs.data.datasource.dto.LoginResult;
import com.pelratro.ddzzs.data.datasource.dto.UserInfo;
import com.pelratro.ddzzs.data.datasource.dto.request.LoginRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.RegisterRequest;
import com.pelratro.ddzzs.data.datasource.dto.request.SendSmsRequest;
import com.pelratro.ddzzs.data.datasource.service.SmsRpcService;
import com.pelratro.ddzzs.data.datasource.service.UserRpcService;
import com.pelratro.ddzzs.ui.login.VerifyCodeCountDownTimer;
import com.pelratro.ddzzs.ui.login.formstate.LoginFormState;
import com.pelratro.ddzzs.ui.login.formstate.RegisterFormState;
import com.pelratro.ddzzs.ui.login.formstate.VerifyCodeButtonState;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;

public class LoginViewModel extends BaseViewModel {

    /**
     * Shared by every login call, so observers see each result in turn and the last one is handed
     * to any new observer.
     */
    private final MutableLiveData<Response<LoginResult>> loginResult = new MutableLiveData<>();
    /**
     * Starts invalid, so the form reads as not submittable before the first loginDataChanged call.
     */
    private final MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>(LoginFormState.builder().isDataValid(false).build());
    private final MutableLiveData<RegisterFormState> registerFormState = new MutableLiveData<>(RegisterFormState.builder().isRegisterBtnEnabled(false).build());
    /**
     * Starts disabled with its prompt text; userNameChanged flips enabled, and the countdown timer
     * is given this same LiveData.
     */
    private final MutableLiveData<VerifyCodeButtonState> verifyCodeButtonState = new MutableLiveData<>(VerifyCodeButtonState.builder().enabled(false).text("点击获取").build());


    /**
     * Runs for 60000 ms in 1000 ms steps, which is 60 ticks, and is cancelled in onCleared.
     */
    private final VerifyCodeCountDownTimer verifyCodeCountDownTimer = new VerifyCodeCountDownTimer(verifyCodeButtonState, 60000, 1000);

    public LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    public LiveData<Response<LoginResult>> getLoginResult() {
        return loginResult;
    }


    /**
     * Checks run in order and only the first failure is reported, so an invalid username hides any
     * password error. isFormValid is an extra condition from the caller: valid fields with
     * isFormValid false give an invalid state with no error message.
     */
    public void loginDataChanged(String username, String password, boolean isFormValid) {
        if (!isUserNameValid(username)) {
            loginFormState.setValue(LoginFormState.builder().isDataValid(false).usernameError(R.string.invalid_username).build());
        } else if (!isPasswordValid(password)) {
            loginFormState.setValue(LoginFormState.builder().isDataValid(false).passwordError(R.string.invalid_password).build());
        } else if (isFormValid) {
            loginFormState.setValue(LoginFormState.builder().isDataValid(true).build());
        } else {
            loginFormState.setValue(LoginFormState.builder().isDataValid(false).build());
        }
    }

    /**
     * Uses the same first-failure-wins order as login, then requires matching passwords and a
     * verify code of exactly four characters. StringUtils.length treats null as 0, so a null code
     * fails here instead of throwing.
     */
    public void registerDataChanged(String username, String password, String passwordAgain, String verifyCode, boolean isFormValid) {
        if (!isUserNameValid(username)) {
            registerFormState.setValue(RegisterFormState.builder().isRegisterBtnEnabled(false).usernameError(R.string.invalid_username).build());
        } else if (!isPasswordValid(password)) {
            registerFormState.setValue(RegisterFormState.builder().isRegisterBtnEnabled(false).passwordError(R.string.invalid_password).build());
        } else if (!StringUtils.equals(password, passwordAgain)) {
            registerFormState.setValue(RegisterFormState.builder().isRegisterBtnEnabled(false).passwordAgainError(R.string.password_not_equal).build());
        } else if (StringUtils.length(verifyCode) != 4) {
            registerFormState.setValue(RegisterFormState.builder().isRegisterBtnEnabled(false).verifyCodeError(R.string.invalid_verify_code).build());
        } else if (isFormValid) {
            registerFormState.setValue(RegisterFormState.builder().isRegisterBtnEnabled(true).build());
        } else {
            registerFormState.setValue(RegisterFormState.builder().isRegisterBtnEnabled(false).build());
        }
    }

    /**
     * Edits the current button state in place and sets it back so that observers are notified;
     * getValue is non-null because this LiveData starts with a value. The button is enabled only
     * for a valid number while no countdown runs, so typing a valid number during a countdown
     * leaves it disabled.
     */
    public void userNameChanged(String username) {
        VerifyCodeButtonState buttonState = this.verifyCodeButtonState.getValue();
        buttonState.setEnabled(isUserNameValid(username) && !verifyCodeCountDownTimer.isCounting());
        this.verifyCodeButtonState.setValue(buttonState);
    }

    // Username must be an 11-digit phone number starting with 1
    private boolean isUserNameValid(String username) {
        // Needed because Pattern.matcher throws on a null input.
        if (username == null) {
            return false;
        }
        // matches() requires the whole string to fit, so a 12-digit number fails.
        return Pattern.compile("1[0-9]{10}").matcher(username).matches();
    }

    private boolean isPasswordValid(String password) {
        // Length is measured after trimming, so "  abc12 " counts as 5 characters and fails, while
        // six or more characters between the outer spaces pass.
        return password != null && password.trim().length() > 5;
    }

    public void login(String username, String password) {
        setLoading(true);
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setPhone(username);
        // Only HashUtil's "sha1" output is sent, never the typed password; register and resetPsw
        // make the same call, so all three requests carry the password in one form.
        loginRequest.setPassword(HashUtil.hash(password, "sha1"));
        // On Android, Retrofit runs these callbacks on the main thread, which LiveData.setValue
        // requires.
        RemoteDataSource.getInstance().getService(UserRpcService.class).login(loginRequest).enqueue(new Callback<Response<LoginResult>>() {
            @Override
            public void onResponse(Call<Response<LoginResult>> call, retrofit2.Response<Response<LoginResult>> response) {
                // A non-2xx answer has no body and counts as a failure.
                loginResult.setValue(response.body() != null ? response.body() : ResponseFactory.fail(ErrorCode.SYS_ERR));
                // The token is saved only when the HTTP call succeeded and the body reports
                // success; a failed login leaves any earlier token unchanged.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    DdzzsApplication.TOKEN = response.body().getData().getToken();
                }
                setLoading(false);
            }

            @Override
            public void onFailure(Call<Response<LoginResult>> call, Throwable t) {
                loginResult.setValue(ResponseFactory.fail(ErrorCode.SYS_ERR));
                setLoading(false);
            }
        });
    }

    /**
     * Each call returns its own LiveData, so the caller must observe the returned object. It stays
     * empty until the request ends, then holds the server body, even one reporting failure, or a
     * SYS_ERR failure.
     */
    public LiveData<Response<UserInfo>> register(String username, String password, String verifyCode) {
        final MutableLiveData<Response<UserInfo>> registerResult = new MutableLiveData<>();
        setLoading(true);
        RegisterRequest registerRequest = new RegisterRequest();
        registerRequest.setPhone(username);
        registerRequest.setPassword(HashUtil.hash(password, "sha1"));
        registerRequest.setVerifyCode(verifyCode);
        RemoteDataSource.getInstance().getService(UserRpcService.class).register(registerRequest).enqueue(new Callback<Response<UserInfo>>() {
            @Override
            public void onResponse(Call<Response<UserInfo>> call, retrofit2.Response<Response<UserInfo>> response) {
                registerResult.setValue(response.body() != null ? response.body() : ResponseFactory.fail(ErrorCode.SYS_ERR));
                setLoading(false);
            }

            @Override
            public void onFailure(Call<Response<UserInfo>> call, Throwable t) {
                registerResult.setValue(ResponseFactory.fail(ErrorCode.SYS_ERR));
                setLoading(false);
            }
        });
        return registerResult;
    }

    /**
     * Reuses RegisterRequest with the same phone, hashed password and verify code, but sends it to
     * the resetPsw endpoint; the result flows exactly as in register.
     */
    public LiveData<Response<UserInfo>> resetPsw(String username, String password, String verifyCode) {
        final MutableLiveData<Response<UserInfo>> resetResult = new MutableLiveData<>();
        setLoading(true);
        RegisterRequest resetRequest = new RegisterRequest();
        resetRequest.setPhone(username);
        resetRequest.setPassword(HashUtil.hash(password, "sha1"));
        resetRequest.setVerifyCode(verifyCode);
        RemoteDataSource.getInstance().getService(UserRpcService.class).resetPsw(resetRequest).enqueue(new Callback<Response<UserInfo>>() {
            @Override
            public void onResponse(Call<Response<UserInfo>> call, retrofit2.Response<Response<UserInfo>> response) {
                resetResult.setValue(response.body() != null ? response.body() : ResponseFactory.fail(ErrorCode.SYS_ERR));
                setLoading(false);
            }

            @Override
            public void onFailure(Call<Response<UserInfo>> call, Throwable t) {
                resetResult.setValue(ResponseFactory.fail(ErrorCode.SYS_ERR));
                setLoading(false);
            }
        });
        return resetResult;
    }

    /**
     * Only sends the request and does not start the countdown; countDownStart is a separate call.
     */
    public LiveData<Response<String>> sendSms(String phone, String smsType) {
        final MutableLiveData<Response<String>> sendResult = new MutableLiveData<>();
        setLoading(true);
        SendSmsRequest sendSmsRequest = new SendSmsRequest();
        sendSmsRequest.setPhone(phone);
        sendSmsRequest.setSmsType(smsType);
        RemoteDataSource.getInstance().getService(SmsRpcService.class).sendSMS(sendSmsRequest).enqueue(new Callback<Response<String>>() {
            @Override
            public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                sendResult.setValue(response.body() != null ? response.body() : ResponseFactory.fail(ErrorCode.SYS_ERR));
                setLoading(false);
            }

            @Override
            public void onFailure(Call<Response<String>> call, Throwable t) {
                sendResult.setValue(ResponseFactory.fail(ErrorCode.SYS_ERR));
                setLoading(false);
            }
        });
        return sendResult;
    }


    /**
     * The timer is started only here, and userNameChanged checks the same timer's isCounting
     * before it enables the button.
     */
    public void countDownStart() {
        this.verifyCodeCountDownTimer.start();
    }

    @Override
    protected void onCleared() {
        // Stops the timer so it no longer ticks once the ViewModel is destroyed.
        verifyCodeCountDownTimer.cancel();
    }

    public LiveData<RegisterFormState> getRegisterFormState() {
        return registerFormState;
    }

    public LiveData<VerifyCodeButtonState> getVerifyCodeButtonState() {
        return verifyCodeButtonState;
    }
}
