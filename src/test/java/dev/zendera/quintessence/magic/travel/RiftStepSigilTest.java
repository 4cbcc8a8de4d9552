/*
 * Two checks share one class-level cleanup. Rift step with nothing in sight fails with no_place
 * and does not move the player, and once a stone stands eight blocks ahead it lands the player on
 * top of it. A carried sigil adds a power modifier and a resist modifier, which are gone again a
 * second after the inventory is emptied.
 */
package dev.zendera.quintessence.magic.travel;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Rift Step lands on the looked-at block; a carried sigil lends its element's power and resistance. */
class RiftStepSigilTest {
    @Test
    void riftStepLandsOnTheAimedBlockOrRefuses() {
        var p = Host.player("ZcRiftStep");
        var level = p.serverLevel();
        MagicSupport.floor(level, 147_000, 64, 45_000, 12);
        p.teleportTo(147_000.5, 64, 45_000.5);
        p.setYRot(0);
        p.setXRot(0);
        MagicSupport.caster(p, "quintessence:rift_step");
        // nothing in sight within range: no place to step to
        assertEquals(List.of("quintessence.fail.no_place"), MagicSupport.cast(p));
        assertEquals(45_000.5, p.getZ(), 0.01);

        // The stone at y 65 is level with the eyes of a player standing on y 64, so the flat gaze
        // hits it; its top face is y 66, which is where the landing is expected.
        level.setBlock(new BlockPos(147_000, 65, 45_008), Blocks.STONE.defaultBlockState(), 3);
        Host.run(p, "quintessence cooldowns @s reset");
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertEquals(147_000.5, p.getX(), 0.01);
        assertEquals(66, p.getY(), 0.01);
        assertEquals(45_008.5, p.getZ(), 0.01);
    }

    @Test
    void carriedSigilAddsPowerAndResistanceUntilPutAway() {
        var p = Host.player("ZcSigil");
        var power = p.getAttribute(QAttributes.power("fire"));
        var id = Quintessence.id("sigil_power");
        p.getInventory().add(new ItemStack(QItems.SIGILS.get(0).get()));
        // 21 ticks is just past one second; the test expects the modifiers to appear within that
        // span.
        Host.tick(21);
        assertNotNull(power.getModifier(id), "no sigil power");
        assertTrue(p.getAttributes().getSyncableAttributes().stream()
                .anyMatch(a -> a.getModifier(Quintessence.id("sigil_resist")) != null));
        p.getInventory().clearContent();
        Host.tick(21);
        assertNull(power.getModifier(id), "sigil power kept after putting it away");
    }

    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}
