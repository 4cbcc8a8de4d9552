/*
 * Registers item tint handlers so that the formula fragment and the research note take the colour
 * of their school's element, each on a different tint layer.
 */
package dev.zendera.quintessence.client;

import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.fragment.Fragments;
import dev.zendera.quintessence.registry.QItems;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

/** Client ItemColour handlers for the fragment and the note. */
public final class FragmentClient {
    private FragmentClient() {
    }

    /**
     * Falls back to light grey when no level is loaded or the stack has no school. Otherwise it
     * looks the colour up in the level's element registry.
     */
    private static int colour(ItemStack stack) {
        var level = Minecraft.getInstance().level;
        Optional<ResourceLocation> school = Fragments.school(stack);
        if (level == null || school.isEmpty()) return 0xB0B0B0;
        return Elements.color(Elements.registry(level.registryAccess()), school.get());
    }

    public static void colors(RegisterColorHandlersEvent.Item event) {
        // Only tint layer 0 of the fragment is coloured, with the alpha byte forced to opaque.
        // Other layers return opaque white, which leaves the texture as drawn.
        event.register((stack, index) -> index == 0 ? 0xff000000 | colour(stack) : 0xFFFFFFFF,
                QItems.FORMULA_FRAGMENT.get());
        // The note tints layer 1 instead, leaving layer 0 untouched.
        event.register((stack, index) -> index == 1 ? 0xff000000 | colour(stack) : 0xFFFFFFFF,
                QItems.RESEARCH_NOTE.get());
    }
}
