/*
 * Two tests drive duels and rifts through commands run as test players, then check server state
 * and the client's copy of the rift list. In the duel test one player challenges, the other
 * accepts, and 70 ticks pass for the countdown. It then checks that a third player cannot hurt a
 * duellist and that a lethal blow ends the duel with a rating change instead of a death. The rift
 * test opens a rift by admin command, wakes it by standing on it, checks the same-element damage
 * multiplier and closes it again.
 */
package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.MagicSupport;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Duels by command, and the rift admin commands. */
class DuelRiftTest {
    /**
     * Shared x column; the duel stands at z 0 and the rift at z 200, so the two scenes stay apart.
     */
    private static final int X = 37_000;

    @Test
    void acceptedDuelOnlyLetsTheTwoFightAndADeathIsALoss() {
        ServerPlayer a = Host.player("WdDuelA");
        ServerPlayer b = Host.player("WdDuelB");
        ServerPlayer c = Host.player("WdDuelC");
        a.teleportTo(X + 0.5, 64, 0.5);
        b.teleportTo(X + 3.5, 64, 0.5);
        c.teleportTo(X + 1.5, 64, 2.5);
        // A challenge alone starts nothing; only the accept below puts both players in the duel.
        Host.run(a, "duel WdDuelB");
        assertFalse(Duels.inDuel(a.getUUID()));
        Host.run(b, "duel accept");
        assertTrue(Duels.inDuel(a.getUUID()) && Duels.inDuel(b.getUUID()));
        // the countdown: no blows yet
        assertFalse(Duels.opponents(a.getUUID(), b.getUUID()));
        // 70 ticks outlasts the countdown, after which the two count as opponents.
        Host.tick(70);
        assertTrue(Duels.opponents(a.getUUID(), b.getUUID()));
        // Taken before the killing blow so the winner's rise can be compared.
        double ra = Duels.rating(Host.server(), a.getUUID());
        // an outsider cannot hurt a duellist
        float hp = a.getHealth();
        // c is outside the duel, so the blow is expected to leave a's health exactly as it was.
        a.hurt(c.damageSources().playerAttack(c), 4F);
        assertEquals(hp, a.getHealth());
        // a killing blow is a loss, not a death
        b.hurt(a.damageSources().playerAttack(a), 1000F);
        // A 1000-point hit would kill, yet b must survive at exactly 1 health, with the duel over
        // for both players.
        assertTrue(b.isAlive());
        assertEquals(1F, b.getHealth());
        assertFalse(Duels.inDuel(a.getUUID()) || Duels.inDuel(b.getUUID()));
        assertTrue(Duels.rating(Host.server(), a.getUUID()) > ra);
        assertTrue(Duels.rating(Host.server(), b.getUUID()) < Duels.rating(Host.server(), a.getUUID()));
        // Puts b back to full health, since the duel left it at 1.
        b.setHealth(b.getMaxHealth());
    }

    @Test
    void riftAdminOpensListsAndClosesARift() {
        ServerPlayer p = Host.player("WdRift");
        ServerLevel level = p.serverLevel();
        int z = 200;
        MagicSupport.floor(level, X, 64, z, 17);
        p.teleportTo(X + 0.5, 64, z + 0.5);
        // Counts rifts already open, so the checks below are relative to it.
        int before = Rifts.get(Host.server()).all().size();
        // An unknown difficulty makes the command return 0 and open nothing; the next call, with
        // "easy" and an element, returns 1.
        assertEquals(0, Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(), "quintessence rift open silly"));
        assertEquals(1, Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(),
                "quintessence rift open easy quintessence:fire"));
        assertEquals(before + 1, Rifts.get(Host.server()).all().size());
        // every client is sent the new list, which the codex's nemeses tab shows
        assertEquals(before + 1, dev.zendera.quintessence.client.gui.codex.NemesesTab.rifts.rifts().size());
        List<String> listed = Host.run(p, "quintessence rift list");
        assertTrue(listed.stream().anyMatch(l -> l.contains("quintessence:fire") && l.contains(" easy ")), listed.toString());
        // a player near wakes it: its first wave rises, and fire spells bite its fire mobs harder
        Rifts.Rift rift = Rifts.get(Host.server()).nearest(p.blockPosition());
        p.teleportTo(rift.pos().getX() + 0.5, rift.pos().getY(), rift.pos().getZ() + 0.5);
        Host.tick(60);
        assertTrue(rift.wave() >= 1 && !rift.mobs().isEmpty(), "wave " + rift.wave());
        var mob = (net.minecraft.world.entity.LivingEntity) level.getEntity(rift.mobs().get(0));
        // A 10-damage fire hit on a fire rift mob must come out scaled by RIFT_SAME_ELEMENT, e.g.
        // 15 for a multiplier of 1.5.
        var hit = new dev.zendera.quintessence.api.event.SpellHitEvent(p, mob, Quintessence.id("bolt"), Quintessence.id("fire"), 10F);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(hit);
        assertEquals(10F * QConfig.get(QConfig.RIFT_SAME_ELEMENT), hit.damage(), 1e-4);
        // With no argument, close removes this rift from both the server's list and the client's
        // list.
        Host.run(p, "quintessence rift close");
        assertEquals(before, Rifts.get(Host.server()).all().size());
        assertEquals(before, dev.zendera.quintessence.client.gui.codex.NemesesTab.rifts.rifts().size());
    }
}
