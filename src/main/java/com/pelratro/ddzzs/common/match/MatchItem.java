/*
 * Records one place an icon matched: the icon, a point and the match score, with size taken from
 * the icon's scaled bitmap.
 */
package com.pelratro.ddzzs.common.match;

import android.graphics.Point;

import lombok.Data;

@Data
public class MatchItem {

    private MatchIcon matchIcon;
    private Point point;
    private double score;

    public MatchItem(MatchIcon matchIcon, Point point, double score) {
        this.matchIcon = matchIcon;
        this.point = point;
        this.score = score;
    }

    /**
     * Reads the scaled icon, so it throws NullPointerException until MatchIcon.refresh has set it.
     */
    public int getWidth() {
        return matchIcon.getScaledIcon().getWidth();
    }

    public int getHeight() {
        return matchIcon.getScaledIcon().getHeight();
    }

    @Override
    public String toString() {
        return String.format("%s:(%s,%s):%.2f",
                matchIcon.getName(), point.x, point.y, score);
    }

    public String getName() {
        return matchIcon.getName();
    }
}
