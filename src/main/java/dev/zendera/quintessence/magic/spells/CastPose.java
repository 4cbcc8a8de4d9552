package dev.zendera.quintessence.magic.spells;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Arm pose of a caster while casting, synced to clients. `kind` is sent as an int;
 *  out-of-range values fall back to the nearest pose, negative means idle. */
public record CastPose(int kind, long start, long until, int beat, int color) {

    public enum Kind { PALM, SLAM, CHANNEL, SWEEP, CHARGE }

    /**
     * Kind -1 makes active() false.
     */
    public static final CastPose IDLE = new CastPose(-1, 0L, 0L, 1, 0);

    /**
     * Field order here is the wire order, so both sides must agree on it.
     */
    public static final StreamCodec<ByteBuf, CastPose> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CastPose::kind,
            ByteBufCodecs.VAR_LONG, CastPose::start,
            ByteBufCodecs.VAR_LONG, CastPose::until,
            ByteBufCodecs.VAR_INT, CastPose::beat,
            ByteBufCodecs.INT, CastPose::color,
            CastPose::new
    );

    public boolean active(long now) {
        // until is exclusive: the pose ends on that tick.
        return kind >= 0 && now < until;
    }

    public Kind pose() {
        // kind is clamped into the enum. A negative value gives PALM and a large one gives CHARGE.
        return Kind.values()[Math.max(0, Math.min(kind, Kind.values().length - 1))];
    }

    /** Phase of the pose at `time`: a channel loops through 0..1 every beat,
     *  other poses rise to 1 and stay there. */
    public float phase(float time) {
        // A beat below 1 counts as 1, so there is no division by zero. For example, with start
        // 100, beat 20 and time 130, t = 1.5: a channel gives 0.5 and any other pose gives 1.
        float t = (time - start) / Math.max(1, beat);
        return pose() == Kind.CHANNEL ? t - (float) Math.floor(t) : Math.max(0f, Math.min(1f, t));
    }

    /** Pose for a spell: charging, channelled, or by the shape of its preview. */
    public static Kind kindOf(CompiledSpell spell, boolean charging) {
        if (charging) return Kind.CHARGE;
        if (spell.def().cast() == SpellDef.CastType.CONTINUOUS) return Kind.CHANNEL;
        return switch (SpellPreview.plan(spell).kind()) {
            case RING_SELF, RING_TARGET -> Kind.SLAM;
            case CONE -> Kind.SWEEP;
            default -> Kind.PALM;
        };
    }
}
