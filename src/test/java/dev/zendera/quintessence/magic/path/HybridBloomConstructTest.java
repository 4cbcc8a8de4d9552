/*
 * Casts the two hybrid spells Rooted Blood's bloom and Living Machine's construct through
 * ThrallAndCastSupport.cast. Checks their effects on the caster's health, the blood debt
 * attachment and the iron golems standing nearby. Each test first builds a caster with the hybrid
 * helper: path commands raise natural and a second path to stage 4, then the hybrid is set
 * straight on the PathData. The construct test also lowers the construct's lifetime config for one
 * cast and restores it afterwards.
 */
package dev.zendera.quintessence.magic.path;

import static dev.zendera.quintessence.magic.ThrallAndCastSupport.cast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The two hybrid spells not cast elsewhere: Rooted Blood's bloom and Living Machine's construct. */
class HybridBloomConstructTest {
    /**
     * The construct test stands 100 blocks further along z than the bloom test, so its 8-block
     * golem search does not overlap the other scene.
     */
    private static final int X = 371_000, Z = 71_000;

    /**
     * Commands run in order: set the path to natural, stage natural to 4, stage the second path to
     * 4. Then setHybrid is called directly, skipping the altar rite. The z argument places each
     * caster on its own spot.
     */
    private static ServerPlayer hybrid(String name, String second, Hybrid h, int z) {
        ServerPlayer p = Host.player(name);
        p.teleportTo(X + 0.5, 64, z + 0.5);
        Host.run(p, "quintessence path set @s natural");
        Host.run(p, "quintessence path stage @s natural 4");
        Host.run(p, "quintessence path stage @s " + second + " 4");
        Paths.of(p).setHybrid(h);
        return p;
    }

    @Test
    void bloomHealsTheCasterAndCutsTheBloodDebt() {
        ServerPlayer p = hybrid("ZC_bloom", "blood", Hybrid.ROOTED_BLOOD, Z);
        // Health 6 and debt 5 leave room for both values to move. The failure messages carry the
        // current values and the chat keys the cast returned.
        p.setHealth(6F);
        p.getData(QAttachments.BLOOD_DEBT).add(5F);
        try {
            List<String> told = cast(p, "quintessence:bloom");
            assertTrue(p.getHealth() > 6F, "health " + p.getHealth() + " " + told);
            assertTrue(p.getData(QAttachments.BLOOD_DEBT).debt() < 5F, "debt " + p.getData(QAttachments.BLOOD_DEBT).debt());
        } finally {
            // Puts the caster back at full health whether or not the asserts passed.
            p.setHealth(p.getMaxHealth());
        }
    }

    @Test
    void constructStandsAsAnAllyOneAtATimeAndGoesWhenItsTimeIsUp() {
        ServerPlayer p = hybrid("ZC_construct", "technical", Hybrid.LIVING_MACHINE, Z + 100);
        // The search box is the player's block grown by 8 in every direction, and all golem counts
        // are taken inside it.
        AABB round = new AABB(p.blockPosition()).inflate(8);
        cast(p, "quintessence:construct");
        List<IronGolem> golems = p.serverLevel().getEntitiesOfClass(IronGolem.class, round);
        assertEquals(1, golems.size());
        IronGolem first = golems.get(0);
        // standing reports that this player's UUID has a live construct, and Allies.friend treats
        // the golem as friendly to its caster.
        assertTrue(HybridSpells.standing(p.getUUID()));
        assertTrue(Allies.friend(p, first));
        // a second cast dismisses the first
        cast(p, "quintessence:construct");
        assertTrue(first.isRemoved());
        // After the second cast exactly one golem remains, which is the replacement.
        assertEquals(1, p.serverLevel().getEntitiesOfClass(IronGolem.class, round).size());
        // with a one-second life it is gone within the cast's own ticks
        int seconds = QConfig.get(QConfig.HYBRID_CONSTRUCT_SECONDS);
        QConfig.HYBRID_CONSTRUCT_SECONDS.set(1);
        try {
            cast(p, "quintessence:construct");
        } finally {
            QConfig.HYBRID_CONSTRUCT_SECONDS.set(seconds);
        }
        assertFalse(HybridSpells.standing(p.getUUID()));
        assertTrue(p.serverLevel().getEntitiesOfClass(IronGolem.class, round).isEmpty());
    }
}
