// Stand-in for EMI's EmiTexture: plain, written from this mod's calls.
package dev.emi.emi.api.render;

public record EmiTexture(String name, int width, int height) {
    public static final EmiTexture EMPTY_ARROW = new EmiTexture("empty_arrow", 24, 17);
}
