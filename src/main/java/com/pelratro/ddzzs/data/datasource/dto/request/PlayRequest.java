package com.pelratro.ddzzs.data.datasource.dto.request;

import com.pelratro.ddzzs.data.datasource.dto.SuggestInfo;
import lombok.Data;

/**
 * 出牌/操作请求DTO
 */
@Data
public class PlayRequest extends BaseRequest {
    /** 游戏记录ID */
    private String gameRecordId;
    /** 玩家角色 */
    private String playerRole;
    /** 操作牌 */
    private String actionCards;
    /** 打法建议 */
    private SuggestInfo suggestInfo;
}
