// Stand-in for Minecraft's I18n: plain, written from this mod's calls.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    public static String get(String key, Object... args) {
        String pattern = Language.getInstance().getOrDefault(key);
        try {
            // Unlike Minecraft, skips String.format when there are no args.
            return args.length == 0 ? pattern : String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    public static boolean exists(String key) { return Language.getInstance().has(key); }
}
