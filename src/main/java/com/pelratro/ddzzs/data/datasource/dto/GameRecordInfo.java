/*
 * Record state: an id, other cards as a string, nullable game-over and win flags, and a nested
 * SuggestInfo.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import lombok.Data;

/**
 * @ClassName GameRecordInfo
 */
@Data
public class GameRecordInfo {
    private String gameRecordId;
    private String otherCards;
    private Boolean gameOver;
    private Boolean win;
    private SuggestInfo suggestInfo;
}
