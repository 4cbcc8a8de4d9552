/*
 * Toggle packet: a setting number as a VAR_INT followed by its boolean value.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A setting toggle: which setting, and its new value. */
public record SettingPayload(int setting, boolean value) implements CustomPacketPayload {

    public static final Type<SettingPayload> TYPE = new Type<>(Quintessence.id("setting"));

    /**
     * Field order is setting, then value. The codec accepts any int for setting, so range checks
     * fall to whoever handles the packet.
     */
    public static final StreamCodec<ByteBuf, SettingPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SettingPayload::setting,
            ByteBufCodecs.BOOL, SettingPayload::value,
            SettingPayload::new);

    @Override
    public Type<SettingPayload> type() {
        return TYPE;
    }
}
