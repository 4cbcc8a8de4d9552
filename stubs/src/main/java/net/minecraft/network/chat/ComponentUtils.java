// Stand-in for Minecraft's ComponentUtils: plain, written from this mod's calls.
package net.minecraft.network.chat;

import java.util.Collection;
import java.util.function.Function;

public final class ComponentUtils {
    private ComponentUtils() {
    }

    public static MutableComponent wrapInSquareBrackets(Component c) {
        return Component.translatableWithFallback("chat.square_brackets", "[%s]", c);
    }

}
