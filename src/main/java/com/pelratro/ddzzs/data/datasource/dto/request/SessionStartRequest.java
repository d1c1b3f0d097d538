package com.pelratro.ddzzs.data.datasource.dto.request;

import java.util.Map;
import lombok.Data;

/**
 * 会话开始请求DTO
 */
@Data
public class SessionStartRequest extends BaseRequest {
    /** 游戏编码 */
    private String gameCode;
    /** 设备信息 */
    private Map<String, String> deviceInfo;
}
