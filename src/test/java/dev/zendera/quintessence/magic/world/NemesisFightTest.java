/*
 * A zombie made a nemesis by command starts as SCOUT. Killing the player once gives it
 * NEMESIS_KILL_POINTS points, VETERAN rank and a "ranked" message. Light blows at health below its
 * flee fraction are then repeated until it vanishes without dying. The test checks one escape, at
 * least one scar, the record still being kept and an "escaped" message. The nemesis is removed at
 * the end.
 */
package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** A nemesis that kills again ranks up; one beaten down to its flee health escapes, scarred, and lives on. */
class NemesisFightTest {
    private static final int X = 379_000, Z = 71_000;

    @Test
    void aSecondKillPromotesItAndALowBlowMakesItFlee() {
        ServerPlayer p = Host.player("ZC_nemesisFoe");
        var level = p.serverLevel();
        p.teleportTo(X + 0.5, 64, Z + 0.5);
        Zombie mob = CoreSupport.zombie(level, X + 2.5, 64, Z + 0.5);
        assertEquals(1, Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(),
                "quintessence nemesis create ZC_nemesisFoe"));
        Nemeses.Nemesis x = Nemeses.of(Host.server(), mob);
        assertEquals(Nemeses.Rank.SCOUT, x.rank());

        // Message count before the kill, so keys() reads only messages sent after it.
        int from = p.receivedMessages().size();
        p.hurt(p.damageSources().mobAttack(mob), 1000F);
        // Restores the player after the lethal hit; only the kill's effect on the nemesis matters
        // here.
        p.setHealth(p.getMaxHealth());
        assertEquals(QConfig.get(QConfig.NEMESIS_KILL_POINTS), x.points);
        assertEquals(Nemeses.Rank.VETERAN, x.rank());
        assertTrue(CoreSupport.keys(p, from).contains("quintessence.nemesis.ranked"), CoreSupport.keys(p, from).toString());

        // blows at flee health give it a chance to escape each time
        double flee = QConfig.get(QConfig.NEMESIS_FLEE_HEALTH);
        from = p.receivedMessages().size();
        // Escaping is a chance on each blow, so up to 60 blows are tried, stopping once the mob is
        // gone.
        for (int i = 0; i < 60 && !mob.isRemoved(); i++) {
            // 90% of the flee fraction of max health, e.g. 20 × 0.25 × 0.9 = 4.5 health, just
            // under the threshold.
            mob.setHealth((float) (mob.getMaxHealth() * flee * 0.9));
            // Cleared so each 0.5 blow lands instead of falling inside the invulnerability window.
            mob.invulnerableTime = 0;
            mob.hurt(p.damageSources().playerAttack(p), 0.5F);
        }
        // Removed but not dying means it left the world by fleeing, not by death.
        assertTrue(mob.isRemoved() && !mob.isDeadOrDying(), "it fled rather than died");
        assertEquals(1, x.escapes);
        assertFalse(x.scars.isEmpty());
        assertTrue(Nemeses.get(Host.server()).all().contains(x));
        assertTrue(CoreSupport.keys(p, from).contains("quintessence.nemesis.escaped"), CoreSupport.keys(p, from).toString());
        Host.run(p, "quintessence nemesis remove " + x.id());
    }
}
