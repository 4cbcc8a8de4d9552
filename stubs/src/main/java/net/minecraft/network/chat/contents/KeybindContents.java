// Stand-in for Minecraft's KeybindContents: plain, written from this mod's calls.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public record KeybindContents(String name) implements ComponentContents {
    public String getName() { return name; }

    /** The bound key's name, as the client resolves it. */
    private Component key() { return KeyMapping.createNameSupplier(name).get(); }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) { return key().visit(consumer); }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) { return key().visit(consumer, style); }
}
