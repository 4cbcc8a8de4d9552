/*
 * Drives the addon events through real casts. A listener filtered to one player either cancels a
 * spell hit or sets its damage, and the test checks the zombie's health afterwards. A second test
 * lowers the mastery thresholds so three casts cross two ranks. It then checks the posted rank
 * events, the client moments and the AP messages. Each test restores the bus, the config and the
 * client sink in finally blocks, because the host is shared across the test JVM.
 */
package dev.zendera.quintessence.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.event.ProgressEvent;
import dev.zendera.quintessence.api.event.SpellHitEvent;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.ClientSink;
import dev.zendera.quintessence.network.SpellMomentPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The events an addon listens to: a spell hit it may cancel or re-weigh, a mastery rank it is told of. */
class ApiEventsTest {
    /**
     * The x coordinate both bolts are fired along; only z differs between shots (0 and 20), so the
     * two zombies stand apart.
     */
    private static final int X = 126_000;

    /**
     * Registered on the global event bus, so every handler first filters on its own player to
     * ignore other tests' casts.
     */
    public static final class Listener {
        final ServerPlayer who;
        Float damage; // null: cancel the hit
        final List<ProgressEvent.MasteryRank> ranks = new ArrayList<>();
        Listener(ServerPlayer who) { this.who = who; }
        /**
         * Leaving damage null cancels the hit outright; any other value replaces the hit's damage.
         */
        @SubscribeEvent public void hit(SpellHitEvent e) {
            if (e.caster() != who) return;
            if (damage == null) e.setCanceled(true);
            else e.setDamage(damage);
        }
        // One handler on the parent class hears every progress event.
        @SubscribeEvent public void progress(ProgressEvent e) { if (e.player() == who && e instanceof ProgressEvent.MasteryRank r) ranks.add(r); }
    }

    /**
     * Stands the player on a block centre facing +z (yaw 0, pitch 0) with a zombie four blocks
     * ahead. It clears cooldowns and fills mana so the cast cannot fail for those reasons, then
     * gives the bolt 8 ticks to fly and land.
     */
    private static Zombie boltAtAZombie(ServerPlayer p, int z) {
        p.teleportTo(X + 0.5, 64, z + 0.5);
        p.setYRot(0);
        p.setXRot(0);
        Zombie zombie = CoreSupport.zombie(p.serverLevel(), X + 0.5, 64, z + 4.5);
        Host.run(p, "quintessence cooldowns @s reset");
        Host.run(p, "quintessence mana @s full");
        Host.run(p, "quintessence cast 0");
        Host.tick(8);
        return zombie;
    }

    @Test
    void aListenerCancelsOrResizesASpellHit() {
        ServerPlayer p = CoreSupport.awake("CvApiHit");
        Host.run(p, "quintessence inscribe 0 quintessence:bolt fire");
        Listener l = new Listener(p);
        NeoForge.EVENT_BUS.register(l);
        try {
            Zombie spared = boltAtAZombie(p, 0);
            // The listener's damage starts null, so this first hit is cancelled and the zombie
            // keeps full health.
            assertEquals(spared.getMaxHealth(), spared.getHealth());
            l.damage = 3F;
            Zombie hit = boltAtAZombie(p, 20);
            // With the damage set to 3, the second zombie must lose exactly 3 health, whatever the
            // bolt's own damage would have been.
            assertEquals(hit.getMaxHealth() - 3F, hit.getHealth(), 0.01F);
            spared.discard();
            hit.discard();
        } finally {
            // Unregistering in finally keeps the listener from cancelling later tests' hits even
            // when an assertion fails.
            NeoForge.EVENT_BUS.unregister(l);
        }
    }

    @Test
    void crossingAMasteryRankPaysItsApShowsTheMomentAndPostsTheRank() {
        ServerPlayer p = CoreSupport.awake("CvApiRank"); // joined last: the client is this player's
        CoreSupport.deepPool(p, 200);
        // The live threshold and AP lists are saved first, so the finally block can put them back
        // after the test's small values.
        List<? extends Integer> thresholds = QConfig.MASTERY_THRESHOLDS.get();
        List<? extends Integer> ap = QConfig.MASTERY_AP.get();
        Listener l = new Listener(p);
        List<SpellMomentPayload> moments = new ArrayList<>();
        Consumer<SpellMomentPayload> old = ClientSink.moment;
        // The wrapper records each moment and still hands it to the previous sink, so the client's
        // normal handling goes on during the test.
        ClientSink.moment = m -> { moments.add(m); old.accept(m); };
        NeoForge.EVENT_BUS.register(l);
        // With thresholds [2, 3] the three casts cross rank 1 on the second cast and rank 2 on the
        // third; AP [7, 11] is what each rank pays.
        QConfig.MASTERY_THRESHOLDS.set(List.of(2, 3));
        QConfig.MASTERY_AP.set(List.of(7, 11));
        try {
            int from = p.receivedMessages().size();
            for (int i = 0; i < 3; i++) {
                Host.run(p, "quintessence cooldowns @s reset");
                Host.run(p, "quintessence cast 0");
                // The 20 ticks let each cast resolve before the next; cooldowns are reset before
                // every cast so none is refused.
                Host.tick(20);
            }
            assertEquals(List.of(1, 2), l.ranks.stream().map(ProgressEvent.MasteryRank::rank).toList());
            assertEquals(Quintessence.id("bolt"), l.ranks.get(0).id());
            // Moments of kind 2 are counted, one per rank crossed.
            assertEquals(2, moments.stream().filter(m -> m.kind() == 2).count());
            List<Object> paid = new ArrayList<>();
            // Keeps only award messages whose reason argument is the mastery-rank key, and
            // collects their second argument, the amount paid, so other awards in the same window
            // are skipped.
            for (Component c : p.receivedMessages().subList(from, p.receivedMessages().size()))
                for (Component s : c.getSiblings())
                    if (s.getContents() instanceof TranslatableContents t && t.getKey().equals("quintessence.progress.award")
                            && t.getArgs()[0] instanceof Component why
                            && why.getContents() instanceof TranslatableContents w
                            && w.getKey().equals("quintessence.mastery.rank")) paid.add(t.getArgs()[1]);
            assertEquals(List.of(7, 11), paid);
            // At least 7 + 11 = 18, not exactly, because other awards from the casts may add to
            // the total.
            assertTrue(Progression.of(p).ap() >= 18);
        } finally {
            QConfig.MASTERY_THRESHOLDS.set(thresholds);
            QConfig.MASTERY_AP.set(ap);
            NeoForge.EVENT_BUS.unregister(l);
            ClientSink.moment = old;
        }
    }
}
