/*
 * Sends the weather state in one payload: a flag, two optional phenomena, a list of planned
 * entries and a seed. A composite codec encodes them in that order. ActivePhenomenon supplies its
 * own stream codec for the two optionals, and each Planned entry uses its nested codec inside a
 * length-prefixed list.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.weather.ActivePhenomenon;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Weather state: the toggle, the active and fading phenomena, the planned
 * horizon as (type id, start, duration) triples, and the ley seed.
 */
public record WeatherPayload(
        boolean enabled,
        Optional<ActivePhenomenon> active,
        Optional<ActivePhenomenon> fading,
        List<Planned> planned,
        long leySeed) implements CustomPacketPayload {

    /**
     * Start and duration are stored as plain numbers. VAR_LONG and VAR_INT keep small values short
     * on the wire, while large values take more bytes.
     */
    public record Planned(int type, long start, int duration) {
        public static final StreamCodec<ByteBuf, Planned> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Planned::type,
                ByteBufCodecs.VAR_LONG, Planned::start,
                ByteBufCodecs.VAR_INT, Planned::duration,
                Planned::new);
    }

    public static final Type<WeatherPayload> TYPE = new Type<>(Quintessence.id("weather"));

    /**
     * Each optional writes a presence flag before its value, so an empty active or fading field
     * costs one byte.
     */
    public static final StreamCodec<ByteBuf, WeatherPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, WeatherPayload::enabled,
            ByteBufCodecs.optional(ActivePhenomenon.STREAM_CODEC), WeatherPayload::active,
            ByteBufCodecs.optional(ActivePhenomenon.STREAM_CODEC), WeatherPayload::fading,
            Planned.CODEC.apply(ByteBufCodecs.list()), WeatherPayload::planned,
            ByteBufCodecs.VAR_LONG, WeatherPayload::leySeed,
            WeatherPayload::new);

    @Override
    public Type<WeatherPayload> type() {
        return TYPE;
    }
}
