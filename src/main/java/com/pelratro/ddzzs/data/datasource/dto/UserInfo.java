/*
 * Serializable Lombok bean holding a user's profile strings and a nested VipInfo with membership
 * and play-count state.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserInfo implements Serializable {

    private String userId;

    private String phone;

    private String nickName;

    private String email;

    private String avatar;

    private String createTime;

    private VipInfo vipInfo;
}
