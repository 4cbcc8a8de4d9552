/*
 * Sends whether rifts are enabled plus a list of rift views. Each view holds an element string, a
 * level, block coordinates, wave and wave-count numbers, and a guardian string. View's codec is
 * written by hand, so the encode order and the decoder's left-to-right constructor arguments must
 * stay in step.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The list of live rifts, and whether rifts are enabled. */
public record RiftListPayload(boolean enabled, java.util.List<View> rifts) implements CustomPacketPayload {

    /** One live rift, as the client needs it. */
    public record View(String element, int level, int x, int y, int z, int wave, int waves, String guardian) {
        /**
         * All seven ints use VAR_INT: small positives take one or two bytes, but a negative
         * coordinate such as y = -40 takes five.
         */
        public static final StreamCodec<ByteBuf, View> CODEC = StreamCodec.of(
                (b, v) -> {
                    ByteBufCodecs.STRING_UTF8.encode(b, v.element);
                    ByteBufCodecs.VAR_INT.encode(b, v.level);
                    ByteBufCodecs.VAR_INT.encode(b, v.x);
                    ByteBufCodecs.VAR_INT.encode(b, v.y);
                    ByteBufCodecs.VAR_INT.encode(b, v.z);
                    ByteBufCodecs.VAR_INT.encode(b, v.wave);
                    ByteBufCodecs.VAR_INT.encode(b, v.waves);
                    // guardian is written last, so it must be the final read in the decoder.
                    ByteBufCodecs.STRING_UTF8.encode(b, v.guardian);
                },
                b -> new View(
                        ByteBufCodecs.STRING_UTF8.decode(b), ByteBufCodecs.VAR_INT.decode(b),
                        ByteBufCodecs.VAR_INT.decode(b), ByteBufCodecs.VAR_INT.decode(b),
                        ByteBufCodecs.VAR_INT.decode(b), ByteBufCodecs.VAR_INT.decode(b),
                        ByteBufCodecs.VAR_INT.decode(b), ByteBufCodecs.STRING_UTF8.decode(b)));
    }

    public static final Type<RiftListPayload> TYPE = new Type<>(Quintessence.id("rifts"));

    /**
     * list() with no argument sets no maximum count, so the number of rifts is bounded only by the
     * packet size.
     */
    public static final StreamCodec<ByteBuf, RiftListPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, RiftListPayload::enabled,
            View.CODEC.apply(ByteBufCodecs.list()), RiftListPayload::rifts,
            RiftListPayload::new);

    @Override
    public Type<RiftListPayload> type() {
        return TYPE;
    }
}
