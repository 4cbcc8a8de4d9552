/*
 * Drives a summoned earth mote through two deaths at one spot and checks the item entities left in
 * a box round the player. The first death comes from plain magic damage and must leave no items.
 * The second comes from a player attack and must leave earth essence and exactly one core. The
 * core chance is forced to 1.0 so the count is fixed. The finally block writes the old chance back
 * and removes leftover motes.
 */
package dev.zendera.quintessence.magic.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.path.ElementEssenceItem;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A mote slain by a player drops essence of its own element and, by chance, a mote core; one that dies unhit drops neither. */
class MoteLootTest {
    @Test
    void slainMoteDropsItsEssenceAndACore() {
        var p = Host.player("ZC_moteHunter");
        var level = p.serverLevel();
        p.teleportTo(382_000.5, 64, 71_000.5);
        AABB box = p.getBoundingBox().inflate(16);
        double chance = QConfig.get(QConfig.MOTES_CORE_CHANCE);
        // At chance 1.0 a player kill must yield exactly one core, so the count check cannot pass
        // or fail by luck.
        QConfig.MOTES_CORE_CHANCE.set(1.0);
        try {
            Host.run(p, "quintessence summon mote earth");
            Mote mote = level.getEntitiesOfClass(Mote.class, box).get(0);
            // Magic damage this large kills outright with no player credit, the case that must
            // drop nothing.
            mote.hurt(level.damageSources().magic(), 10_000F);
            assertTrue(mote.isDeadOrDying());
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, box).isEmpty(), "an unhit mote dropped loot");

            Host.run(p, "quintessence summon mote earth");
            // The first mote may still be in the level while dying, so filtering on isAlive makes
            // get(0) the newly summoned one.
            mote = level.getEntitiesOfClass(Mote.class, box, m -> m.isAlive()).get(0);
            mote.hurt(p.damageSources().playerAttack(p), 10_000F);
            var drops = level.getEntitiesOfClass(ItemEntity.class, box);
            assertTrue(drops.stream().anyMatch(i -> i.getItem().getItem() instanceof ElementEssenceItem e
                    && e.element().endsWith("earth")), drops.toString());
            assertEquals(1, drops.stream().filter(i -> i.getItem().is(QItems.MOTE_CORE.get())).count());
            drops.forEach(ItemEntity::discard);
        } finally {
            QConfig.MOTES_CORE_CHANCE.set(chance);
            level.getEntitiesOfClass(Mote.class, box).forEach(Mote::discard);
        }
    }
}
