/*
 * Finds the longest run of points, taken in x order, in which each x lies within a given gap of
 * the previous one.
 */
package com.pelratro.ddzzs.common.util;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PointUtil {
    /**
     * Sorts the caller's list in place and needs at least one point, since points.get(0) throws on
     * an empty list. For example, x 10, 30, 35, 80, 90, 100 with distance 20 give the runs 10..35
     * and 80..100, and because Collections.max keeps the first maximum, the tie returns the
     * leftmost run.
     */
    public static List<Point> findHorizontalSequence(List<Point> points, int xDistance) {
        // 按照x值从低到高排序
        points.sort(Comparator.comparingInt(point -> point.x));

        // 初始化变量
        List<List<Point>> groups = new ArrayList<>();
        List<Point> currentGroup = new ArrayList<>();
        currentGroup.add(points.get(0));

        // 遍历排序后的点集
        for (int i = 1; i < points.size(); i++) {
            int xDist = calculateHorizontalDistance(points.get(i), points.get(i - 1));
            // The gap test is inclusive, so a gap exactly equal to xDistance still joins the run.
            if (xDist <= xDistance) {
                currentGroup.add(points.get(i));
            } else {
                // 保存当前连续组
                if (!currentGroup.isEmpty()) {
                    groups.add(new ArrayList<>(currentGroup));
                }
                currentGroup.clear();
                currentGroup.add(points.get(i));
            }
        }

        // 处理最后一个组
        if (!currentGroup.isEmpty()) {
            groups.add(new ArrayList<>(currentGroup));
        }
        return Collections.max(groups, Comparator.comparingInt(List::size));
    }


    public static int calculateHorizontalDistance(Point point1, Point point2) {
        return Math.abs(point1.x - point2.x);
    }

    /**
     * Half-open: startX is included and endX is not.
     */
    public static boolean inRange(int x, int startX, int endX) {
        return x >= startX && x < endX;
    }

}
