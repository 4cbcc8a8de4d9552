package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.api.event.SpellHitEvent;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.effects.EffectEngine;
import dev.zendera.quintessence.magic.effects.EffectSpec;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.progress.Hunter;
import dev.zendera.quintessence.magic.reactions.ElementHits;
import dev.zendera.quintessence.magic.reactions.HitKind;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Applies a compiled spell to the entities it touches: hostile spells deal
 * scaled damage and run their element, spell and rune effects; friendly spells
 * heal or shield allies instead.
 */
public final class SpellHits {
    private SpellHits() {}

    /** The caster's power multiplier for {@code element}: 1 plus spell power
     * plus the caster's element power. */
    public static double power(Registry<Element> elements, LivingEntity caster, ResourceLocation element) {
        // Starts at 1, so a null caster or one with no bonuses leaves damage unscaled. Spell power
        // 0.2 plus element power 0.3 gives 1.5.
        double m = 1.0;
        if (caster != null) {
            // Only entities whose attribute map holds spell power add it. Entities without it
            // still add their element power.
            if (caster.getAttributes().hasAttribute(QAttributes.SPELL_POWER)) {
                m += caster.getAttributeValue(QAttributes.SPELL_POWER);
            }
            m += dev.zendera.quintessence.magic.elements.Elements.power(caster, elements, element);
        }
        return m;
    }

    /** What a spell for {@code element} deals after the caster's power, a
     * player's hunter bonus against the target's type, and the target's
     * resistance reduced by the caster's penetration. */
    public static float scaledDamage(Registry<Element> elements, LivingEntity caster, LivingEntity target,
            ResourceLocation element, float base) {
        double m = power(elements, caster, element);
        if (caster instanceof net.minecraft.world.entity.player.Player player
                && player.hasData(QAttachments.PROGRESS)) {
            // The hunter bonus multiplies the whole power, and only players holding progress data
            // get it.
            m *= Hunter.damageMult(player, target.getType());
        }
        // Resistance is held to -1..0.9, so the factor (1 - resist) stays between 0.1 and 2. A hit
        // never loses more than 90% and at most doubles. Base 10, power 1.5 and resist 0.4 give
        // 9.0.
        double resist = Math.max(-1.0, Math.min(0.9,
                TraitMath.resistAfter(
                        dev.zendera.quintessence.magic.elements.Elements.resist(target, elements, element),
                        SpellStats.penetration(caster), 1.0)));
        // Floored at 0, so this never returns negative damage.
        return (float) Math.max(0, base * m * (1.0 - resist));
    }

    /** May this spell touch this entity at all? Hostile: anything but the
     * caster and its allies. Friendly: only the caster's friends. */
    public static boolean targets(CompiledSpell spell, LivingEntity caster, Entity e) {
        // A friendly spell with no caster has no friends, so it touches nothing.
        if (spell.friendly()) {
            return caster != null && Allies.friend(caster, e);
        }
        // With no caster, a hostile spell may touch every entity.
        return e != caster && (caster == null || !Allies.allied(caster, e));
    }

