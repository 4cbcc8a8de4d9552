package dev.zendera.quintessence.client.staff;

/** Shades one material colour into the four tint layers of a staff part, darkest first. */
public final class PartTones {

    /** Brightness of tones 0 to 3. */
    private static final float[] SHADE = {0.55f, 0.75f, 1.0f, 1.2f};

    private PartTones() {}

    /** The colour {@code rgb} (0xRRGGBB) shaded for {@code tone}, clamped to 0..3. */
    public static int tone(int rgb, int tone) {
        float f = SHADE[Math.max(0, Math.min(3, tone))];
        int r = Math.min(255, Math.round(((rgb >> 16) & 0xFF) * f));
        int g = Math.min(255, Math.round(((rgb >> 8) & 0xFF) * f));
        int b = Math.min(255, Math.round((rgb & 0xFF) * f));
        return (r << 16) | (g << 8) | b;
    }
}
