/*
 * Follows one player through the presentation side of casting. It covers the moment payload when a
 * spell is inscribed at top tier, the hit flash, the water cast sound and its per-tick budget, and
 * the single debut when a channel opens. ClientSink.moment and ClientSink.fx are wrapped to record
 * payloads while still forwarding them. FX_TIER_LIMITS is set to zeros so every spell ranks as
 * tier 3, and the finally block restores both sinks and the limits and discards the zombie.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.network.ClientSink;
import dev.zendera.quintessence.network.FxPayload;
import dev.zendera.quintessence.network.SpellMomentPayload;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** A spell's show: the moment when a top-tier spell is forged, the hit flash, the cast sound and its budget, and the debut (once). */
class SpellMomentsTest {

    /** Water cast sounds heard at the caster so far. */
    private static long castSounds(ServerPlayer p) {
        // Counts the level's played sounds that are the water cast sound and lie within one block
        // of the caster on x and z; the count is cumulative, so later checks expect running
        // totals.
        return p.serverLevel().soundsPlayed().stream().filter(s -> s.sound() == QSounds.castSound("water").get()
                && Math.abs(s.x() - p.getX()) < 1 && Math.abs(s.z() - p.getZ()) < 1).count();
    }

    private static List<Integer> kinds(List<SpellMomentPayload> moments) {
        // Reduces payloads to their kind numbers for list comparison: [0] is expected after
        // inscribing, [1] after the channel casts.
        return moments.stream().map(SpellMomentPayload::kind).toList();
    }

    @Test
    void topTierSpellsAreAnnouncedWhenForgedFlashOnTheHitAndDebutOnce() {
        ServerPlayer p = CoreSupport.awake("ZB_moments"); // joined last: the client is this player's
        CoreSupport.deepPool(p, 200);
        p.teleportTo(302_000.5, 64, 0.5);
        p.setYRot(0);
        p.setXRot(0);
        List<? extends Double> limits = QConfig.FX_TIER_LIMITS.get();
        List<SpellMomentPayload> moments = new ArrayList<>();
        List<FxPayload> fx = new ArrayList<>();
        Consumer<SpellMomentPayload> oldMoment = ClientSink.moment;
        Consumer<FxPayload> oldFx = ClientSink.fx;
        ClientSink.moment = m -> { moments.add(m); oldMoment.accept(m); };
        ClientSink.fx = f -> { fx.add(f); oldFx.accept(f); };
        QConfig.FX_TIER_LIMITS.set(List.of(0.0, 0.0, 0.0)); // every spell weighs in at tier 3
        // The zombie is created early so that finally can always discard it, but it enters the
        // world only after the inscription.
        Zombie z = new Zombie(EntityType.ZOMBIE, p.serverLevel());
        try {
            assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 3 quintessence:bolt water"));
            // Inscribing alone, with no cast yet, has already sent one moment, of kind 0.
            assertEquals(List.of(0), kinds(moments));
            z.moveTo(302_000.5, 64, 4.5, 0, 0);
            p.serverLevel().addFreshEntity(z);
            assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 3"));
            Host.tick(8);
            assertTrue(z.getHealth() < z.getMaxHealth());
            assertTrue(fx.stream().anyMatch(f -> f.kind() == FxKind.HIT.id()
                    && Math.abs(f.z() - z.getZ()) < 1.5), "the hit flashes on the zombie");
            // Exactly one sound so far, from the single cast above.
            assertEquals(1, castSounds(p), "the water cast sound at the caster");

            // The cast sounds share a per-tick budget: a second cast in the same tick stays silent.
            int budget = QConfig.get(QConfig.SOUND_MAX_PER_TICK);
            QConfig.SOUND_MAX_PER_TICK.set(1);
            try {
                // No ticks run between the two casts, so both fall in the same tick; only the
                // cooldowns are reset between them.
                for (int i = 0; i < 2; i++) {
                    Host.run(p, "quintessence cooldowns @s reset");
                    assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 3"));
                }
            } finally {
                QConfig.SOUND_MAX_PER_TICK.set(budget);
            }
            // The running total of 2 is the first cast's sound plus one of these two casts; the
            // other was cut by the budget.
            assertEquals(2, castSounds(p));

            // A channel opens with the caster's effects: the first one debuts, the second does not.
            Host.run(p, "quintessence unlock @s spell fly");
            assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 2 quintessence:fly"));
            // Clearing moments here leaves only the payloads that come from the channel casts.
            moments.clear();
            for (int i = 0; i < 2; i++) {
                Host.run(p, "quintessence cooldowns @s reset");
                assertEquals(List.of(), CoreSupport.run(p, "quintessence cast 2"));
                // Release ends each channel before the next cast, so the second cast opens a new
                // channel of its own.
                Host.run(p, "quintessence release");
            }
            assertEquals(List.of(1), kinds(moments), "one debut for two casts");
            // The debut carries tier 3, as the zeroed limits force.
            assertEquals(3, moments.get(0).tier());
        } finally {
            QConfig.FX_TIER_LIMITS.set(limits);
            ClientSink.moment = oldMoment;
            ClientSink.fx = oldFx;
            z.discard();
        }
    }
}
