package dev.zendera.quintessence.client.pocket;

/**
 * The window picture's numbers, kept apart from the renderer: the viewer's offset
 * from the glass, how far each layer slides with it, and each pane's share of the
 * picture.
 */
public final class WindowMath {

    private WindowMath() {}

    /**
     * The viewer's offset from the glass centre, in window units: lateral, vertical and
     * the depth along the outward normal. Zero at the centred pane of a wall seen from
     * straight on; swing round to a corner and the lateral term goes large. Both the
     * outside view and the landscape parallax read this, so they cannot drift apart.
     */
    public static double[] eyeInWindow(double du, double dv, double dn, int w, int h, int iu, int iv) {
        // Example: for w 3 and iu 0, ru is 1. An eye straight in front of that left pane (du 0)
        // reads −1, one cell left of the group centre.
        double ru = (w - 1) / 2.0 - iu;    // lateral offset of this pane from the group centre
        double rv = (h - 1) / 2.0 - iv;
        return new double[]{du - ru, dv - rv, dn};
    }

    /**
     * How far a layer slides for the viewer's offset: the offset over the depth (at least
     * 1.5), times the layer's strength, scaled to the crop, and capped so no layer can
     * scroll past the spare margin around the crop.
     */
    public static float[] slide(int layer, double eu, double ev, double dn, float cropW, float cropH) {
        // Depth floors at 1.5, so a viewer pressed to the glass cannot fling the layers.
        double d = Math.max(1.5, dn);
        // Out-of-range layer indices clamp into SLIDE.
        float k = SLIDE[Math.max(0, Math.min(SLIDE.length - 1, layer))];
        float su = (float) (-k * eu / d) * cropW;      // the planes move the other way: that's the depth we just read
        float sv = (float) (k * ev / d) * cropH;
        // The margin the image gives for scrolling: crop centred with (1-crop)/2 spare
        // on each side, and only 95% of it spent, so a plane never scrolls flush to the edge.
        float mu = (1f - cropW) / 2f * 0.95f;
        float mv = (1f - cropH) / 2f * 0.95f;
        return new float[]{Math.max(-mu, Math.min(mu, su)), Math.max(-mv, Math.min(mv, sv))};
    }

    /** How much of the picture the window group crops out. */
    public static final float ZOOM = 0.84f;

    /** Parallax strength per layer; layers past the end use the last value. */
    public static final float[] SLIDE = {0.16f, 0.1f, 0.045f};

    /**
     * One pane's [u0, v0, u1, v1] in the sprite's own space, after the slide, clamped
     * just inside the sprite so it does not bleed into the next one.
     */
    public static float[] paneUv(float[] crop, float[] slide, int w, int h, int iu, int iv) {
        float cw = crop[2] - crop[0];
        float ch = crop[3] - crop[1];
        // Shifts the pane's equal share of the crop by the slide. Rows count up while texture v
        // counts down, so v uses h − 1 − iv.
        float u0 = crop[0] + slide[0] + cw * iu / w;
        float u1 = crop[0] + slide[0] + cw * (iu + 1) / w;
        float v0 = crop[1] + slide[1] + ch * (h - 1 - iv) / h;
        float v1 = crop[1] + slide[1] + ch * (h - iv) / h;
        return new float[]{clamp(u0), clamp(v0), clamp(u1), clamp(v1)};
    }

    /**
     * Keeps UVs inside 0.004..0.996, so sampling never reaches a neighbouring atlas sprite.
     */
    private static float clamp(float f) { return Math.max(0.004f, Math.min(0.996f, f)); }
}
