/*
 * Carries the spell a player is casting, with its slot, start tick, colour, cast type and size, as
 * a value that STREAM_CODEC writes and reads field by field.
 */
package dev.zendera.quintessence.magic.spells;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** What a player is casting right now, synced so that everyone around can see it. */
public record CastState(Optional<ResourceLocation> spell, int slot, long startTick, int color, SpellDef.CastType type, float size) {

    /**
     * No spell id means idle, so active() is false; slot -1 marks no slot.
     */
    public static final CastState IDLE = new CastState(Optional.empty(), -1, 0L, 0, SpellDef.CastType.INSTANT, 1.0f);

    /**
     * Cast type travels as its enum ordinal and is decoded by index, so both sides need the same
     * constant order.
     */
    public static final StreamCodec<ByteBuf, CastState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC), CastState::spell,
            ByteBufCodecs.VAR_INT, CastState::slot,
            ByteBufCodecs.VAR_LONG, CastState::startTick,
            ByteBufCodecs.INT, CastState::color,
            ByteBufCodecs.idMapper(i -> SpellDef.CastType.values()[i], SpellDef.CastType::ordinal), CastState::type,
            ByteBufCodecs.FLOAT, CastState::size,
            CastState::new
    );

    public boolean active() {
        return spell.isPresent();
    }
}
