/*
 * Builds the six flags that NextStep.of uses to pick a suggestion, reading them from the player's
 * attachments, progress and the datapack registries at the moment of the call. The flags are
 * passed to NextStep.State in its component order.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import net.minecraft.world.entity.player.Player;

/** Reads the player's progress state for the next-step suggestion. */
final class NextStepState {

    private NextStepState() {}

    static NextStep.State read(Player p) {
        var mana = p.getData(QAttachments.MANA);
        // A creative player counts as awakened whatever their mana.
        boolean awakened = p.isCreative() || mana.max() > 0F;

        var grimoire = p.getData(QAttachments.GRIMOIRE);
        boolean inscribed = false;
        // Checks grimoire slots 0 to 15; any filled slot sets the flag.
        for (int i = 0; i < 16; i++) inscribed |= grimoire.get(i).isPresent();

        // Cast = a nonzero total across the mastery cast counts.
        Progress progress = Progression.of(p);
        boolean cast = progress.mastery().casts().values().stream().mapToInt(Integer::intValue).sum() > 0;

        var k = p.getData(QAttachments.KNOWLEDGE);
        var elements = dev.zendera.quintessence.magic.elements.Elements.registry(CodexData.access());
        // Hybrid when any known element has an order of 2 or more according to Elements.order.
        boolean hybrid = k.elements().stream().anyMatch(e -> dev.zendera.quintessence.magic.elements.Elements.order(elements, e) >= 2);

        var runes = CodexData.access().registryOrThrow(QDatapackRegistries.RUNE);
        // Rune ids missing from the registry are ignored, and starter runes do not count.
        boolean rune = k.runes().stream().anyMatch(r -> {
            var def = runes.get(r);
            return def != null && !def.starter();
        });

        // Points are only suggested while no cards are held.
        boolean points = progress.ap() > 0 && progress.cards().isEmpty();

        return new NextStep.State(awakened, inscribed, cast, hybrid, rune, points);
    }
}
