package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Unlocks every starter element, spell and rune the player does not know yet.
 *
 * When the player had no spells and no elements before the call, the first free grimoire
 * slots are also filled with a bolt matrix for each basic element whose basic spell exists.
 */
public final class Starters {

    private static final List<String> BASIC_ORDER = List.of("fire", "water", "earth", "air", "aether");

    private Starters() {
    }

    public static void grant(ServerPlayer p) {
        var knowledge = p.getData(QAttachments.KNOWLEDGE);
        // Decided before any unlocking, because once starter entries are added the knowledge is no
        // longer empty and the player would never count as fresh.
        boolean fresh = knowledge.spells().isEmpty() && knowledge.elements().isEmpty();

        var access = p.level().registryAccess();
        boolean changed = false;

        // Unlock starter elements + spells + runes. Already-owned entries remain alone.
        for (var e : access.registryOrThrow(QDatapackRegistries.ELEMENT).entrySet()) {
            if (e.getValue().starter()) {
                // The |= keeps every unlock running and makes changed true if any one call reports
                // a change, so the sync below is sent only when something was added.
                changed |= knowledge.unlockElement(e.getKey().location());
            }
        }
        // Sorted by id so starter spells unlock in the same order whatever order the registry
        // iterates in.
        var starterSpells = access.registryOrThrow(QDatapackRegistries.SPELL).entrySet().stream()
                .filter(entry -> entry.getValue().starter())
                .map(entry -> entry.getKey().location())
                .sorted()
                .toList();
        for (var s : starterSpells) changed |= knowledge.unlockSpell(s);
        for (var e : access.registryOrThrow(QDatapackRegistries.RUNE).entrySet()) {
            if (e.getValue().starter()) {
                changed |= knowledge.unlockRune(e.getKey().location());
            }
        }
        if (changed) {
            p.syncData(QAttachments.KNOWLEDGE);
        }

        if (!fresh) return;

        // Default bolt matrices, one per basic element, with the element on the first vertex.
        var grim = p.getData(QAttachments.GRIMOIRE);
        // Capped at 16 whatever the config says.
        int slots = Math.min(QConfig.get(QConfig.GRIMOIRE_SLOTS), 16);
        var elements = access.registryOrThrow(QDatapackRegistries.ELEMENT);
        var spellRegistry = access.registryOrThrow(QDatapackRegistries.SPELL);
        int at = 0;
        for (var name : BASIC_ORDER) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("quintessence", name);
            Element el = elements.get(id);
            // An element is skipped when slots run out, it is unregistered, it has no basic spell,
            // that spell is not registered, or the slot at the cursor is occupied. The cursor first
            // skips occupied slots and otherwise advances only when a matrix is written.
            while (at < slots && !grim.get(at).isEmpty()) at++;
            if (at >= slots || el == null || el.basicSpell().isEmpty()
                    || !spellRegistry.containsKey(el.basicSpell().get())
                    || !grim.get(at).isEmpty()) continue;
            // Five vertices, all empty except the first, which holds the element id.
            List<Optional<ResourceLocation>> verts = new ArrayList<>(Collections.nCopies(5, Optional.empty()));
            verts.set(0, Optional.of(id));
            grim.set(at++, Optional.of(new SpellMatrix(ResourceLocation.fromNamespaceAndPath("quintessence", "bolt"), verts, 0)));
        }
        // Sent on every fresh grant, even if no slot was written.
        p.syncData(QAttachments.GRIMOIRE);
    }
}
