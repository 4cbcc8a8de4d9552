package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.elements.Shape;
import dev.zendera.quintessence.magic.pentagram.Topology;
import dev.zendera.quintessence.magic.progress.TreeMath;
import dev.zendera.quintessence.magic.runes.RuneMods;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** A spell compiled from its definition, element weights, runes and shape. */
public record CompiledSpell(
        ResourceLocation id, SpellDef def, ResourceLocation element, Map<ResourceLocation, Double> weights,
        double powerMult, float manaCost, int cooldown, int chargeTicks, int color, int slot,
        Shape.Blend shape,
        RuneMods runes,
        // Whether the spell helps or harms; may differ from the definition's own intent.
        SpellFocus intent,
        // Ids of the applied runes.
        List<ResourceLocation> runeIds,
        /** Forge multipliers; `NONE` when the spell was not changed in the forge. */
        ShapeMult shapeMult,
        // Pentagram trait; `NONE` when there is none.
        Topology.Trait trait,
        /** Spell fused into this one. */
        Optional<CompiledSpell> carried,
        // Seal number, packed into the low bits of sealStyle().
        int seal,
        int identity
) {

    /** Forge multipliers for size, range, speed and duration. */
    public record ShapeMult(double size, double range, double speed, double duration) {
        public static final ShapeMult NONE = new ShapeMult(1, 1, 1, 1);
    }

    /**
     * runeIds becomes an immutable copy. Null shapeMult, trait and carried are replaced by neutral
     * values, so those accessors never return null.
     */
    public CompiledSpell {
        runeIds = List.copyOf(runeIds);
        if (shapeMult == null) shapeMult = ShapeMult.NONE;
        if (trait == null) trait = Topology.Trait.NONE;
        if (carried == null) carried = Optional.empty();
    }

    /** Damage at the given charge. */
    public float damage(float charge) {
        // Damage is the focus power at the configured power per mana, times powerMult, times
        // charge.
        return (float) (def.focusPower(QConfig.get(QConfig.FOCUS_POWER_PER_MANA)) * powerMult * charge);
    }

    /** Visual weight from damage (plus three quarters of a fused spell's), radius and range. */
    public double fxWeight() {
        // A fused spell adds 0.75 of its damage. The radius is the larger of the two.
        double damage = damage(1) + carried.map(c -> c.damage(1) * 0.75).orElse(0.0);
        double radius = Math.max(radius(), carried.map(CompiledSpell::radius).orElse(0F));
        return FxTier.weight(damage, radius, range());
    }

    /** Downward acceleration of the projectile; zero when projectile drop is off. */
    public double dropAccel() {
        if (!QConfig.get(QConfig.PROJECTILE_DROP)) return 0.0;
        return ProjectileDrop.accel(
                range(), speed(),
                QConfig.get(QConfig.DROP_START),
                QConfig.get(QConfig.DROP_STRENGTH),
                ProjectileDrop.factor(element.getPath()),
                QConfig.get(QConfig.DROP_MAX));
    }

    /** Effect tier from the configured limits; zero when strong effects are off. */
    public int fxTier() {
        if (!QConfig.get(QConfig.FX_STRONG)) return 0;
        // The limits are sorted on every call, so their order in the config does not matter.
        double[] limits = QConfig.FX_TIER_LIMITS.get().stream().mapToDouble(Double::doubleValue).sorted().toArray();
        // Uses ordinal order, so EPIC and every rarity declared after it count.
        return FxTier.tier(fxWeight(), limits, def.rarity().ordinal() >= SpellDef.Rarity.EPIC.ordinal());
    }

    /** Scale of the effects, capped by `fx_max_circle`; 1 when strong effects are off. */
    public float fxSize() {
        if (!QConfig.get(QConfig.FX_STRONG)) return 1f;
        return FxTier.size(fxWeight(), QConfig.get(QConfig.FX_MAX_CIRCLE));
    }

    /** Copy carrying `second`, with a new mana cost and cooldown. */
    public CompiledSpell fused(CompiledSpell second, float mana, int cooldown) {
        // Everything else is kept, including id. An earlier carried spell is replaced, not
        // chained.
        return new CompiledSpell(id, def, element, weights, powerMult, mana, cooldown, chargeTicks, color, slot, shape,
                runes, intent, runeIds, shapeMult, trait, Optional.of(second), seal, identity);
    }

    public boolean friendly() {
        return intent.friendly();
    }

    /** Whether the intent matches the one of the definition. */
    public boolean ownEffects() {
        // Compares only the friendly flag, not the whole intent.
        return intent.friendly() == def.intent().friendly();
    }

    /** Weight of element `e` relative to the strongest one. */
    public double effectScale(ResourceLocation e) {
        // An empty map gives a maximum of 1 and then a weight of 0. A maximum of zero or less
        // gives 0 instead of dividing.
        double max = weights.values().stream().mapToDouble(Double::doubleValue).max().orElse(1);
        return max <= 0 ? 0 : weights.getOrDefault(e, 0.0) / max;
    }

    /** Form given by the runes, otherwise the definition's. */
    public String form() {
        return runes.form().orElse(def.form());
    }

    /** Whether the spell has a pentagram trait. */
    public boolean drawn() {
        return trait != Topology.Trait.NONE;
    }

    /** Tags describing the spell. */
    public java.util.Set<String> tags() {
        return SpellTags.of(form(), intent.getSerializedName(),
                def.cast() == SpellDef.CastType.CONTINUOUS, element.getPath(), def.tags());
    }

    public int fortune() {
        return runes.fortune();
    }

    public boolean silk() {
        return runes.silk();
    }

    public int vein() {
        return runes.vein();
    }

    public int soulCost() {
        return runes.soulCost();
    }

    /** Speed: definition * shape * runes * forge, at least 0.05. */
    public float speed() {
        // The 0.05 floor keeps speed positive even if a factor is zero or negative.
        return (float) Math.max(0.05, def.speed() * shape.speed() * runes.speed() * shapeMult.speed());
    }

    public float range() {
        // Range is never below one block.
        return (float) Math.max(1, def.range() * shape.range() * runes.range() * shapeMult.range());
    }

    /** Radius from the definition, shape and runes, scaled by the forge and capped. */
    public float radius() {
        // The summed radius is clamped at 0 before the forge scaling, then capped by limitRadius.
        return (float) TreeMath.limitRadius(
                Math.max(0, def.radius() + shape.radius() + runes.radius()) * shapeMult.size());
    }

    public int pierce() {
        // Negative rune pierce can cancel the shape's pierce but never goes below 0.
        return Math.max(0, shape.pierce() + runes.pierce());
    }

    /** Lifetime in ticks: definition * runes * forge, at least one. */
    public int duration() {
        // For example, 100 ticks × 1.5 × 0.8 gives 120.
        return Math.max(1, (int) Math.round(def.maxTicks() * runes.duration() * shapeMult.duration()));
    }

    public int delay() {
        return def.delay() + runes.delay();
    }

    public float pitch() {
        return (float) shape.pitch();
    }

    /** Effect style from the shape. */
    public int style() {
        return shape.style();
    }

    public SpellLook look() {
        return SpellLook.ofStyle(shape.style());
    }

    /** Style with the seal number in the low bits. */
    public int sealStyle() {
        // Keeps the style's bits above the low 24, clears those 24 bits, and stores the seal's low
        // 15 bits there. Seals above 32767 wrap. For example, style 0x12345678 with seal 5 gives
        // 0x12000005.
        return (shape.style() & ~0xFFFFFF) | (seal & 0x7FFF);
    }
}
