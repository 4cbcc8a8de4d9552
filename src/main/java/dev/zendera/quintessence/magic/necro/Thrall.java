package dev.zendera.quintessence.magic.necro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Data bound to a mob serving as a thrall: its owner, when it was bound, its command mode,
 * whether it is anchored, and its power.
 */
public record Thrall(UUID owner, String ownerName, long born, int mode, boolean anchored, float power) {

    /**
     * Modes are stored as plain ints, and MODES must stay one past the highest mode so that
     * withMode wraps over all of them.
     */
    public static final int FOLLOW = 0, ATTACK = 1, GUARD = 2, STAY = 3;
    public static final int MODES = 4;

    /**
     * Only owner is required; data without the other fields decodes as FOLLOW, not anchored, born
     * 0, power 1.0 and an empty name.
     */
    public static final Codec<Thrall> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("owner").forGetter(Thrall::owner),
            Codec.STRING.optionalFieldOf("owner_name", "").forGetter(Thrall::ownerName),
            Codec.LONG.optionalFieldOf("born", 0L).forGetter(Thrall::born),
            Codec.INT.optionalFieldOf("mode", 0).forGetter(Thrall::mode),
            Codec.BOOL.optionalFieldOf("anchored", false).forGetter(Thrall::anchored),
            Codec.FLOAT.optionalFieldOf("power", 1.0f).forGetter(Thrall::power)
    ).apply(i, Thrall::new));

    /**
     * The network form reuses the persistent codec, so both always carry the same fields.
     */
    public static final StreamCodec<ByteBuf, Thrall> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    /** A copy with the given mode, wrapped into the range of valid modes. */
    public Thrall withMode(int newMode) {
        // floorMod keeps negatives in range too: withMode(-1) gives STAY (3), and withMode(4)
        // gives FOLLOW (0).
        return new Thrall(owner, ownerName, born, Math.floorMod(newMode, MODES), anchored, power);
    }

    /** A copy marked as anchored. */
    public Thrall anchoredNow() {
        return new Thrall(owner, ownerName, born, mode, true, power);
    }
}
