package dev.zendera.quintessence.magic.weather;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;

/** The one phenomenon currently playing in the world — or none. */
public record ActivePhenomenon(Phenomenon type, long start, long end, int fade) {

    /** Codec for the phenomenon id; unknown ids fail decode. */
    public static final Codec<Phenomenon> TYPE_CODEC = Codec.STRING.comapFlatMap(id -> {
        Phenomenon p = Phenomenon.byId(id);
        return p == null ? DataResult.error(() -> "unknown phenomenon " + id) : DataResult.success(p);
    }, Phenomenon::id);

    /**
     * A missing end decodes as -1, meaning open-ended. A missing fade decodes as 30 * 20 = 600
     * ticks.
     */
    public static final Codec<ActivePhenomenon> CODEC = RecordCodecBuilder.create(i -> i.group(
            TYPE_CODEC.fieldOf("type").forGetter(ActivePhenomenon::type),
            Codec.LONG.fieldOf("start").forGetter(ActivePhenomenon::start),
            Codec.LONG.optionalFieldOf("end", -1L).forGetter(ActivePhenomenon::end),
            Codec.INT.optionalFieldOf("fade", 30 * 20).forGetter(ActivePhenomenon::fade))
            .apply(i, ActivePhenomenon::new));

    /**
     * Types travel as their enum ordinal, so both sides must share the enum order. An out-of-range
     * ordinal is clamped to the first or last type instead of failing.
     */
    public static final StreamCodec<ByteBuf, ActivePhenomenon> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(i -> Phenomenon.values()[Mth.clamp(i, 0, Phenomenon.values().length - 1)], Phenomenon::ordinal),
            ActivePhenomenon::type,
            ByteBufCodecs.VAR_LONG, ActivePhenomenon::start,
            ByteBufCodecs.VAR_LONG, ActivePhenomenon::end,
            ByteBufCodecs.VAR_INT, ActivePhenomenon::fade,
            ActivePhenomenon::new);

    /** Open-ended: no end time set. */
    public boolean open() { return end < 0; }

    /** True once the fade-out is underway. */
    public boolean closing(long now) { return end >= 0 && end - now <= fade; }

    /** Past its own end. */
    public boolean over(long now) { return end >= 0 && now >= end; }

    public float intensity(float now) { return intensity(now, start, end, fade); }

    /** Cut the phenomenon so it fades out from right now. */
    public ActivePhenomenon endingAt(long now) {
        // The fade is scaled by the current intensity, so the ramp falls from where it stands. For
        // example, fade 600 at intensity 0.5 ends 300 ticks from now. An end that is already
        // sooner is kept.
        long target = now + Math.round(fade * intensity(now));
        return new ActivePhenomenon(type, start, end < 0 ? target : Math.min(end, target), fade);
    }

    /** The rise/fall ramp: 0 -> 1 over the fade, held in the middle. */
    public static float intensity(float now, long start, long end, int fade) {
        // The floor of 1 avoids dividing by zero when fade is 0. The ramp then jumps within a
        // single tick.
        float f = Math.max(1, fade);
        float rise = (now - start) / f;
        float fall = end < 0 ? 1f : (end - now) / f;
        // For example, start 0, end 2000, fade 600, now 300 gives rise 0.5 and fall about 2.83, so
        // 0.5. Times before start give a negative rise and clamp to 0.
        return Mth.clamp(Math.min(rise, fall), 0f, 1f);
    }
}
