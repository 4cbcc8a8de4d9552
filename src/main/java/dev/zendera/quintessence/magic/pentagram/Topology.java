/*
 * Names the shape of a link mask by testing rules in a fixed order, and the first match wins. The
 * order is: no links, one link, all five chords, all five sides, any triangle, any vertex with
 * three or more links. Otherwise the shape is a chain or a fork, decided by counting connected
 * pieces.
 */
package dev.zendera.quintessence.magic.pentagram;

import java.util.ArrayDeque;
import java.util.Locale;

public final class Topology {

    public enum Trait {
        NONE, PAIR, HUB, RING, TRIANGLE, CHAIN, FORK, STAR;

        public String id() { return name().toLowerCase(Locale.ROOT); }
    }

    private Topology() {}

    /** Name the drawing: the first rule it meets is its trait. */
    public static Trait of(int links) {
        int count = Integer.bitCount(links & 0x3FF);
        if (count == 0) return Trait.NONE;
        if (count == 1) return Trait.PAIR;
        // STAR is tested before RING, so a mask with all ten links is STAR.
        if ((links & Pentagram.STAR_MASK) == Pentagram.STAR_MASK) return Trait.STAR;
        if ((links & 0b11111) == 0b11111) return Trait.RING;

        boolean[][] adj = new boolean[5][5];
        int[] degree = new int[5];
        for (int e = 0; e < Pentagram.EDGES.length; e++) {
            if ((links & (1 << e)) == 0) continue;
            int a = Pentagram.EDGES[e][0], b = Pentagram.EDGES[e][1];
            adj[a][b] = adj[b][a] = true;
            degree[a]++;
            degree[b]++;
        }
        for (int a = 0; a < 5; a++)
            for (int b = a + 1; b < 5; b++)
                for (int c = b + 1; c < 5; c++)
                    if (adj[a][b] && adj[b][c] && adj[a][c]) return Trait.TRIANGLE;
        for (int d : degree) if (d >= 3) return Trait.HUB;

        // By this point every vertex has at most two links; for example, 0-1 plus 2-3 forms two
        // pieces, which is a FORK.
        int pieces = pieces(adj, degree);
        return pieces >= 2 ? Trait.FORK : Trait.CHAIN;
    }

    /**
     * Counts connected pieces by breadth-first search, skipping vertices with no links so they are
     * not counted as pieces.
     */
    static int pieces(boolean[][] adj, int[] degree) {
        boolean[] seen = new boolean[5];
        int n = 0;
        for (int v = 0; v < 5; v++) {
            if (degree[v] == 0 || seen[v]) continue;
            n++;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(v);
            seen[v] = true;
            while (!queue.isEmpty()) {
                int a = queue.poll();
                for (int b = 0; b < 5; b++) {
                    if (adj[a][b] && !seen[b]) {
                        seen[b] = true;
                        queue.add(b);
                    }
                }
            }
        }
        return n;
    }
}
