package dev.zendera.quintessence.magic.spells;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.magic.effects.EffectSpec;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.magic.runes.Rune;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

/**
 * A spell definition decoded from JSON.
 *
 * <p>{@code cast} selects the cast model: {@code instant}, {@code charged} or
 * {@code continuous}. A spell with a {@code glyph} is a formula, drawn as a
 * pentagram in pentagram notation; without one it is a plain form + element
 * pair.
 *
 * <p>{@code power} of zero makes {@link #focusPower(double)} derive the
 * strength from the mana cost instead.
 */
public record SpellDef(
        String form,
        CastType cast,
        ResourceLocation element,
        float mana,
        int cooldown,
        /** Spell power. 0 = derive from the mana cost (see {@link #focusPower(double)}). */
        float power,
        float range,
        float radius,
        /** Projectile speed (0.05 .. 10, default 1.5). */
        float speed,
        int chargeTicks,
        int pulseTicks,
        int maxTicks,
        Rarity rarity,
        /** The item id representing the spell, defaulting to a book. */
        ResourceLocation icon,
        boolean starter,
        /** Effect steps applied on cast (see {@link EffectSpec}), in order. */
        List<EffectSpec> effects,
        /** Freestyle drawing mode (see {@link Pentagram}); absent for form + element pairs. */
        Optional<Glyph> glyph,
        /** Angle in degrees (1 .. 180, default 40). */
        float angle,
        /** Delay in ticks (0 .. 200). */
        int delay,
        /** The spell's base focus; defaults to {@link SpellFocus#ATTACK}. */
        SpellFocus intent,
        /** Optional secondary focus. */
        Optional<SpellFocus> focus,
        /** Mana share fraction (0 .. 1); positive values enable sharing. */
        float manaShare,
        /** Whether the spell can be discovered; defaults to {@code true}. */
        boolean discoverable,
        /** Trigger during which the spell is discovered (may be absent). */
        Optional<String> discoverDuring,
        /** Free labels. */
        List<String> tags,
        /** Marks a basic spell. */
        boolean basic,
        /** The rune path tied to this spell (may be absent). */
        Optional<Rune.Path> path,
        /** Strength of the path tie (0.1 .. 4, default 1). */
        float pathStrength
) {
    /**
     * Serialized as the lower-cased constant name, so JSON reads "instant", "charged" or
     * "continuous"; renaming a constant breaks existing spell files.
     */
    public enum CastType implements StringRepresentable {
        INSTANT,   // one press
        CHARGED,   // hold to charge, release to unleash
        CONTINUOUS; // hold to channel

        public static final Codec<CastType> CODEC = StringRepresentable.fromEnum(CastType::values);

        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    public enum Rarity implements StringRepresentable {
        COMMON, UNCOMMON, RARE, EPIC, LEGENDARY;

        public static final Codec<Rarity> CODEC = StringRepresentable.fromEnum(Rarity::values);

        @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
    }

    public record Glyph(
            String links,
            Optional<ResourceLocation> element,
            Optional<ResourceLocation> allVertices,
            /** Every vertex may be used by only one rune. */
            boolean distinctVertices,
            /** Runes that must be part of the drawing. */
            List<ResourceLocation> requiredRunes
    ) {
        /**
         * Shorthand for a glyph with no shared vertex rune, no distinct-vertex rule and no
         * required runes, matching the codec defaults.
         */
        public Glyph(final String links, final Optional<ResourceLocation> element) {
            this(links, element, Optional.empty(), false, List.of());
        }

        public Glyph(final String links, final Optional<ResourceLocation> element, final Optional<ResourceLocation> allVertices) {
            this(links, element, allVertices, false, List.of());
        }

        /**
         * Only "links" is required; a missing "required_runes" decodes to an empty list, not
         * absent.
         */
        public static final Codec<Glyph> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("links").forGetter(Glyph::links),
                ResourceLocation.CODEC.optionalFieldOf("element").forGetter(Glyph::element),
                ResourceLocation.CODEC.optionalFieldOf("all_vertices").forGetter(Glyph::allVertices),
                Codec.BOOL.optionalFieldOf("distinct_vertices", false).forGetter(Glyph::distinctVertices),
                ResourceLocation.CODEC.listOf().optionalFieldOf("required_runes", List.of()).forGetter(Glyph::requiredRunes)
        ).apply(i, Glyph::new));

        /** The link mask of this glyph (0 = unparseable). */
        public int mask() {
            // Parsed again on every call; nothing is cached.
            try {
                // The fixed id only satisfies the parse call; just the link mask of the result is
                // kept.
                return Pentagram.parse(ResourceLocation.withDefaultNamespace("glyph"), ";" + this.links).links();
            } catch (final IllegalArgumentException e) {
                // Only IllegalArgumentException is caught; any other failure from the parser still
                // propagates.
                return 0;
            }
        }
    }

    /**
     * A spell is a formula exactly when a glyph is present; form and element are still required
     * either way.
     */
    public boolean isFormula() {
        return glyph.isPresent();
    }

    /**
     * The codec limits mana_share to 0..1, so only the default 0 turns sharing off.
     */
    public boolean hasManaShare() {
        return manaShare > 0f;
    }

    // Split into two map codecs: a single codec group takes at most 16 fields.
    private record Base(
            String form, CastType cast, ResourceLocation element, float mana, int cooldown,
            float power, float range, float radius, float speed, int chargeTicks, int pulseTicks,
            int maxTicks, Rarity rarity, ResourceLocation icon, boolean starter,
            List<EffectSpec> effects
    ) {}

    /**
     * Out-of-range values make decoding fail; they are not clamped. Because power defaults to 4,
     * the mana-derived strength applies only when a file sets power to 0 explicitly.
     */
    private static final MapCodec<Base> BASE = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.fieldOf("form").forGetter(Base::form),
            CastType.CODEC.optionalFieldOf("cast", CastType.INSTANT).forGetter(Base::cast),
            ResourceLocation.CODEC.fieldOf("element").forGetter(Base::element),
            Codec.floatRange(0f, 100000f).optionalFieldOf("mana", 10f).forGetter(Base::mana),
            Codec.intRange(0, 72000).optionalFieldOf("cooldown", 20).forGetter(Base::cooldown),
            Codec.floatRange(0f, 10000f).optionalFieldOf("power", 4f).forGetter(Base::power),
            Codec.floatRange(0f, 256f).optionalFieldOf("range", 24f).forGetter(Base::range),
            Codec.floatRange(0f, 64f).optionalFieldOf("radius", 0f).forGetter(Base::radius),
            Codec.floatRange(0.05f, 10f).optionalFieldOf("speed", 1.5f).forGetter(Base::speed),
            Codec.intRange(1, 1200).optionalFieldOf("charge_ticks", 20).forGetter(Base::chargeTicks),
            Codec.intRange(1, 200).optionalFieldOf("pulse_ticks", 5).forGetter(Base::pulseTicks),
            Codec.intRange(1, 6000).optionalFieldOf("max_ticks", 100).forGetter(Base::maxTicks),
            Rarity.CODEC.optionalFieldOf("rarity", Rarity.COMMON).forGetter(Base::rarity),
            ResourceLocation.CODEC.optionalFieldOf("icon", ResourceLocation.withDefaultNamespace("book"))
                    .forGetter(Base::icon),
            Codec.BOOL.optionalFieldOf("starter", false).forGetter(Base::starter),
            EffectSpec.CODEC.listOf().optionalFieldOf("effects", List.of()).forGetter(Base::effects)
    ).apply(i, Base::new));

    /**
     * Holds the fields that do not fit in the first group; together with Base it covers every
     * SpellDef component.
     */
    private record Extra(
            Optional<Glyph> glyph, float angle, int delay, SpellFocus intent,
            Optional<SpellFocus> focus, float manaShare, boolean discoverable,
            Optional<String> discoverDuring, List<String> tags, boolean basic,
            Optional<Rune.Path> path, float pathStrength) {}

    /**
     * Both halves read the same flat JSON object, so no key here may repeat a key in BASE.
     */
    private static final MapCodec<Extra> EXTRA = RecordCodecBuilder.mapCodec(i -> i.group(
            Glyph.CODEC.optionalFieldOf("glyph").forGetter(Extra::glyph),
            Codec.floatRange(1f, 180f).optionalFieldOf("angle", 40f).forGetter(Extra::angle),
            Codec.intRange(0, 200).optionalFieldOf("delay", 0).forGetter(Extra::delay),
            SpellFocus.CODEC.optionalFieldOf("intent", SpellFocus.ATTACK).forGetter(Extra::intent),
            SpellFocus.CODEC.optionalFieldOf("focus").forGetter(Extra::focus),
            Codec.floatRange(0f, 1f).optionalFieldOf("mana_share", 0f).forGetter(Extra::manaShare),
            Codec.BOOL.optionalFieldOf("discoverable", true).forGetter(Extra::discoverable),
            Codec.STRING.optionalFieldOf("discover_during").forGetter(Extra::discoverDuring),
            Codec.STRING.listOf().optionalFieldOf("tags", List.of()).forGetter(Extra::tags),
            Codec.BOOL.optionalFieldOf("basic", false).forGetter(Extra::basic),
            Rune.Path.CODEC.optionalFieldOf("path").forGetter(Extra::path),
            Codec.floatRange(0.1f, 4f).optionalFieldOf("path_strength", 1f).forGetter(Extra::pathStrength)
    ).apply(i, Extra::new));

    /**
     * mapPair merges the two map codecs into one object; encoding writes both halves' fields side
     * by side.
     */
    public static final Codec<SpellDef> CODEC = Codec.mapPair(BASE, EXTRA)
            .xmap(pair -> {
                final var b = pair.getFirst();
                final var e = pair.getSecond();
                // Arguments are positional in component order; several neighbours share a type
                // (range, radius, speed), so a swap still compiles and silently misassigns values.
                return new SpellDef(
                        b.form(), b.cast(), b.element(), b.mana(), b.cooldown(), b.power(), b.range(), b.radius(),
                        b.speed(), b.chargeTicks(), b.pulseTicks(), b.maxTicks(), b.rarity(), b.icon(), b.starter(),
                        b.effects(), e.glyph(), e.angle(), e.delay(), e.intent(), e.focus(), e.manaShare(),
                        e.discoverable(), e.discoverDuring(), e.tags(), e.basic(),
                        e.path(), e.pathStrength());
            }, d -> Pair.of(
                    new Base(d.form(), d.cast(), d.element(), d.mana(), d.cooldown(), d.power(), d.range(), d.radius(),
                            d.speed(), d.chargeTicks(), d.pulseTicks(), d.maxTicks(), d.rarity(), d.icon(),
                            d.starter(), d.effects()),
                    new Extra(d.glyph(), d.angle(), d.delay(), d.intent(), d.focus(), d.manaShare(),
                            d.discoverable(), d.discoverDuring(), d.tags(), d.basic(), d.path(),
                            d.pathStrength()))).codec();

    /**
     * The form's base focus strength: the declared {@code power}, or (when left
     * at zero) {@code mana * perMana}.
     */
    public float focusPower(final double perMana) {
        // A positive power is used as-is. With power 0, mana 10 and perMana 0.5 the result is 5.0.
        // The double product is narrowed to float.
        return this.power > 0f ? this.power : (float) (this.mana * perMana);
    }
}
