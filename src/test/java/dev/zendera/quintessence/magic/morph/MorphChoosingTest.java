/*
 * Sends MorphChoosePayload for minecraft:zombie twice from the client. Before the player has
 * killed a zombie, the MORPH_CHOICE attachment must stay empty. After one player kill, the zombie
 * form must be stored. Two casts of the morph spell then put the form on and take it off, with a
 * cooldown reset between them.
 */
package dev.zendera.quintessence.magic.morph;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.network.MorphChoosePayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Choosing a form from the codex: an unearned creature is ignored, a hunted one is kept and worn on the next cast. */
class MorphChoosingTest {
    @Test
    void choosingNeedsAHuntedCreatureAndTheCastWearsIt() {
        var p = Host.player("ZcMorphChooser"); // joined last: the client is this player's
        var level = p.serverLevel();
        p.teleportTo(157_000.5, 64, 45_000.5);
        MagicSupport.floor(level, 157_000, 64, 45_000, 3);
        MagicSupport.caster(p, "quintessence:morph");
        var zombie = ResourceLocation.parse("minecraft:zombie");
        PacketDistributor.sendToServer(new MorphChoosePayload(zombie, Optional.empty()));
        // The payload is handled before the next line runs, so the attachment can be read straight
        // away.
        assertTrue(p.getData(QAttachments.MORPH_CHOICE).form().isEmpty(), "an unearned form was chosen");

        var z = CoreSupport.zombie(level, 157_002.5, 64, 45_000.5);
        // A thousand points credited to the player kill the zombie, which earns the form the
        // second payload asks for.
        z.hurt(level.damageSources().playerAttack(p), 1000f);
        PacketDistributor.sendToServer(new MorphChoosePayload(zombie, Optional.empty()));
        var chosen = p.getData(QAttachments.MORPH_CHOICE).form();
        assertTrue(chosen.isPresent(), "a hunted form was not kept");
        assertEquals(zombie, chosen.get().kind());

        MagicSupport.cast(p);
        assertTrue(Morphs.morphed(p));
        // The cooldown reset lets the second cast run straight after the first.
        Host.run(p, "quintessence cooldowns @s reset");
        MagicSupport.cast(p);
        assertFalse(Morphs.morphed(p), "casting again did not end the form");
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}
