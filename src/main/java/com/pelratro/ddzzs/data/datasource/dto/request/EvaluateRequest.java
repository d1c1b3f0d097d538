/*
 * Request carrying a game code, game mode and hand cards for evaluation.
 */
package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality ignores the inherited userId and versionCode.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class EvaluateRequest extends BaseRequest {

    /** 游戏码 */
    private String gameCode;

    /** 游戏模式 */
    private String gameMode;

    /** 手牌 */
    private String handCards;
}
