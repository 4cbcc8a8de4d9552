// Stand-in for Minecraft's Font: plain, written from this mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Measures every char as {@link #CHAR_W} px wide. */
public class Font {
    public static final int CHAR_W = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_W; }
    public int width(FormattedText text) { return width(text.getString()); }
    public int width(FormattedCharSequence seq) { return width(plain(seq)); }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int n = Math.max(0, maxWidth / CHAR_W);
        return text.length() <= n ? text : text.substring(0, n);
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        // Every line gets only the outer component's own style here; Minecraft's Font keeps each
        // styled part's style when it splits.
        Style style = text instanceof net.minecraft.network.chat.Component c ? c.getStyle() : Style.EMPTY;
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) out.add(FormattedCharSequence.forward(line, style));
        return out;
    }

    /** Greedy word wrap by the fixed char width; newlines always break. */
    static List<String> wrap(String text, int maxWidth) {
        int max = Math.max(1, maxWidth / CHAR_W);
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (word.length() > max) {
                    if (!line.isEmpty()) { out.add(line.toString()); line.setLength(0); }
                    out.add(word.substring(0, max));
                    word = word.substring(max);
                }
                if (line.isEmpty()) line.append(word);
                else if (line.length() + 1 + word.length() <= max) line.append(' ').append(word);
                else { out.add(line.toString()); line.setLength(0); line.append(word); }
            }
            out.add(line.toString());
        }
        return out;
    }

    /** The plain characters of a sequence. */
    public static String plain(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((index, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }
}
