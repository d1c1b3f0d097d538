/*
 * Groups match items whose rectangles overlap, either directly or through a chain of overlaps,
 * using union-find over list indices. groupOverlappingRectangles tests every pair once, which is
 * quadratic in the item count, and unions overlapping indices. It then buckets the items by root.
 * Within a group, items keep their input order.
 */
package com.pelratro.ddzzs.common.match.filter;

import com.pelratro.ddzzs.common.match.MatchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 使用并查集将相互重叠的匹配项分组
public class MatchItemGrouping {
    static class UnionFind {
        /**
         * Each index starts as its own root. rank is summed on union, so it holds the size of a
         * root's set rather than a height.
         */
        int[] parent;
        int[] rank;

        public UnionFind(int n) {
            parent = new int[n];
            rank = new int[n];
            for (int i = 0; i < n; i++) {
                parent[i] = i;
                rank[i] = 1;
            }
        }

        public int find(int x) {
            while (x != parent[x]) {
                // Path halving: each visited node is re-pointed to its grandparent, which shortens
                // later lookups.
                parent[x] = parent[parent[x]]; // 路径压缩
                x = parent[x];
            }
            return x;
        }

        public void union(int x, int y) {
            int rootX = find(x);
            int rootY = find(y);
            if (rootX != rootY) {
                // The smaller set is attached under the larger. On a tie, y's root goes under x's
                // root.
                if (rank[rootX] < rank[rootY]) {
                    parent[rootX] = rootY;
                    rank[rootY] += rank[rootX];
                } else {
                    parent[rootY] = rootX;
                    rank[rootX] += rank[rootY];
                }
            }
        }
    }

    /**
     * Edges are half-open, so rectangles that only touch do not overlap. For example, an r2 at x 0
     * with width 10 and an r1 at x 10 give false.
     */
    public static boolean isOverlap(MatchItem r1, MatchItem r2) {
        if (r1.getPoint().x >= r2.getPoint().x + r2.getWidth()) return false;
        if (r2.getPoint().x >= r1.getPoint().x + r1.getWidth()) return false;
        if (r1.getPoint().y >= r2.getPoint().y + r2.getHeight()) return false;
        if (r2.getPoint().y >= r1.getPoint().y + r1.getHeight()) return false;
        return true;
    }

    public static List<List<MatchItem>> groupOverlappingRectangles(List<MatchItem> rectangles) {
        // Null or empty input yields a new empty list, not null.
        if (rectangles == null || rectangles.isEmpty()) return new ArrayList<>();

        int n = rectangles.size();
        UnionFind uf = new UnionFind(n);

        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                if (isOverlap(rectangles.get(i), rectangles.get(j))) {
                    uf.union(i, j);
                }
            }
        }

        // 分组
        Map<Integer, List<MatchItem>> groupMap = new HashMap<>();
        for (int i = 0; i < n; i++) {
            int root = uf.find(i);
            groupMap.computeIfAbsent(root, k -> new ArrayList<>()).add(rectangles.get(i));
        }

        // Group order follows HashMap iteration over root indices, not input order.
        return new ArrayList<>(groupMap.values());
    }


}
