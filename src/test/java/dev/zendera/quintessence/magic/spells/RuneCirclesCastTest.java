/*
 * Checks that rune circles travel from a server cast to the client player. Slot 1 holds a bolt
 * with the empower rune, and slot 2 holds the same drawing with no runes. ClientSink.runeCircles
 * is wrapped to record each payload while still passing it on, and slots 1, 2 and 2 are cast in
 * turn. The test expects exactly two payloads, the runed one and then an empty one, with no
 * circles left on the client; the sink is restored in finally.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.fx.RuneCircles;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.network.ClientSink;
import dev.zendera.quintessence.network.InscribePayload;
import dev.zendera.quintessence.network.RuneCirclesPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A cast with runes shows its rune circles on the client; the next rune-less cast clears them, once. */
class RuneCirclesCastTest {
    @Test
    void aRunedCastDrawsItsCirclesAndARunelessOneClearsThem() {
        ServerPlayer p = CoreSupport.awake("CvCircles"); // joined last: the client is this player's
        p.teleportTo(129_000.5, 64, 0.5);
        ResourceLocation empower = ResourceLocation.parse("quintessence:empower");
        // Only empower is unlocked, matching the single rune set on slot 1's drawing.
        p.getData(QAttachments.KNOWLEDGE).unlockRune(empower);
        var plain = Pentagram.parse(ResourceLocation.parse("quintessence:bolt"), "fire,-,fire,-,fire;2-4");
        CoreSupport.send(p, new InscribePayload(1, Optional.of(plain.withRunes(List.of(Optional.of(empower))))));
        CoreSupport.send(p, new InscribePayload(2, Optional.of(plain)));
        List<RuneCirclesPayload> sent = new ArrayList<>();
        Consumer<RuneCirclesPayload> old = ClientSink.runeCircles;
        // Forwarding to the old sink keeps the client's own handling running, so RuneCircles.of
        // can be read after a cast.
        ClientSink.runeCircles = r -> { sent.add(r); old.accept(r); };
        try {
            // The repeated rune-less cast must send nothing new: the size check of 2 below rejects
            // a second clear.
            for (int slot : new int[] {1, 2, 2}) {
                // Cooldowns and mana are reset before each cast so that no cast is blocked by the
                // one before it.
                Host.run(p, "quintessence cooldowns @s reset");
                Host.run(p, "quintessence mana @s full");
                Host.run(p, "quintessence cast " + slot);
                Host.tick(2);
                // This check runs right after the first cast, before the rune-less cast can clear
                // the client's circles.
                if (sent.size() == 1 && slot == 1)
                    assertEquals(List.of(empower), RuneCircles.of(Minecraft.getInstance().player));
            }
            assertEquals(2, sent.size(), sent.toString());
            assertEquals(p.getId(), sent.get(0).caster());
            assertTrue(sent.get(1).runes().isEmpty());
            assertTrue(RuneCircles.of(Minecraft.getInstance().player).isEmpty());
        } finally {
            ClientSink.runeCircles = old;
        }
    }
}
