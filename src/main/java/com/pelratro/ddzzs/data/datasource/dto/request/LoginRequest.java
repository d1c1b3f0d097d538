package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;

/**
 * 登录请求DTO
 */
@Data
public class LoginRequest extends BaseRequest {
    /** 手机号 */
    private String phone;
    /** 密码 */
    private String password;
}
