/*
 * Describes one gate mouth as a rectangle on a block face and converts between world space and a
 * frame fixed to it: x along side(), y along up(), z out of the face along normal(). CODEC
 * serialises it, defaulting a missing width to 1 and height to 2. takes() tests whether a body is
 * inside a mouth, and carry() and exit() move velocity and position from one mouth to another in
 * the same mirrored frame.
 */
package dev.zendera.quintessence.magic.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record GateEnd(ResourceLocation dimension, Vec3 center, Direction facing, Direction top,
                      double width, double height) {

    public static final double CLEARANCE = 0.4;

    public static final Codec<GateEnd> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("dimension").forGetter(GateEnd::dimension),
            Vec3.CODEC.fieldOf("center").forGetter(GateEnd::center),
            Direction.CODEC.fieldOf("facing").forGetter(GateEnd::facing),
            Direction.CODEC.fieldOf("top").forGetter(GateEnd::top),
            Codec.DOUBLE.optionalFieldOf("width", 1.0D).forGetter(GateEnd::width),
            Codec.DOUBLE.optionalFieldOf("height", 2.0D).forGetter(GateEnd::height)
    ).apply(i, GateEnd::new));

    /**
     * Keeping top off the facing's axis makes normal, up and side perpendicular unit vectors, so
     * toLocal and fromLocal are exact inverses.
     */
    public GateEnd {
        if (facing.getAxis() == top.getAxis()) {
            throw new IllegalArgumentException("the top of an opening cannot lie along its facing");
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("an opening needs a size");
        }
    }

    public Vec3 normal() {
        return axis(facing);
    }

    public Vec3 up() {
        return axis(top);
    }

    public Vec3 side() {
        return up().cross(normal());
    }

    private static Vec3 axis(Direction d) {
        return new Vec3(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    public Vec3 toLocal(Vec3 world) {
        Vec3 d = world.subtract(center);
        return new Vec3(d.dot(side()), d.dot(up()), d.dot(normal()));
    }

    public Vec3 fromLocal(double across, double up, double out) {
        return center.add(side().scale(across)).add(up().scale(up)).add(normal().scale(out));
    }

    public static double extent(Vec3 direction, double halfWidth, double halfHeight) {
        return Math.abs(direction.x) * halfWidth + Math.abs(direction.y) * halfHeight
                + Math.abs(direction.z) * halfWidth;
    }

    public static final double REACH = 0.15;

    public static final double BEHIND = 0.3;

    /**
     * Depth uses the body face nearest the wall: with halfWidth 0.3 and a horizontal normal, reach
     * is 0.3, so local z 0.4 (edge 0.1) passes, z 0.5 (edge 0.2) fails, and a centre behind -0.6
     * fails; the centre then gets 0.05 slack across and up.
     */
    public boolean takes(Vec3 bodyCentre, double halfWidth, double halfHeight) {
        Vec3 l = toLocal(bodyCentre);
        double reach = extent(normal(), halfWidth, halfHeight);
        double edge = l.z - reach;
        if (edge > REACH || l.z < -(reach + BEHIND)) {
            return false;
        }
        return Math.abs(l.x) <= width / 2.0 + 0.05
                && Math.abs(l.y) <= height / 2.0 + 0.05;
    }

    /**
     * The component into the entry becomes one out of the exit, across is negated and up kept, so
     * speed is preserved; moving straight in at 2 leaves straight out at 2.
     */
    public static Vec3 carry(Vec3 v, GateEnd from, GateEnd to) {
        double in = -v.dot(from.normal());
        double across = v.dot(from.side());
        double up = v.dot(from.up());
        return to.normal().scale(in)
                .subtract(to.side().scale(across))
                .add(to.up().scale(up));
    }

    public static Vec3 exit(Vec3 bodyCentre, double halfWidth, double halfHeight,
                            GateEnd from, GateEnd to) {
        Vec3 l = from.toLocal(bodyCentre);

        // Room is the half-opening minus the body's extent, floored at 0 so an oversized body
        // exits centred; width 1.0 with halfWidth 0.3 leaves 0.2, height 2.0 with halfHeight 0.9
        // leaves 0.1.
        double sideRoom = Math.max(0, to.width / 2.0 - extent(to.side(), halfWidth, halfHeight));
        double upRoom = Math.max(0, to.height / 2.0 - extent(to.up(), halfWidth, halfHeight));

        double across = clamp(-l.x, -sideRoom, sideRoom);
        double up = clamp(l.y, -upRoom, upRoom);

        double out = extent(to.normal(), halfWidth, halfHeight) + CLEARANCE;

        return to.fromLocal(across, up, out);
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
