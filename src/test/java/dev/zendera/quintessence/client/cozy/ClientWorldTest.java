/*
 * Runs the server and the client side by side at a distant spot and watches the client's recorded
 * particles and sounds for two cues: the Continuity Keystone's chunk-border trace and the Mana
 * Clock's hourly strikes. ticks advances one server tick and then one client tick, so block and
 * time changes reach the client in step. Each test undoes its changes in finally: the held item
 * and sneaking in one, the placed clock and the day time in the other.
 */
package dev.zendera.quintessence.client.cozy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.cozy.ClockTime;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QCozy;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Client-side world cues: the Continuity Keystone's chunk preview and the Mana Clock's hour strikes. */
class ClientWorldTest {
    /**
     * Serves as both the x and z coordinate of the standing spot and of the border lines that
     * borderParticles looks for.
     */
    private static final int X = 67_400;
    private static ServerPlayer server;
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        server = Host.player("World");
        // Both the server player and the client's local player are placed at the same spot, so
        // client-side checks happen where the server puts blocks.
        server.moveTo(X + 5.5, 70, X + 5.5, 0, 0);
        MC.player.moveTo(X + 5.5, 70, X + 5.5, 0, 0);
        // Leaves no screen open before the client is ticked.
        MC.setScreen(null);
    }

    /**
     * One server tick, then one client tick, n times over, so the client never runs ahead of the
     * server.
     */
    private static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Host.tick(1);
            MC.tick();
        }
    }

    /**
     * Counts END_ROD particles that sit exactly on the lines x = X, x = X + 16, z = X or z = X +
     * 16. The comparison is exact on doubles, so only particles placed right on those lines count.
     */
    private static long borderParticles() {
        ClientLevel level = MC.level;
        return level.particlesAdded().stream().filter(p -> p.options() == ParticleTypes.END_ROD
                && (p.x() == X || p.x() == X + 16 || p.z() == X || p.z() == X + 16)).count();
    }

    @Test
    void keystoneOrSneakingWithTheCodexTracesTheChunkBorder() {
        try {
            // Cleared first so particles from earlier ticks or tests are not counted.
            MC.level.particlesAdded().clear();
            MC.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(QBlocks.CONTINUITY_KEYSTONE_ITEM.get()));
            ticks(5);
            assertTrue(borderParticles() > 0);

            // The Codex alone must draw no border; only sneaking with it does, as the next steps
            // show.
            MC.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(QItems.CODEX.get()));
            MC.level.particlesAdded().clear();
            ticks(5);
            assertEquals(0, borderParticles());
            MC.player.setShiftKeyDown(true);
            ticks(5);
            assertTrue(borderParticles() > 0);
        } finally {
            // Restored even when an assertion fails, so later tests don't start sneaking or
            // holding the item.
            MC.player.setShiftKeyDown(false);
            MC.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
    }

    /**
     * Counts only sounds played after index from that use the first cozy note at pitch 0.5, which
     * is how strikes are told from other cozy notes.
     */
    private static long strikesHeard(int from) {
        var played = MC.getSoundManager().played();
        return played.subList(from, played.size()).stream()
                .filter(s -> s.getLocation().equals(QSounds.COZY_NOTES.get(0).get().getLocation()) && s.getPitch() == 0.5f)
                .count();
    }

    /** Sets the overworld's clock to one tick before the next hour. */
    private static int beforeNextHour() {
        // One hour is 1000 day-time ticks. From 12345, floorDiv gives 12, so next is 13000 and the
        // clock is set to 12999, one tick before the hour. floorDiv also keeps negative times
        // correct.
        var level = server.serverLevel();
        long next = (Math.floorDiv(level.getDayTime(), 1000L) + 1) * 1000L;
        level.setDayTime(next - 1);
        // Returns how many strikes the coming hour should ring.
        return ClockTime.strikes(ClockTime.hour(next));
    }

    @Test
    void manaClockStrikesTheHourOnlyWhenNear() {
        // Places the clock three blocks east, near enough to be heard.
        BlockPos clock = BlockPos.containing(server.position()).east(3);
        server.serverLevel().setBlock(clock, QCozy.BLOCKS.get("mana_clock").get().defaultBlockState(), 3);
        // Saved so the finally block can put the world's clock back.
        long day0 = server.serverLevel().getDayTime(), game0 = server.serverLevel().getGameTime();
        try {
            // Gives the client the new block before the baseline sound count is taken.
            ticks(2);
            int from = MC.getSoundManager().played().size();
            int strikes = beforeNextHour();
            // Strikes are STRIKE_GAP ticks apart, so gap × strikes plus 2 ticks covers the hour
            // turning over and every strike after it.
            ticks(ClockChimes.STRIKE_GAP * strikes + 2);
            assertEquals(strikes, strikesHeard(from));

            // With the clock gone, the same hour change must strike nothing.
            server.serverLevel().setBlock(clock, Blocks.AIR.defaultBlockState(), 3);
            from = MC.getSoundManager().played().size();
            strikes = beforeNextHour();
            ticks(ClockChimes.STRIKE_GAP * strikes + 2);
            assertEquals(0, strikesHeard(from));
        } finally {
            // Clears the clock even if an assertion failed.
            server.serverLevel().setBlock(clock, Blocks.AIR.defaultBlockState(), 3);
            // The world's clock goes on as if it had not been moved.
            server.serverLevel().setDayTime(day0 + server.serverLevel().getGameTime() - game0);
        }
    }
}
