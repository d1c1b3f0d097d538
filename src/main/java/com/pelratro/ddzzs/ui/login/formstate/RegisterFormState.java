/*
 * One validation result for the register or reset form. Each Integer is a string resource id, or
 * null when that field has no error, and the fragment resolves it with getString. The flag enables
 * the submit button.
 */
package com.pelratro.ddzzs.ui.login.formstate;

import lombok.Builder;
import lombok.Getter;

@Getter
public class RegisterFormState  {
    /**
     * There are no setters, so a state does not change after the builder creates it.
     */
    private Integer usernameError;
    private Integer passwordError;
    private Integer passwordAgainError;
    private Integer verifyCodeError;
    private boolean isRegisterBtnEnabled;

    @Builder
    RegisterFormState(Integer usernameError, Integer passwordError, Integer passwordAgainError, Integer verifyCodeError, boolean isRegisterBtnEnabled) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        this.passwordAgainError = passwordAgainError;
        this.verifyCodeError = verifyCodeError;
        this.isRegisterBtnEnabled = isRegisterBtnEnabled;
    }
}
