package dev.zendera.quintessence.magic.progress;

/**
 * World-extent → panel-coordinate projection for the minimap.
 * Scales a rectangular region into a square panel by its greater dimension,
 * centres the shorter axis, and maps panel coords back to tree coords. Pure.
 */
public final class MinimapMath {

    private MinimapMath() { }

    /** Axis-aligned bounds in tree coordinates. */
    public record Bounds(double minX, double minY, double maxX, double maxY) {
        public double width() { return maxX - minX; }
        public double height() { return maxY - minY; }
    }

    /** Measure bounds of every passed (x,y) pair, padded by {@code margin}. */
    public static Bounds of(int[] xs, int[] ys, double margin) {
        // Extreme starting values let the first point set both min and max.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        // ys must be at least as long as xs.
        for (int i = 0; i < xs.length; i++) {
            minX = Math.min(minX, xs[i]); maxX = Math.max(maxX, xs[i]);
            minY = Math.min(minY, ys[i]); maxY = Math.max(maxY, ys[i]);
        }
        // With no points, a 2x2 box around the origin is returned and the margin is not applied.
        if (xs.length == 0) return new Bounds(-1, -1, 1, 1);
        return new Bounds(minX - margin, minY - margin, maxX + margin, maxY + margin);
    }

    /** Uniform scale to fit {@code bounds} into a square {@code panel}. */
    public static double scale(Bounds b, double panel) {
        // The 1e-6 floor keeps this finite when every point coincides and the margin is 0.
        return panel / Math.max(1e-6, Math.max(b.width(), b.height()));
    }

    /** Project a tree point to panel coords. */
    public static double[] toMap(Bounds b, double panel, double tx, double ty) {
        double s = scale(b, panel);
        // Example: bounds 0..100 by 0..50 with panel 200 gives s = 2, ox = 0 and oy = (200 - 100)
        // / 2 = 50, centring the short axis.
        double ox = (panel - b.width() * s) / 2, oy = (panel - b.height() * s) / 2;
        return new double[] { ox + (tx - b.minX()) * s, oy + (ty - b.minY()) * s };
    }

    /** Inverse: panel point → tree point. */
    public static double[] toTree(Bounds b, double panel, double mx, double my) {
        double s = scale(b, panel);
        double ox = (panel - b.width() * s) / 2, oy = (panel - b.height() * s) / 2;
        // This undoes toMap using the same scale and offsets.
        return new double[] { b.minX() + (mx - ox) / s, b.minY() + (my - oy) / s };
    }
}
