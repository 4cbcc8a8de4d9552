/*
 * Packet describing a spell moment of kind CREATED, DEBUT or TITLE, with a tier, an RGB tint and
 * text components. Unlike the other packets here, its codec needs a RegistryFriendlyByteBuf,
 * because ComponentSerialization.STREAM_CODEC is defined on that buffer type.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A spell moment to show on the client: what kind, its tier and tint, a name and an optional
 * {@code sub} line.
 */
public record SpellMomentPayload(int kind, int tier, int rgb, Component name, Component sub)
        implements CustomPacketPayload {

    /**
     * Kind values are sent as a VAR_INT, and the codec does not check their range.
     */
    public static final int CREATED = 0;
    public static final int DEBUT = 1;
    public static final int TITLE = 2;

    /** A moment without a sub line. */
    public SpellMomentPayload(int kind, int tier, int rgb, Component name) {
        // Fills sub with Component.empty(), so the codec always has a component to write.
        this(kind, tier, rgb, name, Component.empty());
    }

    public static final CustomPacketPayload.Type<SpellMomentPayload> TYPE =
            new CustomPacketPayload.Type<>(Quintessence.id("spell_moment"));

    /**
     * rgb is a fixed four-byte INT, while kind and tier are varints. Both components are written
     * in full through the registry-aware serializer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpellMomentPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SpellMomentPayload::kind,
            ByteBufCodecs.VAR_INT, SpellMomentPayload::tier,
            ByteBufCodecs.INT, SpellMomentPayload::rgb,
            ComponentSerialization.STREAM_CODEC, SpellMomentPayload::name,
            ComponentSerialization.STREAM_CODEC, SpellMomentPayload::sub,
            SpellMomentPayload::new);

    @Override
    public CustomPacketPayload.Type<SpellMomentPayload> type() {
        return TYPE;
    }
}
