/*
 * Turns the reset-password screen into the register screen by overriding three hooks of
 * ResetPswFragment. It inflates the register layout but binds it as FragmentResetBinding, asks for
 * SMS codes of type REGISTER, and submits through LoginViewModel.register, which hands back the
 * new user's info.
 */
package com.pelratro.ddzzs.ui.login;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.data.datasource.Response;
import com.pelratro.ddzzs.data.datasource.dto.UserInfo;
import com.pelratro.ddzzs.databinding.FragmentResetBinding;
import com.pelratro.ddzzs.ui.viewmodel.LoginViewModel;

/**
 * 注册界面: the reset screen's form with a register code, then registering and logging in.
 */
public class RegisterFragment extends ResetPswFragment {

    @Override
    protected FragmentResetBinding inflateBinding(LayoutInflater inflater, ViewGroup container) {
        // FragmentResetBinding.bind looks its views up by id, so fragment_register must keep every
        // id the reset binding expects.
        return FragmentResetBinding.bind(inflater.inflate(R.layout.fragment_register, container, false));
    }

    @Override
    protected String getSmsType() {
        return "REGISTER";
    }

    @Override
    protected LiveData<Response<UserInfo>> submit(LoginViewModel loginViewModel, String phone, String password, String verifyCode) {
        return loginViewModel.register(phone, password, verifyCode);
    }
}
