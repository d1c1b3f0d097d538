/*
 * Request body recording one training attempt: input cards versus system cards, a correctness flag
 * and screenshot metadata.
 */
package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality ignores the inherited userId and versionCode.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class AddTrainRecordRequest extends BaseRequest {

    /** 游戏码 */
    private String gameCode;

    /** 牌图片 */
    private String imgUrl;

    /** 输入手牌 */
    private String inputCards;

    /** 系统牌 */
    private String matchCards;

    /** 是否正确 */
    private Integer correct;

    /** 截屏分辨率 */
    private String screenSize;

    /** 截取比例 */
    private Float ratio;

}
