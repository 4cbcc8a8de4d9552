/*
 * Holds one codex colour palette as seven RGB ints, with a codec that reads each field from theme
 * JSON as a hex string. HEX accepts an optional leading '#' and then exactly six hex digits;
 * anything else becomes a DataResult error rather than an exception. NEUTRAL is the fallback
 * palette.
 */
package dev.zendera.quintessence.client.gui;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * One codex colour palette.
 *
 * <p>Every colour is RGB, written as {@code #RRGGBB} in theme files.
 */
public record CodexTheme(int accent, int background, int panel, int panelHi,
                         int frame, int frameHi, int glow) {

    private static final Codec<Integer> HEX = Codec.STRING.comapFlatMap(s -> {
        try {
            String t = s.startsWith("#") ? s.substring(1) : s;
            // The length is checked after any '#' is removed, so "#FFF" is rejected while
            // "#1a2b3c" parses to 0x1A2B3C.
            if (t.length() != 6) {
                return DataResult.error(() -> "a colour is #RRGGBB: " + s);
            }
            return DataResult.success(Integer.parseInt(t, 16));
        } catch (NumberFormatException e) {
            return DataResult.error(() -> "not a colour: " + s);
        }
    }, c -> String.format("#%06X", c & 0xffffff));

    /**
     * All seven fields are required, and the JSON keys use snake_case, such as panel_hi and
     * frame_hi.
     */
    public static final Codec<CodexTheme> CODEC = RecordCodecBuilder.create(i -> i.group(
            HEX.fieldOf("accent").forGetter(CodexTheme::accent),
            HEX.fieldOf("background").forGetter(CodexTheme::background),
            HEX.fieldOf("panel").forGetter(CodexTheme::panel),
            HEX.fieldOf("panel_hi").forGetter(CodexTheme::panelHi),
            HEX.fieldOf("frame").forGetter(CodexTheme::frame),
            HEX.fieldOf("frame_hi").forGetter(CodexTheme::frameHi),
            HEX.fieldOf("glow").forGetter(CodexTheme::glow)
    ).apply(i, CodexTheme::new));

    /** The built-in theme, used whenever no other theme applies. */
    public static final CodexTheme NEUTRAL = new CodexTheme(
            0xe3b341, 0x140c20, 0x1c1230, 0x2a1c46,
            0x5b3f85, 0xb98cff, 0xb98cff);
}
