package dev.zendera.quintessence.magic.effects;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * One step in a spell recipe's ordered effect list — {@code {type, value, radius, seconds, amplifier, count, id, target}}.
 * Every field has a default so a recipe only sets what its effect uses: {@code damage}/{@code splash}/
 * {@code heal} use {@code value}; {@code chain} uses {@code value, radius, count}; {@code ignite} uses
 * {@code seconds, radius}; {@code freeze} uses {@code seconds}; {@code effect} uses
 * {@code id, seconds, amplifier, target, radius}.
 */
public record EffectSpec(String type, double value, double radius, int seconds, int amplifier, int count,
                         String id, String target) {

    /** The closed set of effect types the engine executes. */
    public static final java.util.Set<String> TYPES = java.util.Set.of(
            "damage", "splash", "chain", "ignite", "freeze", "extinguish", "effect",
            "heal", "mana", "knockback", "launch", "cleanse", "lifesteal", "hex", "soul", "trail", "pool", "pull");

    /**
     * Only "type" is required; numbers default to 0, id to "" and target to "target", which engine
     * branches treat as the direct target.
     */
    public static final Codec<EffectSpec> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("type").forGetter(EffectSpec::type),
            Codec.DOUBLE.optionalFieldOf("value", 0.0).forGetter(EffectSpec::value),
            Codec.DOUBLE.optionalFieldOf("radius", 0.0).forGetter(EffectSpec::radius),
            Codec.INT.optionalFieldOf("seconds", 0).forGetter(EffectSpec::seconds),
            Codec.INT.optionalFieldOf("amplifier", 0).forGetter(EffectSpec::amplifier),
            Codec.INT.optionalFieldOf("count", 0).forGetter(EffectSpec::count),
            Codec.STRING.optionalFieldOf("id", "").forGetter(EffectSpec::id),
            Codec.STRING.optionalFieldOf("target", "target").forGetter(EffectSpec::target)
    ).apply(i, EffectSpec::new));
}
