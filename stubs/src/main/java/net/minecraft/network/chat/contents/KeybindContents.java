// Stand-in for Minecraft's KeybindContents: plain, written from this mod's calls.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public record KeybindContents(String name) implements ComponentContents {
    public String getName() { return name; }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) { return consumer.accept(name); }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) { return consumer.accept(style, name); }
}
