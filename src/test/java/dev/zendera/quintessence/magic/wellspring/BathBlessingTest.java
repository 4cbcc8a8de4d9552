/*
 * Stands a player in one block of liquid mana with WELL_BATH_SECONDS lowered to 2, and follows the
 * MANA_REGEN modifier with id "wellspring_regen". After one second the bath adds regen but gives
 * no blessing; past two seconds the blessing is on. Once the mana becomes air, the modifier must
 * fall to WELL_BLESSING_REGEN, less than bath and blessing together. The config value and the
 * block are restored in finally.
 */
package dev.zendera.quintessence.magic.wellspring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QEffects;
import dev.zendera.quintessence.registry.QFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A long enough bath in liquid mana blesses the player; bath and blessing each add mana regeneration. */
class BathBlessingTest {
    @Test
    void aLongBathGivesTheBlessingAndItsRegenOutlastsTheBath() {
        var p = Host.player("ZC_bather");
        var level = p.serverLevel();
        BlockPos feet = new BlockPos(378_000, 64, 71_000);
        var regen = p.getAttribute(QAttributes.MANA_REGEN);
        var id = Quintessence.id("wellspring_regen");
        int seconds = QConfig.get(QConfig.WELL_BATH_SECONDS);
        QConfig.WELL_BATH_SECONDS.set(2);
        try {
            level.setBlock(feet, QFluids.LIQUID_MANA_BLOCK.get().defaultBlockState(), 3);
            p.teleportTo(378_000.5, 64, 71_000.5);
            // 20 ticks is one second, short of the two seconds set above.
            Host.tick(20);
            assertFalse(p.hasEffect(QEffects.WELLSPRING_BLESSING), "blessed before the bath was long enough");
            assertNotNull(regen.getModifier(id), "bathing adds regen");
            // 30 more ticks make 50 in all, 2.5 seconds, past the two needed for the blessing.
            Host.tick(30);
            assertTrue(p.hasEffect(QEffects.WELLSPRING_BLESSING));
            double both = regen.getModifier(id).amount();
            level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
            Host.tick(20);
            // The tolerance of 1e-9 allows for floating-point rounding when the bath's share is
            // taken off.
            assertEquals(QConfig.get(QConfig.WELL_BLESSING_REGEN), regen.getModifier(id).amount(), 1e-9);
            assertTrue(both > regen.getModifier(id).amount());
        } finally {
            QConfig.WELL_BATH_SECONDS.set(seconds);
            level.setBlock(feet, Blocks.AIR.defaultBlockState(), 3);
        }
    }
}
