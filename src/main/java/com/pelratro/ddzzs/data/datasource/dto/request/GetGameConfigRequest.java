package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;

/**
 * 获取对局配置请求DTO
 */
@Data
public class GetGameConfigRequest extends BaseRequest {
    /** 游戏编码 */
    private String gameCode;
}
