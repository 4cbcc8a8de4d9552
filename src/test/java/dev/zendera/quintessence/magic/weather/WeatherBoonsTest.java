/*
 * Checks what a running phenomenon gives players, mostly through the MANA_REGEN modifier stored
 * under Boons.ID. An aurora at night must put that boon on every player under it. The boon must
 * come off at logout and at the end, and the outlasted message must arrive both when stop ends the
 * aurora and when a short one runs out. A blood moon kill by a player must drop blood sigils,
 * while a magic kill drops none. A login after a client logout must refill ClientWeather, and a
 * boon faded to almost nothing must come off on clear.
 */
package dev.zendera.quintessence.magic.weather;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.weather.ClientWeather;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QItems;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** What players get from a phenomenon: boons while out in it, Outlast at its end, kill loot, and the sky on login. */
class WeatherBoonsTest {
    /**
     * Every player and zombie in this class stands on this one X, Z column, offset along X where
     * needed.
     */
    private static final int X = 146_000, Z = 45_000;

    @Test
    void boonsLastWhileBlessedAndOutlastPaysAtTheEnd() {
        var out = Host.player("ZcBoonOut");
        var leaver = Host.player("ZcBoonLeaver");
        var level = Host.server().overworld();
        out.teleportTo(X + 0.5, 64, Z + 0.5);
        leaver.teleportTo(X + 10.5, 64, Z + 0.5);
        // The day clock is saved so the finally block can put it back; 18_000 is midnight in the
        // day cycle.
        long dayTime = level.getDayTime();
        level.setDayTime(18_000);
        var regen = out.getAttribute(QAttributes.MANA_REGEN);
        try {
            Host.run(out, "quintessence weather start aurora 600");
            // Both players are given 200 ticks under the aurora before their modifiers are
            // checked.
            Host.tick(200);
            assertNotNull(regen.getModifier(Boons.ID), "no boon under the aurora");
            assertNotNull(leaver.getAttribute(QAttributes.MANA_REGEN).getModifier(Boons.ID));
            // The boon must be gone right after logout, so the check follows with no ticks in
            // between.
            MagicSupport.logout(leaver);
            assertNull(leaver.getAttribute(QAttributes.MANA_REGEN).getModifier(Boons.ID), "boon kept after logout");
            Host.tick(1_100);
            // from is the message count before stop, so keys(out, from) reads only what arrived
            // from then on.
            int from = out.receivedMessages().size();
            Host.run(out, "quintessence weather stop");
            assertTrue(MagicSupport.keys(out, from).contains("quintessence.weather.outlasted"));
            assertNull(regen.getModifier(Boons.ID), "boon kept after the end");
            // one left to run out is judged too
            Host.run(out, "quintessence weather start aurora 90");
            // from is taken after the second start command, so only later messages, up to the
            // natural end, are searched.
            from = out.receivedMessages().size();
            Host.tick(1_900);
            assertTrue(MagicSupport.keys(out, from).contains("quintessence.weather.outlasted"), "no Outlast at the natural end");
        } finally {
            // Stopping and ticking in finally leaves no phenomenon running and restores the clock,
            // even when an assertion has failed.
            Host.run(out, "quintessence weather stop");
            Host.tick(400);
            level.setDayTime(dayTime);
        }
    }

    @Test
    void bloodMoonKillsPayBloodSigils() {
        var p = Host.player("ZcKillLoot");
        var level = Host.server().overworld();
        long dayTime = level.getDayTime();
        // The clock moves to 14_000, after dusk, and is restored in finally.
        level.setDayTime(14_000);
        try {
            Host.run(p, "quintessence weather start blood_moon 600");
            Host.tick(400);
            var zombie = CoreSupport.zombie(level, X + 200.5, 64, Z + 0.5);
            // 1000 damage from a player-attack source kills the zombie outright; its loot is then
            // searched in a box 10 blocks wide around where it stood.
            zombie.hurt(level.damageSources().playerAttack(p), 1000f);
            assertFalse(zombie.isAlive());
            var box = new AABB(X + 195, 60, Z - 5, X + 205, 70, Z + 5);
            var items = level.getEntitiesOfClass(ItemEntity.class, box, i -> i.getItem().is(QItems.BLOOD_SIGIL.get()));
            assertFalse(items.isEmpty(), "no blood moon kill loot");
            // The found sigils are discarded so the box is empty before the second kill.
            items.forEach(ItemEntity::discard);
            // a kill that no player made pays nothing
            var other = CoreSupport.zombie(level, X + 200.5, 64, Z + 0.5);
            // The magic damage source names no player, so this kill must add no sigils to the box.
            other.hurt(level.damageSources().magic(), 1000f);
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, box, i -> i.getItem().is(QItems.BLOOD_SIGIL.get())).isEmpty());
        } finally {
            Host.run(p, "quintessence weather stop");
            Host.tick(400);
            level.setDayTime(dayTime);
        }
    }

    @Test
    void aJoiningPlayerIsSentTheSky() {
        var mc = Minecraft.getInstance();
        Host.player("ZcSyncFirst");
        // Posting the client's LoggingOut event clears ClientWeather, which the null check
        // confirms, before the second player joins.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.gameMode, mc.player));
        assertNull(ClientWeather.data());
        Host.player("ZcSyncJoin");
        assertNotNull(ClientWeather.data(), "no weather payload on login");
    }

    @Test
    void aBoonFadedToNothingComesOff() {
        var p = Host.player("ZcBoonFade");
        // The first apply sets 0.5 and the second lowers the same boon to 0.0005; clear must then
        // remove even that near-zero modifier.
        Boons.apply(p, Map.<Holder<Attribute>, Double>of(QAttributes.MANA_REGEN, 0.5));
        Boons.apply(p, Map.<Holder<Attribute>, Double>of(QAttributes.MANA_REGEN, 0.0005));
        Boons.clear(p);
        assertNull(p.getAttribute(QAttributes.MANA_REGEN).getModifier(Boons.ID));
    }

    /**
     * Registered with "Zc", the prefix every player name in this class starts with.
     */
    @org.junit.jupiter.api.extension.RegisterExtension
    static final dev.zendera.quintessence.magic.ClassCleanup VISIT = new dev.zendera.quintessence.magic.ClassCleanup("Zc");
}
