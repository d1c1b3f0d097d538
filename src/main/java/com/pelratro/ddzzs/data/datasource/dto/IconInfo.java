/*
 * Pairs an icon's name, path, URL and numeric threshold with a loaded bitmap.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import android.graphics.Bitmap;

import lombok.Data;

@Data
public class IconInfo {

    private String name;

    private String path;

    private Double threshold;

    private String url;

    /**
     * Being transient, the bitmap is left out of the serialized state.
     */
    private transient Bitmap bitmap;
}
