package dev.zendera.quintessence.magic.travel;

import dev.zendera.quintessence.magic.progress.Progression;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Short jumps that stay inside the current dimension. The blink lands where you look; the step places you on the
 * block at the end of your gaze. Both reject destinations that do not admit your form and both hand off to
 * {@link TeleportFx} so the jump is visible.
 */
public final class Teleports {

    /** Shortest distance along the gaze a blink may land at. */
    static final double MIN_DISTANCE = 1.5;

    private Teleports() {
    }

    /**
     * Whether your body fits standing in this dimension at {@code feet}: inside the build and world-border limits, in
     * space that is not solid, and off lava or fire.
     */
    static boolean fits(ServerPlayer p, Vec3 feet) {
        ServerLevel level = p.serverLevel();
        AABB box = p.getDimensions(p.getPose()).makeBoundingBox(feet);
        // Feet must stay at least 2 below the build ceiling, so a body nearly two blocks tall
        // keeps its head inside the limit.
        if (feet.y < level.getMinBuildHeight() || feet.y > level.getMaxBuildHeight() - 2) {
            return false;
        }
        // Inflating by 0.1 reaches into the block under the feet and the one over the head. With
        // feet at y=64.0 the box starts at 63.9, so lava at y=63 rejects the spot.
        return level.noCollision(p, box)
                && level.getWorldBorder().isWithinBounds(box)
                && BlockPos.betweenClosedStream(box.inflate(0, 0.1, 0)).noneMatch(
                b -> level.getFluidState(b).is(FluidTags.LAVA)
                        || level.getBlockState(b).is(BlockTags.FIRE));
    }

    /**
     * A free standing spot along your gaze: first just short of whatever the gaze struck, then in short steps toward
     * you, so the blink lands on air and never inside a wall. Empty when there is nowhere to go.
     */
    public static Optional<Vec3> blinkTarget(ServerPlayer p, double range) {
        ServerLevel level = p.serverLevel();
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getLookAngle();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Backing off 0.4 keeps the first try short of the struck surface. A hit 10 away gives
        // tries at 9.6, 9.1 and on down to about 1.6, roughly 17 in all. With no hit the walk
        // starts at full range.
        double reach = hit.getType() == HitResult.Type.BLOCK ? eye.distanceTo(hit.getLocation()) - 0.4 : range;
        for (double t = reach; t >= MIN_DISTANCE; t -= 0.5) {
            // The gaze point sits at eye height, so dropping by the eye height turns it into a
            // feet position.
            Vec3 feet = eye.add(look.scale(t)).subtract(0, p.getEyeHeight(), 0);
            if (fits(p, feet)) {
                return Optional.of(feet);
            }
        }
        return Optional.empty();
    }

    /**
     * The spot a step along your gaze reaches: the top of the block you look at, or beside it when it is a wall. Empty
     * when you look at nothing nearby, so the rune does not fire into the void.
     */
    public static Optional<Vec3> stepTarget(ServerPlayer p, double range) {
        ServerLevel level = p.serverLevel();
        Vec3 eye = p.getEyePosition();
        Vec3 look = p.getLookAngle();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return Optional.empty();
        }
        Vec3 at = hit.getLocation();
        Direction face = hit.getDirection();
        BlockPos block = hit.getBlockPos();
        // Half the body width plus a 0.05 margin, so the box clears the wall face. A width of 0.6
        // gives 0.35.
        double halfWidth = p.getBbWidth() / 2.0 + 0.05;
        Vec3 top = new Vec3(block.getX() + 0.5, block.getY() + 1, block.getZ() + 0.5);
        Vec3 front = face.getAxis().isHorizontal()
                ? new Vec3(at.x + face.getStepX() * halfWidth, Math.floor(at.y), at.z + face.getStepZ() * halfWidth)
                // Block hit from below: the spot hangs under it, a full body height down.
                : face == Direction.DOWN ? at.add(0, -p.getBbHeight() - 0.05, 0) : top;
        // Standing on top is tried first. The front spot is only used when the top is blocked.
        for (Vec3 feet : new Vec3[]{top, front}) {
            if (fits(p, feet)) {
                return Optional.of(feet);
            }
        }
        return Optional.empty();
    }

    /**
     * Moves the player to the given spot in their current dimension, with the departure and arrival flashes and the
     * progression counter. The shared landing path both jumps use, so their feel is identical.
     */
    public static void jump(ServerPlayer p, Vec3 feet, int color) {
        ServerLevel level = p.serverLevel();
        Vec3 from = p.position();
        // Departure is shown before the move, while the player still stands at the old spot.
        TeleportFx.depart(level, from, level, feet, color);
        p.teleportTo(level, feet.x, feet.y, feet.z, p.getYRot(), p.getXRot());
        // Clears the fall built up before the jump, so landing does not turn it into damage.
        p.fallDistance = 0;
        Progression.of(p).addStat("teleports", 1);
        // Damp horizontal momentum so the player does not slide on after landing; hurtMarked sends it to the client.
        p.setDeltaMovement(p.getDeltaMovement().multiply(0.3, 1, 0.3));
        p.hurtMarked = true;
        TeleportFx.arrive(level, from, false, feet, color);
    }

    /** The blink spell's use: jumps when there is room and reports whether it fired. */
    public static boolean blink(ServerPlayer p, double range, int color) {
        Optional<Vec3> to = blinkTarget(p, range);
        if (to.isEmpty()) {
            return false;
        }
        jump(p, to.get(), color);
        return true;
    }

    /** The step rune's use: steps onto the gazed-at block and reports whether it fired. */
    public static boolean step(ServerPlayer p, double range, int color) {
        Optional<Vec3> to = stepTarget(p, range);
        if (to.isEmpty()) {
            return false;
        }
        jump(p, to.get(), color);
        return true;
    }
}
