package dev.zendera.quintessence.client.pocket;

import dev.zendera.quintessence.client.gate.GateView;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.pocket.Outlook;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.network.PocketOutlookPayload;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Client state behind the pocket windows' outside view: whether the server allows it,
 * the overworld time of day the server reports, and the per-frame budget of groups
 * drawing the outside.
 */
public final class WindowView {

    private WindowView() {}

    /** Whether the server lets the windows show the outside. */
    private static volatile boolean allowed = true;
    /** dayTime anchored to a client game time, so it advances without chatter. */
    private static volatile long dayBase = 18000L;
    /**
     * The client game time at which dayBase was reported.
     */
    private static volatile long dayAt;
    private static volatile boolean fresh = true;

    /** Groups already on the glass THIS frame. The budget is screen work, not distinctness. */
    private static final Set<GateView.Key> DRAWN = new HashSet<>();
    /** Last game time plus partial tick the budget saw; a new value means a new frame. */
    private static double lastFrame = -1;

    /** Applies the server's outlook report. */
    public static void allow(PocketOutlookPayload payload) {
        allowed = payload.see();
        dayBase = payload.dayTime();
        // With no level, the anchor is 0.
        dayAt = Minecraft.getInstance().level == null
                ? 0L : Minecraft.getInstance().level.getGameTime();
        fresh = payload.fresh();
        if (!allowed) {
            // the server just took the window away: tear the live views down too.
            for (var d : Direction.values()) GateView.drop(source(d));
        }
    }

    /** The reported overworld time of day, advanced locally since the report. */
    public static long dayTime() {
        // With no level, the time is held at the anchor, so the reported time is returned
        // unchanged. Example: 18000 reported at game time 100 reads 18300 at 400.
        long now = Minecraft.getInstance().level == null
                ? dayAt : Minecraft.getInstance().level.getGameTime();
        // The max keeps the clock from running backwards when game time drops below the anchor. No
        // wrap happens here, because WindowTint folds it.
        return dayBase + Math.max(0L, now - dayAt);
    }

    /** Whether the outside view is fresh; a stale one is tinted with {@link WindowTint#HAZE}. */
    public static boolean fresh() { return fresh; }

    /** Resets the outlook state to its defaults and empties the frame budget. */
    public static void clear() {
        // Leaves dayBase and dayAt untouched.
        allowed = true;
        fresh = true;
        DRAWN.clear();
    }

    /** The view behind a wall: a key far enough away that no real group shares it. */
    public static GateView.Key source(Direction outward) {
        // Every direction shares the same coordinates. Keys differ only by the outward direction.
        return GateView.Key.of(-1e7, -1e7, -1e7, outward);
    }

    /**
     * A window group as ONE view, keyed by its first cell and offset far along z so it
     * stays apart from other keys.
     */
    public static GateView.Key group(BlockPos first, Direction facing) {
        // Example: a first cell at z 5 keys at z 40,000,000,005.
        return new GateView.Key(
                first.getX(), first.getY(), first.getZ() + 40_000_000_000L, facing);
    }

    /** Beyond this distance a window shows its landscape instead of the outside. */
    public static final double REACH = 24.0;

    /** Whether a window facing this way may show the outside. */
    public static boolean usable(Level level, Direction facing) {
        // All four conditions must hold. Facings that Outlook maps to null never show the outside.
        return allowed
                && QClientConfig.get(QClientConfig.COZY_WINDOW_OUTSIDE)
                && Pockets.isPocket(level)
                && Outlook.outward(facing) != null;
    }

    /** Most window groups that may show the outside in one frame. */
    public static final int MAX_WINDOWS = 8;

    /** True if the group already holds a slot this frame, or one is still free. */
    public static boolean slot(GateView.Key group) {
        // Game time plus partial tick changes every rendered frame, so the budget
        // resets once per frame.
        double frame = Minecraft.getInstance().level == null ? 0
                : Minecraft.getInstance().level.getGameTime()
                + Minecraft.getInstance().getTimer()
                    .getGameTimeDeltaPartialTick(false);
        // GateView.beginFrame runs once per frame, together with the budget reset.
        if (frame != lastFrame) {
            lastFrame = frame;
            DRAWN.clear();
            GateView.beginFrame();
        }
        // A group already holding a slot keeps it. The ninth distinct group in a frame is refused,
        // and add runs only while there is room.
        return DRAWN.contains(group) || (DRAWN.size() < MAX_WINDOWS && DRAWN.add(group));
    }
}
