/*
 * Carries a chosen kind as a resource location, plus an optional player UUID. The kind is written
 * first, then a presence flag and, only when that flag is set, the UUID.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The chosen Morph kind and, optionally, a player's id. */
public record MorphChoosePayload(ResourceLocation kind, Optional<UUID> player)
        implements CustomPacketPayload {
    public static final Type<MorphChoosePayload> TYPE = new Type<>(Quintessence.id("morph_choose"));
    public static final StreamCodec<ByteBuf, MorphChoosePayload> CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, MorphChoosePayload::kind,
            ByteBufCodecs.optional(net.minecraft.core.UUIDUtil.STREAM_CODEC), MorphChoosePayload::player,
            MorphChoosePayload::new);

    @Override public Type<MorphChoosePayload> type() { return TYPE; }
}
