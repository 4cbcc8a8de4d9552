package dev.zendera.quintessence.magic.bonus;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** One conditions-as-data clause. {@code value} is read by the threshold states (fraction or distance, some with a default when zero); {@code id} by the ones that name something (a dimension). */
public record Condition(State state, double value, String id) {

    /**
     * A missing value reads as 0.0 and a missing id as "". Several states treat 0 as "use the
     * default".
     */
    public static final Codec<Condition> CODEC = RecordCodecBuilder.create(i -> i.group(
            State.CODEC.fieldOf("state").forGetter(Condition::state),
            Codec.DOUBLE.optionalFieldOf("value", 0.0).forGetter(Condition::value),
            Codec.STRING.optionalFieldOf("id", "").forGetter(Condition::id)
    ).apply(i, Condition::new));

    /**
     * For states that need neither a value nor an id.
     */
    public Condition(State state) {
        this(state, 0.0, "");
    }
}
