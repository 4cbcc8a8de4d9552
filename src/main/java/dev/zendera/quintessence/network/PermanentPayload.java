/*
 * Carries a spell id and an on/off flag for that permanent spell. They are written as the resource
 * location followed by one boolean.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Turns a permanent spell on or off. */
public record PermanentPayload(ResourceLocation spell, boolean on) implements CustomPacketPayload {
    public static final Type<PermanentPayload> TYPE = new Type<>(Quintessence.id("permanent"));
    /**
     * The codec runs on any ByteBuf, because both field codecs it chains accept a plain ByteBuf.
     */
    public static final StreamCodec<ByteBuf, PermanentPayload> CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, PermanentPayload::spell,
            ByteBufCodecs.BOOL, PermanentPayload::on,
            PermanentPayload::new);

    @Override public Type<PermanentPayload> type() { return TYPE; }
}
