/*
 * Screen that signs the user in and returns a token to its caller. It watches the view model's
 * login result: on success it puts the token in the result Intent under "token", sets RESULT_OK
 * and finishes; on failure it shows the message in a toast. During creation it also shows the
 * agreement dialog when PrefsUtil reports a first launch.
 */
package com.pelratro.ddzzs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pelratro.ddzzs.common.util.PrefsUtil;
import com.pelratro.ddzzs.databinding.ActivityLoginBinding;
import com.pelratro.ddzzs.ui.login.AgreementDialogFragment;
import com.pelratro.ddzzs.ui.viewmodel.LoginViewModel;

public class LoginActivity extends AppCompatActivity {
    private ActivityLoginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        LoginViewModel loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // The observer is bound to this activity's lifecycle. A null value is ignored, so no
        // result is set until a real outcome arrives.
        loginViewModel.getLoginResult().observe(this, loginResult -> {
            if(loginResult == null) {
                return;
            }
            if(loginResult.isSuccess()) {
                String token = loginResult.getData().getToken();
                Intent intent = new Intent();
                // MainActivity reads this same "token" key from the result, so the key must match
                // on both sides.
                intent.putExtra("token", token);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // No result is set on failure, so the screen stays open for another attempt.
                Toast.makeText(this, loginResult.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // This runs after the observer is registered, so the dialog is shown on top of a screen
        // that is already listening for login results.
        checkFirstLaunch();
    }

    private void checkFirstLaunch() {
        boolean isFirstLaunch = PrefsUtil.isFirstLaunch(this);
        if(isFirstLaunch) {
            AgreementDialogFragment dialogFragment = new AgreementDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "AgreementDialog");
        }
    }


}
