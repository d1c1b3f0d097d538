package com.pelratro.ddzzs.data.datasource.dto.request;

import java.util.Map;
import lombok.Data;

/**
 * 开局请求DTO
 */
@Data
public class StartRequest extends BaseRequest {
    /** 游戏编码 */
    private String gameCode;
    /** 游戏模式 */
    private String gameMode;
    /** 用户角色 */
    private String userRole;
    /** 手牌 */
    private String handCards;
    /** 底牌 */
    private String bottomCards;
    /** 会话ID */
    private String sessionId;
    /** 扩展信息 */
    private Map<String, String> extra;
}
