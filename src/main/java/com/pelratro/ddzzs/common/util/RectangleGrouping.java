/*
 * Splits rectangles into groups in which every rectangle is linked to the others by a chain of
 * overlapping pairs, so two members of one group need not overlap directly.
 * groupOverlappingRectangles tests each pair with isOverlap, merges the overlapping list indices
 * in UnionFind, then buckets each index by its final root. main prints the grouping of six sample
 * rectangles.
 */
package com.pelratro.ddzzs.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二维平面位置工具类
 * 判断矩形是否相交，并归类成同组
 */

public class RectangleGrouping {

    /**
     * 并查集数据结构，用于管理矩形的分组
     */
    static class UnionFind {
        int[] parent; // 父节点数组
        int[] rank; // 用于按秩合并的秩数组

        /**
         * 构造函数，初始化并查集
         * @param size 集合大小
         */
        public UnionFind(int size) {
            parent = new int[size];
            rank = new int[size];
            for (int i = 0; i < size; i++) {
                parent[i] = i; // 初始化每个元素的父节点为自身
                rank[i] = 1; // 初始化每个元素的秩为1
            }
        }

        /**
         * 查找元素所在集合的根节点，同时进行路径压缩
         * @param i 元素索引
         * @return 根节点索引
         */
        public int find(int i) {
            while (i != parent[i]) {
                parent[i] = parent[parent[i]]; // 路径压缩
                i = parent[i];
            }
            return i;
        }

        /**
         * 合并两个元素所在的集合
         * @param i 元素一的索引
         * @param j 元素二的索引
         */
        public void union(int i, int j) {
            int rootI = find(i);
            int rootJ = find(j);

            if (rootI != rootJ) {
                // 按秩合并
                if (rank[rootI] < rank[rootJ]) {
                    parent[rootI] = rootJ;
                    // Since every rank starts at 1 and a merge adds the absorbed root's value,
                    // rank holds the element count of each root's set.
                    rank[rootJ] += rank[rootI];
                } else {
                    // On a tie the first argument's root wins: union(0, 1) on fresh sets makes 0
                    // the root of a set of 2.
                    parent[rootJ] = rootI;
                    rank[rootI] += rank[rootJ];
                }
            }
        }
    }

    /**
     * 判断两个矩形是否相交
     * @param r1 矩形一
     * @param r2 矩形二
     * @return 如果两个矩形相交返回true，否则返回false
     */
    public static boolean isOverlap(Rectangle r1, Rectangle r2) {

        // 几个不相交的条件

        // 1. r1在r2的右边

        if (r1.x >= r2.x + r2.width) {
            // The checks use >=, so rectangles that only share an edge, such as x 0 to 10 and x 10
            // to 20, do not overlap.
            return false;
        }

        // 2. r2在r1的右边

        if (r2.x >= r1.x + r1.width) {
            return false;
        }

        // 3. r1在r2的上边

        if (r1.y >= r2.y + r2.height) {
            return false;
        }

        // 4. r2在r1的上边

        if (r2.y >= r1.y + r1.height) {
            return false;
        }

        // 如果上述条件都不满足，则两个矩形相交

        return true;
    }

    /**
     * 接收一组矩形，将它们分割成多个组，子组保存的是同组的矩形
     * @param rectangles 一组矩形
     * @return 分组后的矩形列表
     */
    public static List<List<Rectangle>> groupOverlappingRectangles(List<Rectangle> rectangles) {
        // Null or empty input gives a new empty list, never null.
        if (rectangles == null || rectangles.isEmpty()) {
            return new ArrayList<>();
        }

        int n = rectangles.size();
        UnionFind uf = new UnionFind(n);

        // 步骤 1: 两两比较所有矩形，合并相交的集合

        for (int i = 0; i < n; i++) {
            // Starting j at i + 1 tests each unordered pair once: n(n-1)/2 checks, which is 15 for
            // the six rectangles in main.
            for (int j = i + 1; j < n; j++) {
                if (isOverlap(rectangles.get(i), rectangles.get(j))) {
                    uf.union(i, j);
                }
            }
        }

        // 步骤 2: 收集结果

        // 使用 Map 来临时存储分组，键是根节点，值是该组的矩形列表
        Map<Integer, List<Rectangle>> groups = new HashMap<>();
        for (int i = 0; i < n; i++) {
            int root = uf.find(i);
            // Members join their group in input order, but the groups come out in the HashMap's
            // order of root index, not input order.
            groups.computeIfAbsent(root, k -> new ArrayList<>()).add(rectangles.get(i));
        }

        // 将 Map 的值转换为结果列表
        return new ArrayList<>(groups.values());
    }

    /**
     * 矩形类，用于表示矩形的属性
     */
    static class Rectangle {
        /**
         * Grouping works on list positions; id is used only in toString.
         */
        int id;
        int x;
        int y;
        int width;
        int height;

        public Rectangle(int id, int x, int y, int width, int height) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "Rect[id=" + id + ", x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + "]";
        }
    }

    /**
     * 主函数，用于测试分组功能
     * @param args 命令行参数
     */
    public static void main(String[] args) {
        // Rect 1 (0 to 10) and rect 2 (5 to 15) overlap; rect 3 starts at 15, where rect 2 ends,
        // so it stays apart; rect 6 lies inside rect 5; the expected groups are {1, 2}, {3}, {4}
        // and {5, 6}.
        List<Rectangle> testRectangles = Arrays.asList(
                new Rectangle(1, 0, 0, 10, 10),   // 矩形1
                new Rectangle(2, 5, 5, 10, 10),   // 矩形2 (与1相交)
                new Rectangle(3, 15, 15, 5, 5),   // 矩形3
                new Rectangle(4, 100, 100, 20, 20),// 矩形4
                new Rectangle(5, 200, 200, 50, 50),// 矩形5
                new Rectangle(6, 220, 220, 10, 10) // 矩形6 (与5相交)
        );

        List<List<Rectangle>> groups = groupOverlappingRectangles(testRectangles);

        System.out.println("分组结果：");
        for (int i = 0; i < groups.size(); i++) {
            System.out.println("第 " + (i + 1) + " 组:");
            List<Rectangle> group = groups.get(i);
            for (Rectangle rectangle : group) {
                System.out.println("  " + rectangle);
            }
        }
    }
}
