/*
 * Serializable holder of three strings, pid, action and winRate; the win rate is kept as text.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description: 出牌评估结果
 */
@Data
public class EvaluateResult implements Serializable {

    private String pid;

    private String action;

    private String winRate;

}
