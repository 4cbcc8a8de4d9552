/*
 * Turns a valid pentagram drawing into element discoveries for a server player. discover walks the
 * elements weighted in the drawing and unlocks, in the player's Knowledge, each registered element
 * of order 2 or higher the player does not know yet. Only if something was new does it offer the
 * first-hybrid hint and sync the knowledge attachment once. Then, for each new element, it sends a
 * toast, a coloured chat message, two particle effects and a chord sound.
 */
package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.hints.Hint;
import dev.zendera.quintessence.magic.hints.Hints;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class Discoveries {

    /**
     * Order-4 elements with one of these paths get the "fourth" message; other order-4 elements
     * get "fourth_open".
     */
    private static final Set<String> NECROMANCY = Set.of("bone", "decay");

    private Discoveries() {
    }

    public static List<ResourceLocation> discover(ServerPlayer p, Pentagram.Result drawing) {
        List<ResourceLocation> found = new ArrayList<>();
        // A null or invalid drawing returns an empty, mutable list and changes no state.
        if (drawing == null || !drawing.valid()) return found;
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        Registry<Element> registry = Elements.registry(p.server.registryAccess());
        for (ResourceLocation e : drawing.weights().keySet()) {
            // Only elements of order 2 and above are discovered by drawing.
            if (registry.containsKey(e) && Elements.order(registry, e) >= 2 && !k.knowsElement(e)) {
                k.unlockElement(e);
                found.add(e);
            }
        }
        // Returning here skips the hint, the sync and all feedback, so repeating an already known
        // drawing is silent.
        if (found.isEmpty()) return found;
        Hints.offer(p, Hint.FIRST_HYBRID);
        // The sync runs once, after all unlocks and before any per-element feedback.
        p.syncData(QAttachments.KNOWLEDGE);
        for (ResourceLocation e : found) {
            DiscoveryToasts.element(p, e);
            int c = Elements.color(registry, e);
            Component name = Component
                    .translatableWithFallback("element." + e.getNamespace() + "." + e.getPath(), e.getPath())
                    .withColor(c);
            // The message key follows the element's order: 5 or more gives "fifth", 4 gives
            // "fourth" or "fourth_open", 3 gives "third", and 2 gives the plain
            // "quintessence.discovery". The argument is the element name in its colour, which
            // falls back to the raw path when no translation exists.
            p.sendSystemMessage(
                    Component.translatable(Elements.order(registry, e) >= 5 ?
                            "quintessence.discovery.fifth" : Elements.order(registry, e) >= 4 ?
                            NECROMANCY.contains(e.getPath()) ? "quintessence.discovery.fourth" :
                                    "quintessence.discovery.fourth_open" : Elements.order(registry, e) >= 3 ?
                            "quintessence.discovery.third" : "quintessence.discovery",
                            name)
                            .withStyle(ChatFormatting.LIGHT_PURPLE));
            Fx.play(p.serverLevel(), FxKind.BURST, p.position().add(0, 1.2, 0), c, 1.2f);
            Fx.play(p.serverLevel(), FxKind.RING, p.position().add(0, 0.1, 0), c, 2.0f);
            List<DeferredHolder<SoundEvent, SoundEvent>> notes = QSounds.chords();
            // The chord index is the element's order, clamped to the last entry. With five chords,
            // order 3 plays index 3 and order 7 plays index 4. A null player makes the sound reach
            // every nearby player, including p.
            p.level().playSound(null, p.blockPosition(),
                    notes.get(Math.min(notes.size() - 1, Elements.order(registry, e))).get(),
                    SoundSource.PLAYERS, 0.9f, 1.0f);
        }
        return found;
    }
}
