// Stand-in for Iron's Spellbooks' SyncManaPacket: plain, written from this mod's calls.
package io.redspace.ironsspellbooks.network;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncManaPacket(float mana) implements CustomPacketPayload {
    public static final Type<SyncManaPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "sync_mana"));
    public static final StreamCodec<ByteBuf, SyncManaPacket> STREAM_CODEC =
            ByteBufCodecs.FLOAT.map(SyncManaPacket::new, SyncManaPacket::mana);

    public SyncManaPacket(MagicData data) {
        this(data.getMana());
    }

    @Override
    public Type<SyncManaPacket> type() {
        return TYPE;
    }
}
