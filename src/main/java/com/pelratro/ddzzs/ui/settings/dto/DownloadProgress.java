/*
 * Holds a download's total and received byte counts and a finished flag, and turns them into a
 * whole-number percentage and truncated kilobyte strings for display.
 */
package com.pelratro.ddzzs.ui.settings.dto;

import lombok.Builder;
import lombok.Getter;

@Builder
public class DownloadProgress {
    @Getter
    private long totalSize;
    @Getter
    private long downloadedSize;
    @Getter
    private boolean finish;

    public String getPercent() {
        if (totalSize == 0) return "0%";
        return String.format("%s%%", getProgress());
    }

    public int getProgress() {
        // The percentage is truncated toward zero, so 512 of 2048 bytes gives 25.
        return (int) (downloadedSize * 100.0 / totalSize);
    }

    public String getTotalSizeKB() {
        return String.format("%sKB", (int) (totalSize / 1024.0));
    }

    public String getDownloadedSizeKB() {
        return String.format("%sKB", (int) (downloadedSize / 1024.0));
    }
}
