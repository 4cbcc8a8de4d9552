package dev.zendera.quintessence.client.gui;

/** The reload geometry: a triangle fan that closes clockwise at 12 o'clock. */
public final class Sweep {
    private Sweep() {}

    /** Triangle fan points, center first. {@code left} in [0,1] is the remaining
     *  fraction; nothing remaining yields no points, otherwise the arc has at
     *  least two segments. */
    public static float[][] pie(float cx, float cy, float radius, float left, int steps) {
        left = Math.max(0f, Math.min(1f, left));
        if (left <= 0f) return new float[0][];
        // Always at least 2 segments. With steps 32 and left 0.25, n = 8.
        int n = Math.max(2, (int) Math.ceil(steps * left));
        // The centre point plus the n + 1 points along the arc.
        float[][] pts = new float[n + 2][];
        pts[0] = new float[]{cx, cy};
        // The drawn span ends at the 12 o'clock seam.
        double start = -Math.PI / 2 + 2 * Math.PI * (1f - left);
        double end = -Math.PI / 2 + 2 * Math.PI;
        for (int i = 0; i <= n; i++) {
            double a = start + (end - start) * i / n;
            pts[i + 1] = new float[]{(float) (cx + Math.cos(a) * radius), (float) (cy + Math.sin(a) * radius)};
        }
        return pts;
    }
}
