/*
 * Immutable result of validating the login form: nullable per-field error values and an overall
 * valid flag. Instances come from the Lombok builder, since the constructor is package-private.
 */
package com.pelratro.ddzzs.ui.login.formstate;

import lombok.Builder;
import lombok.Getter;

/**
 * Data validation state of the login form.
 */
@Getter
public class LoginFormState {
    private final Integer usernameError;
    private final Integer passwordError;
    private final boolean isDataValid;

    @Builder
    LoginFormState(Integer usernameError, Integer passwordError, boolean isDataValid) {
        this.usernameError = usernameError;
        this.passwordError = passwordError;
        this.isDataValid = isDataValid;
    }
}
