/*
 * Records one recognition sample: its game, image URL, expected and matched cards, whether they
 * agreed, screen size and ratio.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class TrainRecordInfo implements Serializable {

    //游戏类型
    private String gameCode;

    //url
    private String imgUrl;

    //输入预期值
    private String inputCards;

    //匹配的值
    private String matchCards;

    //判决结果 true为对，false为错
    private Boolean correct;

    //屏幕尺寸
    private String screenSize;

    //比例
    private Float ratio;

}
