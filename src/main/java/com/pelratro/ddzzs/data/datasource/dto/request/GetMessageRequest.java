package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;

/**
 * 获取消息请求DTO
 */
@Data
public class GetMessageRequest extends BaseRequest {
    /** 场景 */
    private String scene;
}
