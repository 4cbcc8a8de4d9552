/*
 * Checks cozy ambience sounds and visitor arrivals by placing mod blocks near the player, then
 * ticking server and client together until the cue appears or a tick limit runs out. The two
 * client config values the tests change are captured into instance fields when the instance is
 * built. restore puts both back after every test and clears each block listed in placed. stand
 * moves the server and local player together and resets the local player's previous position, so
 * the move does not count as motion.
 */
package dev.zendera.quintessence.client.cozy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cozy ambience cues near cozy blocks, and visitors coming to a perch. */
class CozyVisitsTest {
    private static final int X = 68_600;
    private static final Minecraft MC = Minecraft.getInstance();
    private static ServerPlayer server;
    /**
     * JUnit builds a fresh instance for each test by default, so these fields hold the config
     * values from before that test started.
     */
    private final boolean nearOnly = QClientConfig.get(QClientConfig.COZY_NEAR_ONLY);
    private final QClientConfig.VisitorRate rate = QClientConfig.get(QClientConfig.COZY_VISITOR_RATE);
    /**
     * Every block place puts down, cleared to air by restore.
     */
    private final List<BlockPos> placed = new ArrayList<>();

    @BeforeAll
    static void join() {
        server = Host.player("Cozy");
        MC.setScreen(null);
    }

    @AfterEach
    void restore() {
        QClientConfig.COZY_NEAR_ONLY.set(nearOnly);
        QClientConfig.COZY_VISITOR_RATE.set(rate);
        placed.forEach(p -> server.serverLevel().setBlock(p, Blocks.AIR.defaultBlockState(), 3));
    }

    /**
     * The server and client copies of the player are moved separately, to the same block centre.
     */
    private static void stand(int z) {
        server.moveTo(X + 0.5, 70, z + 0.5, 0, 0);
        MC.player.moveTo(X + 0.5, 70, z + 0.5, 0, 0);
        // Setting xo and zo to the new position means the client sees no movement from the
        // teleport, so the player counts as standing still.
        MC.player.xo = MC.player.getX();
        MC.player.zo = MC.player.getZ();
    }

    private void place(BlockPos at, net.minecraft.world.level.block.Block block) {
        server.serverLevel().setBlock(at, block.defaultBlockState(), 3);
        placed.add(at);
    }

    /** Ticks server and client until the condition holds, at most n ticks; true if it held. */
    private static boolean tickUntil(int n, BooleanSupplier done) {
        // The condition is checked after each tick pair. With n of zero it returns false without
        // ticking.
        for (int i = 0; i < n; i++) {
            Host.tick(1);
            MC.tick();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /**
     * Collects the locations of every cozy sound (each note, the drop, the windchime and the pad)
     * and counts how many were played after index from.
     */
    private static long cozySounds(int from) {
        List<ResourceLocation> cozy = new ArrayList<>();
        QSounds.COZY_NOTES.forEach(n -> cozy.add(n.get().getLocation()));
        cozy.add(QSounds.COZY_DROP.get().getLocation());
        cozy.add(QSounds.COZY_WINDCHIME.get().getLocation());
        cozy.add(QSounds.COZY_PAD.get().getLocation());
        var played = MC.getSoundManager().played();
        return played.subList(from, played.size()).stream().filter(s -> cozy.contains(s.getLocation())).count();
    }

    @Test
    void cuesPlayOnlyOnceCalmNearACozyBlock() {
        // Near-only mode: cues need a cozy block nearby.
        QClientConfig.COZY_NEAR_ONLY.set(true);
        stand(X);
        // Away from cozy blocks the level fades out and no cue comes.
        tickUntil(60, () -> false);
        // The baseline is taken after the fade, then 700 ticks with no cozy block must bring no
        // cue.
        int from = MC.getSoundManager().played().size();
        tickUntil(700, () -> false);
        assertEquals(0, cozySounds(from));

        // A mana lantern three blocks east is the nearby cozy block.
        place(BlockPos.containing(server.position()).east(3), BuiltInRegistries.BLOCK.get(
                dev.zendera.quintessence.core.Quintessence.id("mana_lantern")));
        int start = MC.getSoundManager().played().size();
        // Up to 700 ticks for a cue once the lantern is close.
        assertTrue(tickUntil(700, () -> cozySounds(start) > 0), "no cozy cue near a lantern");
    }

    @Test
    void aVisitorComesToAPerchAndLeavesWhenThePlayerGoesFar() {
        // Visits set to OFTEN, so a butterfly comes within the tick limit.
        QClientConfig.COZY_VISITOR_RATE.set(QClientConfig.VisitorRate.OFTEN);
        long day = server.serverLevel().getDayTime();
        // Day time 6000 is midday. The saved time is restored in finally.
        server.serverLevel().setDayTime(6000);
        try {
            // A fresh spot 1000 blocks along z, away from the lantern placed by the other test.
            stand(X + 1000);
            place(BlockPos.containing(server.position()).east(3), BuiltInRegistries.BLOCK.get(
                    dev.zendera.quintessence.core.Quintessence.id("clockbrass_fence")));
            // The perch is found by the next scan; then a visit starts by chance every second.
            assertTrue(tickUntil(8000, () -> HomeVisitors.current() != null), "no visitor came");
            assertEquals(Visits.Kind.BUTTERFLY, HomeVisitors.current());
            // Cleared so the check below sees only particles from the next four ticks, which must
            // include dust.
            MC.level.particlesAdded().clear();
            tickUntil(4, () -> false);
            assertTrue(MC.level.particlesAdded().stream().anyMatch(p -> p.options() instanceof DustParticleOptions));
            // Moving 100 blocks further away must end the visit within two ticks.
            stand(X + 1100);
            tickUntil(2, () -> false);
            assertNull(HomeVisitors.current());
        } finally {
            server.serverLevel().setDayTime(day);
        }
    }
}
