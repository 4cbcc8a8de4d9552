package dev.zendera.quintessence.magic.bonus;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.magic.progress.ModifierSpec;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

/**
 * A conditions-as-data rule. A rule carries any combination of three parts:
 *
 * <ul>
 *   <li>{@code when} — a predicate; the attribute part holds only while it is true, and the
 *       trigger part only fires while it is true at the moment of the event</li>
 *   <li>{@code bonus} — attribute modifiers applied for as long as they hold (the modifier
 *       id comes from the rule id, so editing never stacks the result)</li>
 *   <li>{@code trigger} — one-shot compensation: {@code on:} an event, {@code action:} a
 *       small reward, a {@code cooldown} in ticks (20 default)</li>
 * </ul>
 *
 * A {@code bonus} without {@code when} is applied unconditionally.
 */
public record Rule(Optional<Condition> when, List<ModifierSpec> bonus, Optional<Trigger> trigger) {

    /**
     * All three parts are optional, and bonus defaults to an empty list. A rule with none of them
     * parses and does nothing.
     */
    public static final Codec<Rule> CODEC = RecordCodecBuilder.create(i -> i.group(
            Condition.CODEC.optionalFieldOf("when").forGetter(Rule::when),
            ModifierSpec.CODEC.listOf().optionalFieldOf("bonus", List.of()).forGetter(Rule::bonus),
            Trigger.CODEC.optionalFieldOf("trigger").forGetter(Rule::trigger)
    ).apply(i, Rule::new));

    public enum On implements StringRepresentable {
        ON_CAST, ON_KILL, ON_REACTION;

        /**
         * Serialized as the lowercase constant name, for example on_cast, so renaming a constant
         * breaks existing data.
         */
        public static final Codec<On> CODEC = StringRepresentable.fromEnum(On::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public enum Action implements StringRepresentable {
        RESTORE_MANA, HEAL, REFUND_COOLDOWN;

        /**
         * Serialized lowercase, for example restore_mana, so renaming a constant breaks existing
         * data.
         */
        public static final Codec<Action> CODEC = StringRepresentable.fromEnum(Action::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The one-shot side: fire {@code action(value)} when {@code on} happens, with a per-rule cooldown in ticks. */
    public record Trigger(On on, Action action, double value, int cooldown) {

        /**
         * value is required. cooldown must be within 0 to 72000 ticks, which is one hour at 20
         * ticks per second, and defaults to 20.
         */
        public static final Codec<Trigger> CODEC = RecordCodecBuilder.create(i -> i.group(
                On.CODEC.fieldOf("on").forGetter(Trigger::on),
                Action.CODEC.fieldOf("action").forGetter(Trigger::action),
                Codec.DOUBLE.fieldOf("value").forGetter(Trigger::value),
                Codec.intRange(0, 20 * 60 * 60).optionalFieldOf("cooldown", 20).forGetter(Trigger::cooldown)
        ).apply(i, Trigger::new));
    }
}
