package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;

/**
 * 获取训练记录请求DTO
 */
@Data
public class GetTrainRecordRequest extends BaseRequest {
    /** 游戏编码 */
    private String gameCode;
    /** 屏幕尺寸 */
    private String screenSize;
}
