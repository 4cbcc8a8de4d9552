package dev.zendera.quintessence.client.gui;

/**
 * Where the spell-book button sits, and the clamp that keeps whatever offset the player dragged it to on screen.
 *
 * The offset is stored relative to the inventory panel; the on-screen position is rebuilt from it and clamped, so a
 * resize never leaves the button stranded off-screen.
 */
public final class ButtonPlace {

    /** The vanilla inventory background; the default x/y are distances from its top-left. */
    public static final int INV_W = 176;
    public static final int INV_H = 166;

    public static final int W = 20;
    public static final int H = 18;

    /** Default offset from the panel's top-left. */
    public static final int DEFAULT_X = 126;
    public static final int DEFAULT_Y = 61;

    /** Default offset while the recipe book is open. */
    public static final int BOOK_X = 104;
    public static final int BOOK_Y = 61;

    /** Snap distance in pixels. */
    public static final int SNAP = 3;

    private ButtonPlace() { }

    /**
     * The on-screen position for a drag offset: clamped to the screen, so a shrunken window can never strand the
     * button part-off-screen.
     */
    public static int[] onScreen(int guiLeft, int guiTop, int offX, int offY, int screenW, int screenH) {
        // Example: screen width 100, guiLeft 50 and offX 126 clamp x to 80. On a screen narrower
        // than W, max wins and x becomes 0.
        int x = Math.max(0, Math.min(screenW - W, guiLeft + offX));
        int y = Math.max(0, Math.min(screenH - H, guiTop + offY));
        return new int[] {x, y};
    }

    /** The offset clamp, for storing only positions the button could actually occupy. */
    public static int[] clampOffset(int guiLeft, int guiTop, int offX, int offY, int screenW, int screenH) {
        int[] p = onScreen(guiLeft, guiTop, offX, offY, screenW, screenH);
        // This is relative to the panel again. It differs from the input offset only when the
        // clamp moved the button.
        return new int[] {p[0] - guiLeft, p[1] - guiTop};
    }

    /**
     * One axis of the snap: the nearest target within {@link #SNAP} wins; with none in range the value stays as it
     * is. The nearest is picked, not the first within range.
     */
    public static int snap(int value, int... targets) {
        int best = value;
        // The search starts at SNAP + 1, so a target exactly SNAP away still snaps. The strict <
        // keeps the earlier target on a tie.
        int dist = SNAP + 1;
        for (int t : targets) {
            int d = Math.abs(t - value);
            if (d < dist) {
                dist = d;
                best = t;
            }
        }
        return best;
    }

    /**
     * X targets: the panel's left edge, the button flush with the panel's right edge, the right edge itself, just
     * left of the panel, and the two default offsets.
     */
    public static int snapX(int x) {
        // Example: x = 125 snaps to 126 (distance 1), while x = 130 stays put (distance 4).
        return snap(x, 0, INV_W - W, INV_W, -W, BOOK_X, DEFAULT_X);
    }

    /**
     * Y targets: the panel's top edge, the button flush with the panel's bottom edge, the bottom edge itself, just
     * above the panel, and the default height.
     */
    public static int snapY(int y) {
        // Example: y = 59 snaps to 61, and y = 150 snaps to 148, which is INV_H - H.
        return snap(y, 0, INV_H - H, INV_H, -H, DEFAULT_Y);
    }
}
