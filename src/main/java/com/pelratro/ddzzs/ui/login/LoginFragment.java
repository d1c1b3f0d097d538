/*
 * Builds the login form, sends every text change to the activity-scoped LoginViewModel for
 * validation, and shows its loading and form-state LiveData in the views. The login button sends
 * the current phone number and password, and the two links navigate to the register and reset
 * screens.
 */
package com.pelratro.ddzzs.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.pelratro.ddzzs.R;
import com.pelratro.ddzzs.databinding.FragmentLoginBinding;
import com.pelratro.ddzzs.ui.viewmodel.LoginViewModel;

/**
 * 登录界面. The result is observed by LoginActivity, which shares this LoginViewModel.
 */
public class LoginFragment extends Fragment {

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private FragmentLoginBinding binding;

    private LoginViewModel loginViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLoginBinding.inflate(inflater, container, false);
        // Scoped to the activity, so this is the same instance that LoginActivity observes.
        loginViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
        return binding.getRoot();
    }

    /**
     * 登录按钮文本监听器
     */
    private final TextWatcher loginBtnClickableTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Re-reads both fields on each change, so the form state always reflects the complete
            // pair.
            loginViewModel.loginDataChanged(
                    binding.phoneEditText.getText().toString(),
                    binding.pswEditText.getText().toString(),
                    true);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //登录按钮监听
        binding.loginButton.setOnClickListener(v -> loginViewModel.login(
                binding.phoneEditText.getText().toString(),
                binding.pswEditText.getText().toString()));

        binding.toRegisterTv.setOnClickListener(v -> Navigation.findNavController(v).navigate(R.id.login_to_register));
        binding.toResetTv.setOnClickListener(v -> Navigation.findNavController(v).navigate(R.id.login_to_reset));

        // The same watcher is attached to both fields, so editing either one revalidates the form.
        binding.phoneEditText.addTextChangedListener(loginBtnClickableTextWatcher);
        binding.pswEditText.addTextChangedListener(loginBtnClickableTextWatcher);

        //观察loading状态变化
        loginViewModel.getLoading().observe(getViewLifecycleOwner(), loading -> {
            binding.loading.setVisibility(loading ? View.VISIBLE : View.GONE);
        });

        //登录按钮状态变化，包括文本错误信息
        loginViewModel.getLoginFormState().observe(getViewLifecycleOwner(), loginFormState -> {
            if (loginFormState == null) return;

            // The button is enabled only while the view model reports valid data.
            binding.loginButton.setEnabled(loginFormState.isDataValid());
            // An error is set only when the state carries one.
            if (loginFormState.getUsernameError() != null) {
                binding.phoneEditText.setError(getString(loginFormState.getUsernameError()));
            }
            if (loginFormState.getPasswordError() != null) {
                binding.pswEditText.setError(getString(loginFormState.getPasswordError()));
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references, because the fragment can outlive its view.
        binding = null;
    }
}
