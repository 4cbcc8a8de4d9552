package dev.zendera.quintessence.magic.cozy;

import dev.zendera.quintessence.core.QConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The dayglow and its modes: a pure mapping from the day's phase and the
 * player's chosen mode to a light level, with the block re-checking the phase
 * on a scheduled tick. FOLLOW tracks the sky; EVENING and NIGHT hold that
 * phase; OFF gives no light.
 */
public final class Dayglow {
    /** The phase the render shows, matching DayPhase ordinals. */
    public static final IntegerProperty PHASE = IntegerProperty.create("phase", 0, 4);
    /** The block's mode, cycled by interaction. */
    public static final IntegerProperty MODE = IntegerProperty.create("mode", 0, 3);

    public static final int FOLLOW = 0;
    public static final int EVENING = 1;
    public static final int NIGHT = 2;
    public static final int OFF = 3;

    /** The longest wait between pulses. */
    public static final int MAX_WAIT = 600;

    private Dayglow() {}

    /** The config's five levels, taken only when the list truly holds five. */
    public static List<Integer> lights() {
        // Anything but exactly five values falls back to the defaults.
        var set = QConfig.doubles(QConfig.DAYGLOW_LIGHT);
        if (set.size() != 5) {
            // Defaults in phase order: dawn, day, dusk, evening, night.
            return List.of(9, 4, 12, 13, 8);
        }
        // Each value is rounded and clamped 0..15, so 12.6 gives 13 and 20 gives 15.
        return set.stream().map(n -> java.lang.Math.max(0, java.lang.Math.min(15, (int) java.lang.Math.round(n)))).toList();
    }

    /** The light the lantern casts, clamped 0..15; off is dark all day. */
    public static int light(int phase, int mode) {
        // The phase wraps modulo 5. OFF ignores it entirely.
        return mode == OFF ? 0 : lights().get(java.lang.Math.floorMod(phase, 5));
    }

    /** The phase the lantern shows for a mode, given the clock. */
    public static int phaseFor(int mode, DayPhase actual) {
        return switch (mode) {
            // The fixed modes show their phase whatever the clock says.
            case EVENING -> DayPhase.EVENING.ordinal();
            case NIGHT -> DayPhase.NIGHT.ordinal();
            // off still shows the sky face, its light merely fell to nothing
            default -> actual.ordinal();
        };
    }

    public static long worldTime(ServerLevel level) {
        // Always the overworld's time, so a dayglow in any dimension follows the overworld sky.
        return level.getServer().overworld().getDayTime();
    }

    /** Ticks until the next pulse: the next phase boundary, bounded. */
    public static int delay(long dayTime) {
        // Lands one tick after the boundary, and never more than 600 ticks out. With 9000 ticks to
        // dusk the wait is 600, so the block re-checks at least every 30 seconds.
        return java.lang.Math.max(1, java.lang.Math.min(MAX_WAIT, DayPhase.untilNext(dayTime) + 1));
    }

    /** Pulse: set the shown phase from the clock and reschedule itself. */
    public static void update(ServerLevel level, BlockPos pos, BlockState state) {
        long time = worldTime(level);
        // A state without MODE behaves as FOLLOW.
        int mode = state.hasProperty(MODE) ? state.getValue(MODE) : FOLLOW;
        int phase = phaseFor(mode, DayPhase.of(time));
        // Only writes when the shown phase changed, sparing needless block updates.
        if (state.getValue(PHASE) != phase) {
            level.setBlock(pos, state.setValue(PHASE, phase), 3);
        }
        // Rescheduling on every pulse is what keeps the chain going.
        level.scheduleTick(pos, state.getBlock(), delay(time));
    }

    /** The interaction: advance the mode and re-pulse so the light turns at once. */
    public static BlockState cycle(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        // Modes cycle 0, 1, 2, 3 and back to 0.
        int mode = (state.getValue(MODE) + 1) % 4;
        BlockState next = state.setValue(MODE, mode).setValue(PHASE, phaseFor(mode, DayPhase.of(worldTime(level))));
        level.setBlock(pos, next, 3);
        // Pulses again from the new mode's timing.
        level.scheduleTick(pos, state.getBlock(), delay(worldTime(level)));
        player.displayClientMessage(Component.translatable("quintessence.dayglow.mode." + mode), true);
        return next;
    }
}
