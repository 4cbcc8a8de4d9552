package dev.zendera.quintessence.magic.morph;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * A shape to morph into.
 *
 * <p>A creature form is just an entity id. A player form carries the copied profile:
 * id, name, and the skin texture value with its signature.
 */
public record MorphForm(ResourceLocation kind, Optional<UUID> player, String name,
                        String skin, String signature) {

    /** The kind that means "a player". */
    public static final ResourceLocation PLAYER = ResourceLocation.withDefaultNamespace("player");

    /**
     * Only kind is required. A missing name, skin or signature decodes as an empty string.
     */
    public static final Codec<MorphForm> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("kind").forGetter(MorphForm::kind),
            UUIDUtil.CODEC.optionalFieldOf("player").forGetter(MorphForm::player),
            Codec.STRING.optionalFieldOf("name", "").forGetter(MorphForm::name),
            Codec.STRING.optionalFieldOf("skin", "").forGetter(MorphForm::skin),
            Codec.STRING.optionalFieldOf("signature", "").forGetter(MorphForm::signature)
    ).apply(i, MorphForm::new));

    public static final StreamCodec<ByteBuf, MorphForm> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    /** A creature, by its entity id. */
    public static MorphForm creature(ResourceLocation kind) {
        return new MorphForm(kind, Optional.empty(), "", "", "");
    }

    /** A specific player's face. */
    public static MorphForm ofPlayer(UUID id, String name, String skin, String signature) {
        // Every player form shares the player kind; the UUID is what tells them apart.
        return new MorphForm(PLAYER, Optional.of(id), name, skin, signature);
    }

    /**
     * Decided by the UUID alone, not by the kind being PLAYER.
     */
    public boolean isPlayer() {
        return player.isPresent();
    }

    /** Same kind and same player; name and skin are not compared. */
    public boolean same(MorphForm other) {
        // A null other gives false. Two faces of one player with different skins count as the same
        // form.
        return other != null && kind.equals(other.kind) && player.equals(other.player);
    }
}
