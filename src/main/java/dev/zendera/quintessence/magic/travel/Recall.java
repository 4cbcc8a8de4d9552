package dev.zendera.quintessence.magic.travel;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.compat.Worn;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/**
 * The two recalls — to your latest anchor (the Anchor List), or to the point marked on a recall stone.
 * The mana recall channels before it works; both can carry you across dimensions.
 */
public final class Recall {

    /** The rise: this long before the channel ends, the caster lifts clear of the ground. */
    private static final int RISE_TICKS = 40;

    /**
     * One open channel: end is the game time it completes, dimension is where it began, and refund
     * is the mana handed back if it is broken.
     */
    private record Channel(long end, ResourceKey<Level> dimension, int color, float refund) {}

    /**
     * Keyed by player, so each player has at most one channel. Calling begin again replaces the
     * old one and refunds nothing for it.
     */
    private static final Map<UUID, Channel> CHANNELS = new HashMap<>();

    private Recall() {}

    /** Where a marked stone carried on the body takes you. */
    public static Optional<GlobalPos> carried(ServerPlayer p) {
        // The first marked stone in the order Worn.everything yields wins. Unmarked stones are
        // passed over.
        for (Worn.Slot slot : Worn.everything(p)) {
            ItemStack stack = slot.get();
            if (stack.getItem() instanceof RecallStoneItem && stack.has(QDataComponents.RECALL_POINT.get()))
                return Optional.of(stack.get(QDataComponents.RECALL_POINT.get()));
        }
        return Optional.empty();
    }

    /** The one destination the mana recall uses: your latest anchor — or, with none, the stone on you. */
    public static Optional<GlobalPos> destination(ServerPlayer p) {
        Optional<GlobalPos> anchor = AnchorList.latest(p);
        // An anchor always takes priority over a carried stone.
        return anchor.isPresent() ? anchor : carried(p);
    }

    public static boolean channelling(UUID player) { return CHANNELS.containsKey(player); }

