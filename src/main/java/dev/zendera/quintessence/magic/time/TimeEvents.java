/*
 * Records block changes into TimeRecorder from server-side break, entity-place, fluid-place and
 * explosion events, each as a before and after state at one position. Every server tick it
 * advances the recorder and then lets Rewind drain its restore queue. Handlers ignore levels that
 * are not ServerLevel. On server stop, both history and pending replays are dropped so nothing
 * carries into the next session.
 */
package dev.zendera.quintessence.magic.time;

import dev.zendera.quintessence.core.Perf;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Witnesses history. Records block changes for Rewind and drives the recorder and the
 * replay queue each server tick.
 */
public final class TimeEvents {

        private TimeEvents() {}

        private static final int PERF_ONSERVERTICK = Perf.section("TimeEvents.onServerTick");

        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Post event) {
                long perfStart = Perf.start();
                // Perf.stop sits in finally, so the section's time is logged even if either tick
                // throws.
                try {
                TimeRecorder.tick(event.getServer());
                Rewind.tick();
                } finally {
                        Perf.stop(PERF_ONSERVERTICK, perfStart);
                }
        }

        @SubscribeEvent
        public static void onBreak(BlockEvent.BreakEvent event) {
                if (!(event.getLevel() instanceof ServerLevel level)) return;
                // A break stores air as the after state; Rewind only restores the block if the
                // position still holds exactly that state.
                TimeRecorder.record(level, event.getPos(), event.getState(), Blocks.AIR.defaultBlockState());
        }

        @SubscribeEvent
        public static void onPlace(BlockEvent.EntityPlaceEvent event) {
                if (!(event.getLevel() instanceof ServerLevel level)) return;
                // The snapshot holds what was replaced, such as water, so undoing a placement puts
                // that back rather than plain air.
                BlockState before = event.getBlockSnapshot().getState();
                TimeRecorder.record(level, event.getPos(), before, event.getPlacedBlock());
        }

        @SubscribeEvent
        public static void onFluid(BlockEvent.FluidPlaceBlockEvent event) {
                if (!(event.getLevel() instanceof ServerLevel level)) return;
                TimeRecorder.record(level, event.getPos(), event.getOriginalState(), event.getNewState());
        }

        @SubscribeEvent
        public static void onExplosion(ExplosionEvent.Detonate event) {
                if (!(event.getLevel() instanceof ServerLevel level)) return;
                // Rewind compares the current state to the recorded after state by identity, and
                // the default air state is one shared instance, so the check matches.
                BlockState air = Blocks.AIR.defaultBlockState();
                for (BlockPos pos : event.getAffectedBlocks()) {
                        // Each affected block is recorded as turning from its current state into air.
                        TimeRecorder.record(level, pos, level.getBlockState(pos), air);
                }
        }

        /** History is session state — it does not outlive the server. */
        @SubscribeEvent
        public static void onStopped(ServerStoppedEvent event) {
                TimeRecorder.clear();
                // Pending jobs hold ServerLevel and ServerPlayer references from the stopped
                // server, so they are cleared along with history.
                Rewind.clear();
        }
}
