/*
 * Drives the password-reset form. It shares an activity-scoped LoginViewModel and passes every
 * edit of the four fields to it for validation. The form, loading and code-button states that come
 * back are shown on the views. The get-code button sends an SMS of the type from getSmsType and
 * starts the view model's countdown when the send succeeds. The reset button submits through
 * submit and, on success, logs in with the same phone and new password. inflateBinding, getSmsType
 * and submit are protected hooks, so a subclass can reuse this flow with another layout, SMS type
 * and submit call.
 */
package com.pelratro.ddzzs.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.UserInfo;
import com.pelratro.ddzzs.databinding.FragmentResetBinding;
import com.pelratro.ddzzs.ui.viewmodel.LoginViewModel;

import org.apache.commons.lang3.StringUtils;

/**
 * 重置密码界面
 */
public class ResetPswFragment extends Fragment {

    /**
     * Assigned in onCreateView; the watchers, click handlers and observers all read it, so they
     * can only run once a view has been created.
     */
    private FragmentResetBinding binding;

    private LoginViewModel loginViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = inflateBinding(inflater, container);
        // Scoped to the activity, so other fragments of the same activity get this same view model
        // instance and share its state.
        loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        return binding.getRoot();
    }

    /**
     * 重置按钮文本点击监听器
     */
    private final TextWatcher registerBtnClickableTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Reads all four fields on every edit, so the view model always validates the whole
            // form and not just the field that changed. The watcher exists from construction but
            // is attached only in onViewCreated, after binding and loginViewModel are set.
            loginViewModel.registerDataChanged(
                    binding.phoneEditText.getText().toString(),
                    binding.pswEditText.getText().toString(),
                    binding.pswAgainEditText.getText().toString(),
                    binding.verifyCodeEditText.getText().toString(),
                    true );
        }
    };

    /**
     * 获取验证码文本点击监听器
     */
    private final TextWatcher verifyCodeBtnClickableTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the phone field carries this watcher, so the view model receives each new phone
            // value as it is typed.
            loginViewModel.userNameChanged(editable.toString());
        }
    };


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //获取验证码监听
        binding.getVerifyCodeBtn.setOnClickListener(v->{
            String phone = binding.phoneEditText.getText().toString();
            // Observed with the view lifecycle owner, so the callback stops once the fragment's
            // view is destroyed.
            loginViewModel.sendSms(phone, getSmsType()).observe(getViewLifecycleOwner(), r->{
                if(r.isSuccess())
                {
                    String verifyCode = r.getData();
                    // StringUtils.isEmpty is true for both null and an empty string; turning null
                    // into "" keeps the toast from reading 验证码已发送null.
                    if(StringUtils.isEmpty(verifyCode)) { verifyCode = ""; }
                    // The countdown is started only after a successful send.
                    loginViewModel.countDownStart();
                    Toast.makeText(getContext(), "验证码已发送" + verifyCode,  Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // On failure the response's own message is shown.
                    Toast.makeText(getContext(), r.getMessage(),  Toast.LENGTH_SHORT).show();
                }
            });

        });

        //重置按钮监听
        binding.resetButton.setOnClickListener(v->{
            String phone = binding.phoneEditText.getText().toString();
            String password = binding.pswEditText.getText().toString();
            String verifyCode = binding.verifyCodeEditText.getText().toString();

            // The lambda below uses the phone and password captured here, so the login after a
            // successful reset uses exactly the submitted values, even if the fields are edited in
            // between.
            submit(loginViewModel, phone, password, verifyCode).observe(getViewLifecycleOwner(), r->{
                if(r.isSuccess())
                {
                    // After a successful reset, signs in straight away with the phone and new
                    // password that were just submitted.
                    loginViewModel.login(phone, password);
                }
                else
                {
                    Toast.makeText(getContext(), r.getMessage(),  Toast.LENGTH_SHORT).show();
                }
            });
        });

        // The phone field gets both watchers: one revalidates the form, the other reports the
        // phone value to the view model.
        binding.phoneEditText.addTextChangedListener(registerBtnClickableTextWatcher);
        binding.phoneEditText.addTextChangedListener(verifyCodeBtnClickableTextWatcher);
        binding.pswEditText.addTextChangedListener(registerBtnClickableTextWatcher);
        binding.pswAgainEditText.addTextChangedListener(registerBtnClickableTextWatcher);
        binding.verifyCodeEditText.addTextChangedListener(registerBtnClickableTextWatcher);


        //观察loading状态变化
        loginViewModel.getLoading().observe(getViewLifecycleOwner(), loading->{
            // The progress view is shown while loading is true and set to GONE, taking no layout
            // space, otherwise.
            binding.loading.setVisibility(loading ? View.VISIBLE:View.GONE);
        });


        //重置按钮状态变化，包括文本错误信息
        loginViewModel.getRegisterFormState().observe(getViewLifecycleOwner(), registerFormState -> {
            // A field with no error in the new state has its earlier error cleared.
            if(registerFormState == null) return;

            binding.resetButton.setEnabled(registerFormState.isRegisterBtnEnabled());
            // Each error is a string resource id, resolved with getString before it is set on its
            // field.
            binding.phoneEditText.setError(registerFormState.getUsernameError() == null ? null : getString(registerFormState.getUsernameError()));
            binding.pswEditText.setError(registerFormState.getPasswordError() == null ? null : getString(registerFormState.getPasswordError()));
            binding.pswAgainEditText.setError(registerFormState.getPasswordAgainError() == null ? null : getString(registerFormState.getPasswordAgainError()));
            binding.verifyCodeEditText.setError(registerFormState.getVerifyCodeError() == null ? null : getString(registerFormState.getVerifyCodeError()));
        });

        //获取验证码按钮倒计时文本，是否可用
        loginViewModel.getVerifyCodeButtonState().observe(getViewLifecycleOwner(), verifyCodeButtonState -> {
            // A null state is skipped, so the button keeps its current label and enabled flag.
            if(verifyCodeButtonState == null) { return;}
            binding.getVerifyCodeBtn.setEnabled(verifyCodeButtonState.isEnabled());
            // The label comes from the countdown, for example 剩余59秒 while counting and 重新获取 at the
            // end.
            binding.getVerifyCodeBtn.setText(verifyCodeButtonState.getText());
        });

    }

    /**
     * The form's views; the register screen binds its own layout, which has the same views.
     */
    protected FragmentResetBinding inflateBinding(LayoutInflater inflater, ViewGroup container) {
        // attachToParent is false because the fragment returns the root from onCreateView and the
        // fragment manager adds it to the container.
        return FragmentResetBinding.inflate(inflater, container, false);
    }

    /**
     * 验证码类型
     */
    protected String getSmsType() {
        // The code type passed to sendSms for this screen.
        return "RESET_PSW";
    }

    /**
     * 提交表单: 重置密码
     */
    protected LiveData<Response<UserInfo>> submit(LoginViewModel loginViewModel, String phone, String password, String verifyCode) {
        // Returns the view model's reset LiveData; the reset button observes it and logs in on
        // success.
        return loginViewModel.resetPsw(phone, password, verifyCode);
    }
}
