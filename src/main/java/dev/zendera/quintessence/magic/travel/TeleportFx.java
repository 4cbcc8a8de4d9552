package dev.zendera.quintessence.magic.travel;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.magic.spells.FxTier;
import dev.zendera.quintessence.network.Fx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Teleport effects: a ring, rift, implosion and pillar where you leave, and a ring, rift, burst and a
 * late pillar where you land. A farther jump gets bigger effects ({@link FxTier}), and a jump between
 * dimensions always counts as far.
 */
public final class TeleportFx {

    /** How fast the channel lifts you clear of the ground. */
    public static final double RISE_SPEED = 0.07;

    private TeleportFx() {}

    /** The size to answer a jump of this distance — a plain 1 when strong effects are off. */
    public static float size(double distance, boolean otherDimension) {
        // A jump between dimensions counts as at least 200 blocks, so it always gets far-sized
        // effects.
        double d = otherDimension ? Math.max(distance, 200) : distance;
        return QConfig.get(QConfig.FX_STRONG)
                ? FxTier.size(d * 0.6, QConfig.get(QConfig.FX_MAX_CIRCLE)) : 1f;
    }

    private static Vec3 flat(Vec3 v) {
        Vec3 f = new Vec3(v.x, 0, v.z);
        // A horizontal length under 0.01 blocks falls back to +z, so normalize never works on a
        // near-zero vector.
        return f.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : f.normalize();
    }

    /**
     * One tick of the rise: with room above, the caster is lifted and slowed sideways; the fall is
     * cleared, and every fifth tick a pillar shows.
     */
    public static void rise(ServerPlayer p, int color, int ticksLeft) {
        // With strong effects off, the whole rise is skipped, including the fall reset and the
        // pillars.
        if (!QConfig.get(QConfig.FX_STRONG)) return;
        ServerLevel level = p.serverLevel();
        // Lifts only when 0.4 blocks above is clear, so the caster is never pushed into a ceiling.
        if (level.noCollision(p, p.getBoundingBox().move(0, 0.4, 0))) {
            Vec3 v = p.getDeltaMovement();
            p.setDeltaMovement(v.x * 0.5, RISE_SPEED, v.z * 0.5); // a little control, never full free-flight
            // Makes the server send the new velocity to the client.
            p.hurtMarked = true;
        }
        p.fallDistance = 0f;
        if (ticksLeft % 5 == 0)
            Fx.play(level, FxKind.PILLAR, p.position(), color, 8f);
    }

    /** The moment the old place lets you go: a ring under your feet, a rift, implosion, and beams. */
    public static void depart(ServerLevel level, Vec3 from, ServerLevel toLevel,
                              Vec3 to, int color) {
        boolean far = toLevel != level;
        float size = size(from.distanceTo(to), far);
        // Positions in two worlds cannot be compared, so a cross-dimension rift faces a fixed +z.
        Vec3 way = flat(far ? new Vec3(0, 0, 1)
                : to.subtract(from));
        Vec3 chest = from.add(0, 1, 0);
        Fx.play(level, FxKind.CAST_CIRCLE, from, color, 1.2f * size);
        Fx.play(level, FxKind.RIFT, chest.add(way.scale(0.9)), color, 1.1f * size);
        Fx.play(level, FxKind.IMPLODE, chest, color, 1.2f * size);      // the pull that folds space closed
        Fx.play(level, FxKind.PILLAR, from, color, 2.5f + size);        // lightning up the column you leave
        // More than 9 squared means the hop is longer than 3 blocks.
        if (!far && from.distanceToSqr(to) > 9)                         // the path lights up for short hops…
            Fx.beam(level, chest, to.add(0, 1, 0), color, size, 0, FxKind.STREAK);
        Fx.beam(level, chest, chest.add(0, 5 + 2 * size, 0), color, size * 0.8f, 0, FxKind.STREAK); // …and skyward always
        // The low (blue) byte maps to a pitch from 0.8 to 1.2. 0x00 gives 0.8 and 0xFF gives 1.2.
        float pitch = 0.8f + (color & 0xFF) / 255f * 0.4f;              // more blue, higher pitch
        level.playSound(null, from.x, from.y, from.z, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.7f, pitch + 0.3f);
        level.playSound(null, from.x, from.y, from.z, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 0.8f, pitch);
    }

    /** The arrival flourish: ring, flash, a rift opening behind you to step through, and the signature. */
    public static void arrive(ServerLevel level, Vec3 from, boolean otherDimension,
                              Vec3 to, int color) {
        float size = size(from.distanceTo(to), otherDimension);
        // Mirrors depart: there the rift opens ahead at +z, here behind at -z.
        Vec3 back = flat(otherDimension ? new Vec3(0, 0, -1)
                : from.subtract(to));
        Vec3 chest = to.add(0, 1, 0);
        Fx.play(level, FxKind.CAST_CIRCLE, to, color, 1.2f * size);
        Fx.play(level, FxKind.RIFT, chest.add(back.scale(0.9)), color, 1.1f * size);
        Fx.play(level, FxKind.BURST, chest, color, 1.1f * size);
        Fx.play(level, FxKind.SHOCKWAVE, to.add(0, 0.1, 0), color, 2f + size * 1.5f);
        Fx.play(level, FxKind.FLASH, to, color, 0.6f + 0.2f * size);
        Fx.beam(level, chest.add(0, 6 + 2 * size, 0), chest, color, size * 0.8f, 0, FxKind.STREAK);
        ServerTasks.later(level, 3, () ->   // the telltale pillar, a beat late
                Fx.play(level, FxKind.PILLAR, to, color, 4f + size * 2f));
        float pitch = 0.8f + (color & 0xFF) / 255f * 0.4f;
        level.playSound(null, to.x, to.y, to.z, SoundEvents.CHORUS_FRUIT_TELEPORT,
                SoundSource.PLAYERS, 0.9f, pitch + 0.2f);
        level.playSound(null, to.x, to.y, to.z, SoundEvents.AMETHYST_CLUSTER_BREAK,
                SoundSource.PLAYERS, 0.8f, pitch + 0.4f);
        // The chime lands one tick after the late pillar.
        ServerTasks.later(level, 4, () ->
                level.playSound(null, to.x, to.y, to.z, SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 0.8f, pitch + 0.5f));
    }
}
