package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;

/**
 * 发送短信验证码请求DTO
 */
@Data
public class SendSmsRequest extends BaseRequest {
    /** 验证码类型 */
    private String smsType;
    /** 手机号 */
    private String phone;
}
