/*
 * Request naming the game record to close.
 */
package com.pelratro.ddzzs.data.datasource.dto.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality ignores the inherited fields.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class CloseRequest extends BaseRequest {

    /** 游戏id */
    private String gameRecordId;
}
