/*
 * Defines a spell rune as data, decoded by CODEC from one flat object in which the rune's own keys
 * and the keys of Numbers and Extras sit side by side. Category and Path are written in data as
 * their lowercase names. Numbers holds the multipliers and additive amounts, and Extras holds
 * effect lists, chances and capped counts. Every key except category is optional and falls back to
 * a neutral default. tier turns the rarity into a rank that starts at 1.
 */
package dev.zendera.quintessence.magic.runes;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QCodecs;
import dev.zendera.quintessence.magic.effects.EffectSpec;
import dev.zendera.quintessence.magic.spells.SpellDef;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

/**
 * A rune, read from data through {@link #CODEC}. Runes placed on a spell combine into
 * {@link RuneMods}, which change pieces of the spell's stats.
 */
public record Rune(
        Category category,
        SpellDef.Rarity rarity,
        ResourceLocation icon,

        int color,

        boolean starter,

        // Each multiplies the spell's own base cost; the codec keeps it between 0.05 and 20.
        double mana,
        double cooldown,

        Optional<String> form, // a form id overriding the spell's
        Optional<Path> path,

        // the path's strength, taken along with the path
        double strength,

        Numbers numbers,
        Extras extras
) {
    /** What kind of rune this is. */
    public enum Category implements StringRepresentable {
        SHAPE,
        PATH,
        TIME,
        POWER,
        TRADE,
        HEX;

        /**
         * fromEnum matches data strings against getSerializedName, so data must spell the
         * lowercase form, such as "shape" or "hex".
         */
        public static final Codec<Category> CODEC = StringRepresentable.fromEnum(Category::values);

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the lowercasing from depending on the server's locale, so the
            // names written in data stay the same on every machine.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** How a bolt flies. */
    public enum Path implements StringRepresentable {
        HOMING, ARC, ZIGZAG, SPIRAL, BOOMERANG, BOUNCE, SPLIT;

        /**
         * Decodes "homing", "arc" and the other lowercase names, in the same way as
         * Category.CODEC.
         */
        public static final Codec<Path> CODEC = StringRepresentable.fromEnum(Path::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Numbers that default to neutral: multipliers default to 1, while
     *  {@code delay}, {@code radius} and {@code pierce} add and default to 0. */
    public record Numbers(
            double speed,
            double range,
            double duration,
            int delay,
            double power,
            double radius,
            int pierce
    ) {
        /**
         * Holds the same values the codec produces when every key is absent. Multiplying by 1 or
         * adding 0 leaves a spell's base stat unchanged.
         */
        public static final Numbers NONE = new Numbers(1, 1, 1, 0, 1, 0, 0);

        /**
         * A MapCodec spliced into Rune.CODEC, so these keys are read from the rune's own object
         * and not from a nested one. Multipliers are held to 0.05..20, so a product of them never
         * reaches zero. radius is the only signed field, at -16..16.
         */
        static final MapCodec<Numbers> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.doubleRange(0.05, 20).optionalFieldOf("speed", 1.0).forGetter(Numbers::speed),
                Codec.doubleRange(0.05, 20).optionalFieldOf("range", 1.0).forGetter(Numbers::range),
                Codec.doubleRange(0.05, 20).optionalFieldOf("duration", 1.0).forGetter(Numbers::duration),
                Codec.intRange(0, 1200).optionalFieldOf("delay", 0).forGetter(Numbers::delay),
                Codec.doubleRange(0.05, 20).optionalFieldOf("power", 1.0).forGetter(Numbers::power),
                Codec.doubleRange(-16, 16).optionalFieldOf("radius", 0.0).forGetter(Numbers::radius),
                Codec.intRange(0, 32).optionalFieldOf("pierce", 0).forGetter(Numbers::pierce)
        ).apply(i, Numbers::new));
    }

    /** Things that are not multipliers - extra effects and other modifiers. */
    public record Extras(
            List<EffectSpec> onHit,
            List<EffectSpec> onCast,

            double critChance, // 0..1
            double execute,    // 0..10
            double echo,       // 0..2
            double backfire,   // chance, 0..1

            int fortune,       // 0..3
            int soulCost,      // 0..16

            boolean silk,

            int vein           // 0..32
    ) {
        /**
         * Matches the Extras codec defaults: no effects, zero chances, no silk.
         */
        public static final Extras NONE = new Extras(
                List.of(), List.of(), 0, 0, 0, 0, 0, 0, false, 0);

        /**
         * Also spliced flat into the rune object. Snake_case keys map to the components, as
         * "crit_chance" to critChance and "soul_cost" to soulCost, and each value must fall inside
         * its range codec's bounds.
         */
        static final MapCodec<Extras> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                EffectSpec.CODEC.listOf().optionalFieldOf("on_hit", List.of()).forGetter(Extras::onHit),
                EffectSpec.CODEC.listOf().optionalFieldOf("on_cast", List.of()).forGetter(Extras::onCast),
                Codec.doubleRange(0, 1).optionalFieldOf("crit_chance", 0.0).forGetter(Extras::critChance),
                Codec.doubleRange(0, 10).optionalFieldOf("execute", 0.0).forGetter(Extras::execute),
                Codec.doubleRange(0, 2).optionalFieldOf("echo", 0.0).forGetter(Extras::echo),
                Codec.doubleRange(0, 1).optionalFieldOf("backfire", 0.0).forGetter(Extras::backfire),
                Codec.intRange(0, 3).optionalFieldOf("fortune", 0).forGetter(Extras::fortune),
                Codec.intRange(0, 16).optionalFieldOf("soul_cost", 0).forGetter(Extras::soulCost),
                Codec.BOOL.optionalFieldOf("silk", false).forGetter(Extras::silk),
                Codec.intRange(0, 32).optionalFieldOf("vein", 0).forGetter(Extras::vein)
        ).apply(i, Extras::new));
    }

    /**
     * category is the only required key. strength defaults to 1.0 even when no path is given.
     * Numbers.CODEC and Extras.CODEC are passed straight into the group, which is what makes their
     * fields top-level keys of the rune.
     */
    public static final Codec<Rune> CODEC = RecordCodecBuilder.create(i -> i.group(
            Category.CODEC.fieldOf("category").forGetter(Rune::category),
            SpellDef.Rarity.CODEC.optionalFieldOf("rarity", SpellDef.Rarity.UNCOMMON).forGetter(Rune::rarity),
            ResourceLocation.CODEC.optionalFieldOf("icon", ResourceLocation.withDefaultNamespace("amethyst_shard"))
                    .forGetter(Rune::icon),
            QCodecs.COLOR.optionalFieldOf("color", 0xC9A8FF).forGetter(Rune::color),
            Codec.BOOL.optionalFieldOf("starter", false).forGetter(Rune::starter),
            Codec.doubleRange(0.05, 20).optionalFieldOf("mana", 1.0).forGetter(Rune::mana),
            Codec.doubleRange(0.05, 20).optionalFieldOf("cooldown", 1.0).forGetter(Rune::cooldown),
            Codec.STRING.optionalFieldOf("form").forGetter(Rune::form),
            Path.CODEC.optionalFieldOf("path").forGetter(Rune::path),
            Codec.doubleRange(0, 16).optionalFieldOf("strength", 1.0).forGetter(Rune::strength),
            Numbers.CODEC.forGetter(Rune::numbers),
            Extras.CODEC.forGetter(Rune::extras)
    ).apply(i, Rune::new));

    /** The rarity's position, counted from 1. */
    public int tier() {
        // The first constant of SpellDef.Rarity gives 1 and the next gives 2. Reordering that enum
        // changes every rune's tier.
        return rarity.ordinal() + 1;
    }
}
