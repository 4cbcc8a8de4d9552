/*
 * Sends a thrall command as three fields: an action code, a resource-location kind and an int
 * value. A composite stream codec writes them in that order and decodes them back through the
 * canonical constructor.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A thrall command: {@code action} is SELECT, MODE or RELEASE, with a kind and
 * a value.
 */
public record ThrallCommandPayload(int action, ResourceLocation kind, int value) implements CustomPacketPayload {

    /**
     * These codes are plain ints, and the codec does not limit action to these three values, so
     * any int round-trips unchanged.
     */
    public static final int SELECT = 0;
    public static final int MODE = 1;
    public static final int RELEASE = 2;

    public static final Type<ThrallCommandPayload> TYPE =
            new Type<>(Quintessence.id("thrall_command"));

    /**
     * The field order here fixes the wire order. VAR_INT makes small values, such as these action
     * codes, take a single byte.
     */
    public static final StreamCodec<ByteBuf, ThrallCommandPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ThrallCommandPayload::action,
            ResourceLocation.STREAM_CODEC, ThrallCommandPayload::kind,
            ByteBufCodecs.VAR_INT, ThrallCommandPayload::value,
            ThrallCommandPayload::new);

    @Override
    public Type<ThrallCommandPayload> type() {
        return TYPE;
    }
}
