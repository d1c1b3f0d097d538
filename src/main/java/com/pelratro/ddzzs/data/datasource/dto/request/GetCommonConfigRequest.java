package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;

/**
 * 获取公共配置请求DTO
 */
@Data
public class GetCommonConfigRequest extends BaseRequest {
    /** 配置类型 */
    private String configType;
    /** 配置键 */
    private String configKey;
}
