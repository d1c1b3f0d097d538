/*
 * Enabled flag and label for the get-code button. The countdown timer builds a new one on each
 * tick, and the fragment copies both values onto the button.
 */
package com.pelratro.ddzzs.ui.login.formstate;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * 获取验证码按钮状态
 */
@Getter
@Setter
public class VerifyCodeButtonState {

    private boolean enabled;
    private String text;

    @Builder
    VerifyCodeButtonState(boolean enabled, String text) {
        this.enabled = enabled;
        this.text = text;
    }
}
