/*
 * Serializable Lombok bean for membership state, with a check derived from its fields that decides
 * whether play is allowed.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class VipInfo implements Serializable {

    /** 是否是vip */
    private Boolean isVip;

    /** 是否过期 */
    private Boolean expired;

    /** 到期时间 */
    private String dueTime;

    /** 剩余次数 */
    private Integer leftCount;

    /** 是否可以游戏 */
    public boolean canPlay() {
        // VIPs pass only while not expired, and leftCount is then never read; non-VIPs need
        // leftCount above zero, so 2 passes and 0 fails. Any null field the evaluation reaches
        // throws NullPointerException on unboxing.
        return (isVip && !expired) || (!isVip && leftCount > 0);
    }
}
