/*
 * Compiles the bolt spell twice from one pentagram, once plain and once with the empower rune in
 * its first rune slot, and checks what the codex derives from the pair. Comparison turns the pair
 * into rows keyed by stat, and SpellScore ranks each spell. SpellNamer builds a translatable name
 * whose arguments are the spell's key and its element's genitive key.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The codex's read-outs of a compiled spell: the comparison rows, the score and the composed name. */
class SpellReadoutTest {

    @Test
    void anEmpoweredBoltComparesStrongerButDearerScoresHigherAndIsNamedForItsElement() {
        ServerPlayer p = Host.player("ZB_readout");
        var access = Host.server().registryAccess();
        ResourceLocation empower = ResourceLocation.parse("quintessence:empower");
        // The player must know the rune before the second compile, because compile is given the
        // player along with the pentagram.
        p.getData(QAttachments.KNOWLEDGE).unlockRune(empower);
        var plain = Pentagram.parse(ResourceLocation.parse("quintessence:bolt"), "fire,-,fire,-,fire;2-4");
        CompiledSpell base = Casting.compile(access, plain, 0, p).spell().orElseThrow();
        // One rune slot filled with empower; the pentagram itself is the same one the base spell
        // was compiled from.
        CompiledSpell strong = Casting.compile(access, plain.withRunes(List.of(Optional.of(empower))), 0, p).spell().orElseThrow();

        // Collectors.toMap throws on a duplicate key, so this also asserts that each stat appears
        // at most once.
        Map<String, Comparison.Stat> rows = Comparison.of(base, strong).stream()
                .collect(Collectors.toMap(Comparison.Stat::key, s -> s));
        assertTrue(rows.get("power_per_second").better());
        assertFalse(rows.get("mana").better(), "a dearer cast is no gain");
        assertFalse(rows.containsKey("range"), "unchanged stats are left out");
        // Cooldown is in ticks, so dividing by 20 gives seconds: for example, 6 damage on a
        // 40-tick cooldown is 6 / 2.0 = 3 per second.
        assertEquals(base.damage(1f) / (base.cooldown() / 20.0), Comparison.perSecond(base), 1e-6);
        assertTrue(SpellScore.of(strong) > SpellScore.of(base));
        // Nothing differs between a spell and itself, so no rows are produced.
        assertTrue(Comparison.of(base, base).isEmpty());

        // The cast holds only if the name is built as a translatable component; its first argument
        // is the spell name and its second is the element.
        TranslatableContents name = (TranslatableContents) SpellNamer.name(base).getContents();
        assertEquals("quintessence.namer.name", name.getKey());
        assertEquals("spell.quintessence.bolt", CoreSupport.key((net.minecraft.network.chat.Component) name.getArgs()[0]));
        assertEquals("quintessence.element.fire.genitive", CoreSupport.key((net.minecraft.network.chat.Component) name.getArgs()[1]));
    }
}