    /**
     * Lands {@code spell} from {@code caster} on {@code target}. Returns whether
     * the spell took effect on the target.
     */
    public static boolean hit(CompiledSpell spell, LivingEntity caster, Entity direct,
            LivingEntity target, float base, Vec3 at) {
        // Targets in client-side levels and dead targets are never affected.
        if (!(target.level() instanceof ServerLevel sl) || !target.isAlive()) {
            return false;
        }
        if (spell.friendly()) {
            return caster != null && Allies.friend(caster, target)
                    && aid(sl, spell, caster, direct, target, base, at);
        }
        // Hostile spells skip the caster's allies even when aimed straight at them.
        if (caster != null && Allies.allied(caster, target)) {
            return false;
        }
        // A spell mirror may catch the spell before it lands.
        if (dev.zendera.quintessence.magic.mirror.SpellMirror.catches(spell, caster, direct, target, base, at)) {
            // A caught spell counts as taking effect. It deals no damage here, posts no event and
            // applies no effects.
            return true;
        }
        Registry<Element> elements = Elements.registry(sl.registryAccess());
        float damage = scaledDamage(elements, caster, target, spell.element(), base)
                * dev.zendera.quintessence.magic.hex.Hexes.frailtyFactor(target, spell.element());
        // Tag multiplier from the caster's area and channel power.
        dev.zendera.quintessence.magic.runes.RuneMods runes = spell.runes();
        damage *= (float) TraitMath.tagMultiplier(spell.tags(),
                SpellStats.get(caster, QAttributes.AREA_POWER),
                SpellStats.get(caster, QAttributes.CHANNEL_POWER));
        // A rolled critical from the rune's and the caster's crit chance, shown
        // with a burst.
        boolean crit = false;
        double critChance = SpellStats.critChance(caster, runes.critChance());
        // The chance is checked above 0 first, so no random number is drawn when a crit is
        // impossible.
        if (critChance > 0 && sl.random.nextDouble() < critChance) {
            crit = true;
            damage *= (float) TraitMath.critMultiplier(
                    SpellStats.get(caster, QAttributes.SPELL_CRIT_DAMAGE));
            Fx.play(sl, FxKind.BURST, at, 0xFFE14D, 0.6f);
        }
        // The execute rune hits harder on targets below the health threshold.
        if (runes.execute() > 0 && target.getHealth() < target.getMaxHealth() * EXECUTE_BELOW) {
            damage *= (float) (1.0 + runes.execute());
        }
        // Posted after every multiplier. A cancelled hit returns false before damage, sounds,
        // effects or reactions. Otherwise every later step uses the event's damage, which
        // listeners may have changed.
        SpellHitEvent cancellable = NeoForge.EVENT_BUS.post(
                new SpellHitEvent(caster, target, spell.id(), spell.element(), damage));
        if (cancellable.isCanceled()) {
            return false;
        }
        damage = cancellable.damage();
        // Zero damage skips only the hurt call. Sounds, effects and reactions below still run, and
        // the hit still counts.
        if (damage > 0) {
            // The colour is cut to its low 24 bits, and a crit is flagged as 1.
            SpellDamage.hurt(sl, target, direct, caster, damage, spell.color() & 0xFFFFFF, crit ? 1 : 0);
        }
        // Lifesteal and knockback only follow damage that was dealt.
        if (caster != null && damage > 0) {
            float back = (float) TraitMath.lifesteal(damage,
                    SpellStats.get(caster, QAttributes.SPELL_LIFESTEAL),
                    QConfig.get(QConfig.TRAIT_CAP_LIFESTEAL));
            if (back > 0) {
                caster.heal(back);
            }
            double push = SpellStats.get(caster, QAttributes.SPELL_KNOCKBACK);
            if (push > 0) {
                // Pushed directly, horizontally away from the caster; knockback
                // resistance is read once and scales the whole push.
                Vec3 away = target.position().subtract(caster.position()).multiply(1, 0, 1);
                // When caster and target are stacked, the horizontal offset has no usable
                // direction. A fixed +Z push is used instead.
                if (away.lengthSqr() < 1.0e-4) {
                    away = new Vec3(0, 0, 1);
                }
                // Example: knockback 2 and resistance 0.5 give a push of 0.5. Resistance at or
                // above 1 cancels the push entirely.
                target.push(away.normalize().scale(push * 0.5
                        * (1.0 - java.lang.Math.min(1.0,
                        target.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE)))));
                // Makes the server send the new velocity to clients.
                target.hurtMarked = true;
            }
        }
        SpellSounds.impact(sl, caster, spell, at);
        hitFx(sl, target, spell, crit);

