/*
 * Pairs base and actual widths and heights, and joins all four into one string key.
 */
package com.pelratro.ddzzs.ui.util;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Data
@ToString
public class BaseSizeAndActualSize {
    private int baseWidth;
    private int baseHeight;
    private int actualWidth;
    private int actualHeight;

    /**
     * Heights come before widths, so base 1080x1920 with actual 720x1280 gives
     * "1920_1080_1280_720".
     */
    public String getKey() {
        return String.format("%s_%s_%s_%s", baseHeight, baseWidth, actualHeight, actualWidth);
    }
}
