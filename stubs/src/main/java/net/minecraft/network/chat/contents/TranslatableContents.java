// Stand-in for Minecraft's TranslatableContents: plain, written from this mod's calls.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/** Resolves its key through {@link Language} at visit time and fills %s / %n$s with the arguments. */
public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    public String getFallback() { return fallback; }

    public Object[] getArgs() { return args; }

    /**
     * Unlike Minecraft, which keeps the split parts until the language changes, this stub looks up
     * and splits the pattern again on every visit.
     */
    private List<FormattedText> decompose() {
        Language lang = Language.getInstance();
        String pattern = fallback != null ? lang.getOrDefault(key, fallback) : lang.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        Matcher m = FORMAT.matcher(pattern);
        int last = 0, implicit = 0;
        try {
            while (m.find()) {
                // A stray % that the pattern does not match, such as "%!", stays here as plain
                // text, whereas Minecraft rejects the pattern and shows it whole.
                if (m.start() > last) parts.add(FormattedText.of(pattern.substring(last, m.start())));
                String type = m.group(2);
                if ("%".equals(type)) {
                    parts.add(FormattedText.of("%"));
                } else if ("s".equals(type)) {
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : implicit++;
                    parts.add(argument(index));
                } else {
                    throw new IllegalArgumentException("Unsupported format: " + m.group());
                }
                last = m.end();
            }
            if (last < pattern.length()) parts.add(FormattedText.of(pattern.substring(last)));
        } catch (RuntimeException e) {
            return List.of(FormattedText.of(pattern));
        }
        return parts;
    }

    private FormattedText argument(int index) {
        if (index < 0 || index >= args.length) throw new IllegalArgumentException("Missing argument " + index);
        Object arg = args[index];
        if (arg instanceof Component c) return c;
        return FormattedText.of(arg == null ? "null" : arg.toString());
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText part : decompose()) {
            Optional<T> r = part.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }

    @Override
    public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