        // Control focus uses an element's control effects where it has them,
        // scaled by the configured control strength.
        boolean control = spell.intent() == SpellFocus.CONTROL;
        // Only control focus scales element effects; other focuses apply them at their full share.
        double strength = control ? QConfig.get(QConfig.FOCUS_CONTROL_EFFECTS) : 1.0;
        for (Map.Entry<ResourceLocation, Double> w : spell.weights().entrySet()) {
            Element e = elements.get(w.getKey());
            // Weights naming an element missing from the registry are skipped.
            if (e == null) {
                continue;
            }
            // A hybrid's empty columns inherit its components' entries, as on the friendly path.
            List<EffectSpec> effects = control ? Elements.focusEffects(elements, w.getKey(), Element::control) : List.of();
            if (effects.isEmpty()) effects = Elements.focusEffects(elements, w.getKey(), Element::onHit);
            if (effects.isEmpty()) {
                continue;
            }
            EffectEngine.applyAll(effects, new EffectEngine.Context(
                    sl, caster, target, direct, at, damage,
                    spell.effectScale(w.getKey()) * strength, e.color()));
        }
        // Drawn spells also apply the behaviour of each element whose share
        // reaches 0.35.
        if (spell.drawn() && !control) {
            for (Map.Entry<ResourceLocation, Double> w : spell.weights().entrySet()) {
                Element e = elements.get(w.getKey());
                double share = spell.effectScale(w.getKey());
                List<EffectSpec> behaviour = Elements.focusEffects(elements, w.getKey(), Element::behaviour);
                if (e != null && !behaviour.isEmpty() && !(share < 0.35)) {
                    EffectEngine.applyAll(behaviour, new EffectEngine.Context(
                            sl, caster, target, direct, at, damage, share, e.color()));
                }
            }
        }
        // The spell's own effect list, applied to the creature it hit.
        if (!spell.def().effects().isEmpty() && spell.ownEffects()) {
            EffectEngine.applyAll(spell.def().effects(), new EffectEngine.Context(
                    sl, caster, target, direct, at, damage, 1.0, spell.color()));
        }
        // The runes' own on-hit effects, once per creature struck.
        if (!runes.onHit().isEmpty()) {
            EffectEngine.applyAll(runes.onHit(), new EffectEngine.Context(
                    sl, caster, target, direct, at, damage, 1.0, spell.color(), spell.element()));
        }
        // Element reactions for this hit.
        HitKind kind = direct instanceof SpellProjectile sp ? sp.hitKind() : HitKind.SPELL;
        ElementHits.hit(sl, kind, caster, target, direct, spell.element(), damage);
        return true;
    }

    /**
     * A friendly spell on an ally: each element's guard or boon effects run on
     * the target, then protection grants a shield while other focuses heal and
     * cleanse harmful effects.
     */
    private static boolean aid(ServerLevel level, CompiledSpell spell, LivingEntity caster,
            Entity direct, LivingEntity target, float base, Vec3 at) {
        Registry<Element> elements = Elements.registry(level.registryAccess());
        // Floored at 0. Base 4, power 1.5 and healing power 0.2 give 7.2.
        float amount = (float) Math.max(0, base * power(elements, caster, spell.element())
                * (1.0 + SpellStats.get(caster, QAttributes.HEALING_POWER)));
        boolean protect = spell.intent() == SpellFocus.PROTECTION;
        for (Map.Entry<ResourceLocation, Double> w : spell.weights().entrySet()) {
            List<EffectSpec> effects =
                    dev.zendera.quintessence.magic.elements.Elements.focusEffects(elements, w.getKey(),
                            protect ? Element::guard : Element::boon);
            if (effects.isEmpty()) {
                continue;
            }
            EffectEngine.applyAll(effects, new EffectEngine.Context(
                    level, caster, target, direct, at, amount,
                    spell.effectScale(w.getKey()),
                    dev.zendera.quintessence.magic.elements.Elements.color(elements, w.getKey())));
        }
        // The spell's own effects apply to the ally as well.
        if (!spell.def().effects().isEmpty() && spell.ownEffects()) {
            EffectEngine.applyAll(spell.def().effects(), new EffectEngine.Context(
                    level, caster, target, direct, at, amount, 1.0, spell.color()));
        }
        if (protect) {
            // Config seconds become game ticks at 20 per second.
            shield(target, amount, QConfig.get(QConfig.FOCUS_SHIELD_SECONDS) * 20);
        } else {
            if (amount > 0) {
                target.heal(amount);
            }
            // Cleansing runs even when the heal amount is 0.
            cleanse(target, QConfig.get(QConfig.FOCUS_CLEANSE));
        }
        // No sound for a heal of nothing.
        if (protect || amount > 0) {
            SpellSounds.aid(level, caster, target, protect);
        }
        Fx.play(level, FxKind.RING, target.position(), spell.intent().color(), 0.7f, spell.style());
        // Always reports success once called, since hit has already checked friendship.
        return true;
    }

    /** Remove up to {@code n} harmful effects from the target. */
    private static void cleanse(LivingEntity target, int n) {
        // Iterates a copy because removeEffect changes the live effect map while it is being
        // walked.
        for (net.minecraft.world.effect.MobEffectInstance e : java.util.List.copyOf(target.getActiveEffects())) {
            // An n of 0 or less removes nothing.
            if (n <= 0) {
                break;
            }
            if (e.getEffect().value().getCategory() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) {
                target.removeEffect(e.getEffect());
                n--;
            }
        }
    }

    /** Grant {@code amount} absorption with an arcane shield effect lasting
     * {@code ticks}; an existing shield is only replaced when the new amplifier
     * is at least as high. */
    public static void shield(LivingEntity target, float amount, int ticks) {
        // Zero or negative amounts change neither the effect nor the absorption.
        if (amount <= 0) {
            return;
        }
        net.minecraft.world.effect.MobEffectInstance existing =
                target.getEffect(dev.zendera.quintessence.registry.QEffects.ARCANE_SHIELD);
        float current = target.getAbsorptionAmount();
        // Max absorption minus the amplifier + 1 that an existing shield accounts for.
        float base = target.getMaxAbsorption() - (existing != null ? existing.getAmplifier() + 1 : 0);
        // The amplifier comes from the absorption above that base, kept within 0..MAX_SHIELD-1.
        // With no shield, base 0, current 0 and amount 6 give ceil(6) - 1 = 5.
        int level = Math.max(0, Math.min(MAX_SHIELD - 1, (int) Math.ceil(current + amount - base) - 1));
        // A lower new level leaves the existing effect and its duration in place.
        if (existing == null || existing.getAmplifier() <= level) {
            target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    dev.zendera.quintessence.registry.QEffects.ARCANE_SHIELD, ticks, level,
                    false, true, true));
        }
        // Absorption is added even when the effect was not replaced.
        target.setAbsorptionAmount(current + amount);
    }

    /** Game time of the last hit effect per target entity id — at most one
     * hit effect per target every 6 ticks, except for crits. */
    private static final java.util.Map<Integer, Long> LAST_HIT_FX = new java.util.HashMap<>();

    private static void hitFx(ServerLevel level, LivingEntity target, CompiledSpell spell, boolean crit) {
        long now = level.getGameTime();
        Long last = LAST_HIT_FX.get(target.getId());
        // Crits always show, and they still refresh the timestamp below.
        if (last != null && now - last < 6 && !crit) {
            return;
        }
        // Cleared wholesale to keep the map bounded, which resets throttling for every target. Ids
        // from all levels share this one map.
        if (LAST_HIT_FX.size() > 512) {
            LAST_HIT_FX.clear();
        }
        LAST_HIT_FX.put(target.getId(), now);
        // The hit style follows the element's family.
        int style = HitFamily.pack(
                HitFamily.of(spell.element().getPath()), crit, target.onGround());
        Fx.play(level, FxKind.HIT, target.position(), spell.color() & 0xFFFFFF, target.getBbHeight(), style);
    }

    /** Strike every valid target within {@code radius} of {@code center};
     * returns how many were struck. */
    public static int area(CompiledSpell spell, LivingEntity caster, Entity direct, Vec3 center,
            double radius, float base, LivingEntity except) {
        // The level comes from the direct entity, else from the caster, so the two must not both
        // be null.
        if (!((direct != null ? direct.level() : caster.level()) instanceof ServerLevel sl)) {
            return 0;
        }
        int struck = 0;
        // The box is a cube around center, and the distance check trims it to a sphere. The except
        // entity is left out.
        java.util.List<LivingEntity> within = sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius),
                e -> e != except && e.isAlive() && targets(spell, caster, e)
                        && e.distanceToSqr(center) <= radius * radius);
        for (LivingEntity e : within) {
            // Each target is hit at its mid-height and counted only when hit reports the spell
            // took effect.
            if (hit(spell, caster, direct, e, base, e.position().add(0, e.getBbHeight() / 2.0f, 0))) {
                struck++;
            }
        }
        // The ring plays even when nothing was struck. Radius 3 gives size 2; small radii get 0.6.
        Fx.play(sl, FxKind.RING, center, spell.color(), (float) Math.max(0.6, radius / 1.5), spell.style());
        return struck;
    }

    /** Health fraction below which the execute rune adds damage. */
    public static final float EXECUTE_BELOW = 0.3f;
    public static final int MAX_SHIELD = 40;
}
