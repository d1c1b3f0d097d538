/*
 * Serializable Lombok bean holding an update check result: new-version flag, version code, name,
 * description and download link.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class UpdateInfo implements Serializable {
    private Boolean hasNewVersion;

    private Long versionCode;

    private String versionName;

    private String versionDesc;

    private String downloadUrl;
}
