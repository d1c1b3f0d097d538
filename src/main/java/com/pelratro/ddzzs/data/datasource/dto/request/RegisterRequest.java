package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;

/**
 * 注册请求DTO
 */
@Data
public class RegisterRequest extends BaseRequest {
    /** 手机号 */
    private String phone;
    /** 密码 */
    private String password;
    /** 验证码 */
    private String verifyCode;
}
