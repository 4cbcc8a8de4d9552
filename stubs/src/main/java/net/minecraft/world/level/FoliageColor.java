// Stand-in for Minecraft's FoliageColor: plain, written from this mod's calls.
package net.minecraft.world.level;

public final class FoliageColor {
    private FoliageColor() {
    }

    /** A plain green blend by temperature and downfall, no colour map. */
    public static int get(double temperature, double downfall) {
        double t = Math.max(0, Math.min(1, temperature));
        double d = Math.max(0, Math.min(1, downfall)) * t;
        int r = (int) (0x60 + 0x20 * t - 0x30 * d);
        int g = (int) (0x90 + 0x20 * d);
        int b = (int) (0x30 + 0x10 * d);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }




    public static int getMangroveColor() {
        return 0xFF92C648;
    }
}