    /**
     * Begin a recall: it completes after {@code ticks} unless broken. False if teleports are off or the
     * player is held by another teleport.
     */
    public static boolean begin(ServerPlayer p, int ticks, int color, float refund) {
        if (!QConfig.get(QConfig.TELEPORTS_ENABLED) || Travel.held(p) != null) return false;
        ServerLevel level = p.serverLevel();
        CHANNELS.put(p.getUUID(), new Channel(
                level.getGameTime() + Math.max(1, ticks), level.dimension(), color, refund));
        Fx.play(level, FxKind.CAST_CIRCLE, p.position().add(0, 0.05, 0), color, 1.6f);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.PORTAL_AMBIENT,
                SoundSource.PLAYERS, 0.5f, 1.4f);
        return true;
    }

    /**
     * One tick of an open channel: the rings, and — on the last ticks — the rise lifting the
     * caster clear of the ground.
     */
    public static void tick(ServerPlayer p) {
        // Fast exit for the common case of no open channels anywhere.
        if (CHANNELS.isEmpty()) return;
        Channel c = CHANNELS.get(p.getUUID());
        if (c == null) return;
        ServerLevel level = p.serverLevel();
        // Unlike broken, this drops the channel with no refund and no message.
        if (level.dimension() != c.dimension() || !p.isAlive()) {
            CHANNELS.remove(p.getUUID()); // changing dimension or dying breaks a channel
            return;
        }
        long left = c.end() - level.getGameTime();
        if (left <= 0) {
            CHANNELS.remove(p.getUUID());
            // The destination is looked up now, at the end, so an anchor set mid-channel is the
            // one used.
            arrive(p, destination(p), c.color());
            return;
        }
        // left is at most RISE_TICKS here, so the int cast cannot overflow.
        if (left <= RISE_TICKS) TeleportFx.rise(p, c.color(), (int) left);
        // Every tenth tick the ring grows as the end nears. Size is 0.6 at left 60 and about 1.43
        // at left 10, floored at 0.4 from left 72 up. Pitch is 1.0 at left 60, about 1.42 at left
        // 10, and below 1 for longer channels.
        if (left % 10 == 0) {
            Fx.play(level, FxKind.RING, p.position().add(0, 0.1, 0), c.color(),
                    Math.max(0.4f, 1.6f - left / 60f));
            level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.PORTAL_AMBIENT,
                    SoundSource.PLAYERS, 0.3f, 1.0f + (60 - left) / 120f);
        }
    }

    /** The channel breaks, and the mana already spent comes back. */
    public static void broken(ServerPlayer p) {
        // Removing before refunding means a second call finds nothing, so the refund is paid at
        // most once.
        Channel c = CHANNELS.remove(p.getUUID());
        if (c == null) return;
        ManaPool pool = QAttachments.mana(p);
        pool.set(pool.mana() + c.refund());
        p.displayClientMessage(Component.translatable("quintessence.recall.broken"), true);
    }

    /**
     * Drops a channel silently, with no refund.
     */
    public static void forget(UUID player) { CHANNELS.remove(player); }

    public static void reset() { CHANNELS.clear(); }

    /* ------------------------------------------------------------ destinations */

    /** Where the soul lands without an anchor: the respawn point if set and its world exists, else the overworld spawn. */
    public static DimensionTransition home(ServerPlayer p) {
        ServerLevel to = p.server.overworld();
        // The fallback is the overworld shared spawn, raised to the top motion-blocking, non-leaf
        // block.
        BlockPos base = to.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, to.getSharedSpawnPos());
        if (p.getRespawnPosition() != null) {
            ServerLevel bedLevel = p.server.getLevel(p.getRespawnDimension());
            // The respawn point is used only if its dimension is loaded. It is not
            // heightmap-raised, only passed through safeGround.
            if (bedLevel != null) { to = bedLevel; base = p.getRespawnPosition(); }
        }
        return new DimensionTransition(to, Vec3.atBottomCenterOf(Travel.safeGround(to, base)),
                Vec3.ZERO, p.getYRot(), 0, DimensionTransition.DO_NOTHING);
    }

    /**
     * The fit check for a marked destination — room for the player and no lava, trying up to two blocks
     * higher. Empty when it no longer fits or the world is gone.
     */
    public static Optional<DimensionTransition> transition(ServerPlayer p, Optional<GlobalPos> point) {
        // No point means going home, so an empty point never yields an empty result.
        if (point.isEmpty()) return Optional.of(home(p));
        ServerLevel to = p.server.getLevel(point.get().dimension());
        if (to == null) return Optional.empty(); // the dimension is gone; the stone can't follow
        Vec3 base = Vec3.atBottomCenterOf(point.get().pos());
        // Tries the marked y, then y+1 and y+2; the first fit wins. Room is measured with the
        // player's current pose, and lava is checked only in the block at the feet.
        for (int up = 0; up <= 2; up++) {
            Vec3 f = base.add(0, up, 0);
            if (to.noCollision(p.getDimensions(p.getPose()).makeBoundingBox(f))
                    && !to.getFluidState(BlockPos.containing(f)).is(FluidTags.LAVA))
                return Optional.of(new DimensionTransition(to, f, Vec3.ZERO,
                        p.getYRot(), p.getXRot(), DimensionTransition.DO_NOTHING));
        }
        return Optional.empty();
    }

    /** The arrival: move the player, clear the fall, count the teleport. False when no fitting spot was found. */
    public static boolean arrive(ServerPlayer p, Optional<GlobalPos> point, int color) {
        Optional<DimensionTransition> found = transition(p, point);
        if (found.isEmpty()) {
            // Repeats the level lookup only to choose the message: a missing dimension reads as
            // gone, anything else as blocked.
            boolean gone = point.isPresent() && p.server.getLevel(point.get().dimension()) == null;
            p.displayClientMessage(Component.translatable(gone
                    ? "quintessence.recall.gone" : "quintessence.recall.blocked"), true);
            return false;
        }
        DimensionTransition t = found.get();
        ServerLevel from = p.serverLevel();
        Vec3 at = t.pos();
        // Captured before changeDimension moves the player; both sets of effects need the old
        // position.
        Vec3 start = p.position();
        TeleportFx.depart(from, start, t.newLevel(), at, color);
        p.changeDimension(t);
        // Cleared after the move, so the landing does not count the fall from before the jump.
        p.fallDistance = 0f;
        Progression.of(p).addStat("teleports", 1L);
        ServerLevel to = t.newLevel();
        TeleportFx.arrive(to, start, to != from, at, color);
        if (to != from) // a short slow fall after crossing into another dimension
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, false));
        return true;
    }
}
