// Stand-in for GeckoLib's Color: plain, written from this mod's calls.
package software.bernie.geckolib.util;

public record Color(int argb) {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    public static Color ofOpaque(int rgb) {
        return new Color(0xFF000000 | rgb);
    }

    public int getColor() {
        return argb;
    }
}
