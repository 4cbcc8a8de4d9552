package dev.zendera.quintessence.magic.bonus;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * The player states a {@link Condition} can test.
 *
 * Threshold states read their parameter from {@link Condition#value()} (a fraction or a
 * distance in blocks); {@code dimension} reads a dimension id from {@link Condition#id()}.
 */
public enum State implements StringRepresentable {
    /**
     * Data files name these in lowercase, for example mana_full, so renaming or removing a
     * constant breaks rules that use it.
     */
    MANA_FULL,
    MANA_BELOW,
    HEALTH_BELOW,
    IN_RAIN,
    IN_WATER,
    DIMENSION,
    NEAR_LEY_LINE,
    IN_COMBAT,
    DURING_RITE,
    NIGHT,
    SNEAKING,
    HOLDING_STAFF,
    IN_RIFT,
    FAMILIAR_NEAR,
    AT_WELLSPRING;

    /**
     * Unknown names fail to decode, and so does the rule containing them.
     */
    public static final Codec<State> CODEC = StringRepresentable.fromEnum(State::values);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
