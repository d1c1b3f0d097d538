/*
 * Common request base carrying the user id and client version code, which every subclass inherits.
 */
package com.pelratro.ddzzs.data.datasource.dto.request;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@Data
public class BaseRequest implements Serializable {

    private String userId;

    /** 版本号 */
    private Long versionCode;
}
