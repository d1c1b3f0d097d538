/*
 * Serializable pair of a file path and a URL, with Lombok accessors.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * @ClassName FileInfo
 */
@Data
public class FileInfo implements Serializable {
    private String path;
    private String url;
}
