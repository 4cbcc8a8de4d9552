/*
 * Checks two spell behaviours through real casts against zombies and spawned projectiles.
 * Starlance is a charged spell: nothing is paid or fired while it is held, and it fires when
 * released or after three charge times. The echo rune casts the bolt a second time ECHO_TICKS
 * later. Each test uses its own x position from the caster helper, and the finally blocks cancel
 * casts, unregister listeners and discard the entities.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.network.CastPayload;
import dev.zendera.quintessence.network.InscribePayload;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.Test;

/** Starlance is charged: nothing until release, auto-release at 3x its charge; the echo rune casts the form again. */
class ChargedEchoTest {
    /**
     * Makes an awakened player with a 500 mana pool at the given x, facing +Z at level pitch, so a
     * target a few blocks along z is straight ahead.
     */
    private static ServerPlayer caster(String name, int x) {
        ServerPlayer p = CoreSupport.awake(name);
        CoreSupport.deepPool(p, 500);
        p.teleportTo(x + 0.5, 64, 0.5);
        p.setYRot(0);
        p.setXRot(0);
        return p;
    }

    @Test
    void starlanceChargesFiresAndPaysOnReleaseAndReleasesItselfAtThreeTimesItsCharge() {
        ServerPlayer p = caster("ZF_charge", 390_000);
        Host.run(p, "quintessence unlock @s spell quintessence:starlance");
        // Aether on points 0, 1 and 3, closed by the 0-1, 1-3 and 3-0 links.
        assertTrue(CoreSupport.run(p, "quintessence inscribe 0 quintessence:starlance aether,aether,-,aether,-;0-1,1-3,3-0")
                .contains("quintessence.inscribed"));
        Zombie z = CoreSupport.zombie(p.serverLevel(), 390_000.5, 64, 4.5);
        try {
            float full = QAttachments.mana(p).mana();
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
            // After twenty ticks of holding, the spell is still charging, no mana is paid and the
            // zombie is unhurt.
            Host.tick(20);
            assertTrue(Casting.isCasting(p), "still charging");
            assertEquals(full, QAttachments.mana(p).mana(), 1e-3, "nothing paid while charging");
            assertEquals(z.getMaxHealth(), z.getHealth(), 1e-6, "nothing fired while charging");
            Host.run(p, "quintessence release");
            assertFalse(Casting.isCasting(p));
            assertTrue(QAttachments.mana(p).mana() < full, "paid on release");
            assertTrue(z.getHealth() < z.getMaxHealth(), "the lance hits the zombie ahead");
            assertFalse(p.getData(QAttachments.COOLDOWNS).ready(Quintessence.id("starlance"), p.level().getGameTime()));

            // Left held, it fires by itself once held for three charge times.
            Host.run(p, "quintessence cooldowns @s reset");
            Host.run(p, "quintessence mana @s full");
            z.setHealth(z.getMaxHealth());
            // The charge time comes from a fresh compile of slot 0, so the timing check follows
            // whatever the compiled spell reports.
            int charge = Casting.compile(Host.server().registryAccess(),
                    p.getData(QAttachments.GRIMOIRE).get(0).orElseThrow(), 0, p).spell().orElseThrow().chargeTicks();
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 0"));
            // 3 * charge - 2 stops just short of release: with a 20-tick charge, the player is
            // still casting after 58 ticks, and the 3 more ticks reach 61, past 60.
            Host.tick(3 * charge - 2);
            assertTrue(Casting.isCasting(p));
            assertEquals(z.getMaxHealth(), z.getHealth(), 1e-6);
            Host.tick(3);
            assertFalse(Casting.isCasting(p), "auto-released");
            assertTrue(z.getHealth() < z.getMaxHealth());
        } finally {
            // Cancelling in finally keeps a failed assertion from leaving the player mid-cast.
            Casting.cancel(p);
            z.discard();
        }
    }

    /** Counts the spell projectiles one caster launches. */
    public static final class Shots {
        final ServerPlayer who;
        final List<SpellProjectile> seen = new ArrayList<>();
        Shots(ServerPlayer who) { this.who = who; }
        @SubscribeEvent public void join(EntityJoinLevelEvent e) {
            // Collects every spell projectile joining a level whose owner is this exact player
            // instance.
            if (e.getEntity() instanceof SpellProjectile s && s.getOwner() == who) seen.add(s);
        }
    }

    /** An air bolt with the echo rune on the seat at point 0, lit by the 2-4 chord. */
    private static Shots echoBolt(ServerPlayer p, Optional<SpellFocus> focus) {
        var echo = Quintessence.id("echo");
        p.getData(QAttachments.KNOWLEDGE).unlockRune(echo);
        var bolt = Pentagram.parse(Quintessence.id("bolt"), "air,-,air,-,air;2-4").withRunes(List.of(
                Optional.of(echo), Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty())).withFocus(focus);
        // Clears what QNetwork.GUARD holds for this player before the payload is sent, as
        // FusionTest does before each library payload.
        QNetwork.GUARD.forget(p.getUUID());
        // The payload path carries the full matrix, including runes and focus, into slot 1.
        CoreSupport.send(p, new InscribePayload(1, Optional.of(bolt)));
        Shots shots = new Shots(p);
        // Callers must unregister the returned listener themselves.
        NeoForge.EVENT_BUS.register(shots);
        return shots;
    }

    @Test
    void theEchoRuneCastsTheBoltAgainEchoTicksLater() {
        ServerPlayer p = caster("ZF_echo", 390_200);
        Shots shots = echoBolt(p, Optional.empty());
        try {
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 1"));
            assertEquals(1, shots.seen.size());
            // ECHO_TICKS - 2 ticks stays before the echo; the three more ticks pass it.
            Host.tick(Casting.ECHO_TICKS - 2);
            assertEquals(1, shots.seen.size(), "no echo before its time");
            Host.tick(3);
            assertEquals(2, shots.seen.size(), "the echo launches a second bolt");
        } finally {
            NeoForge.EVENT_BUS.unregister(shots);
            shots.seen.forEach(SpellProjectile::discard);
        }
    }

    @Test
    void theEchoOfACastAimedAtOneselfIsAimedAtOneselfToo() {
        ServerPlayer p = caster("ZF_echoself", 390_300);
        Host.run(p, "quintessence unlock @s focus protection");
        Shots shots = echoBolt(p, Optional.of(SpellFocus.PROTECTION));
        try {
            // The true flag aims the cast at the caster, with the protection focus set on the
            // drawing.
            CoreSupport.send(p, new CastPayload(1, CastPayload.START, true));
            // ECHO_TICKS + 1 ticks give the echo time to fire as well.
            Host.tick(Casting.ECHO_TICKS + 1);
            assertTrue(p.hasEffect(QEffects.ARCANE_SHIELD), "shielded");
            assertEquals(List.of(), shots.seen, "neither the cast nor its echo flies off");
        } finally {
            NeoForge.EVENT_BUS.unregister(shots);
            shots.seen.forEach(SpellProjectile::discard);
        }
    }
}
