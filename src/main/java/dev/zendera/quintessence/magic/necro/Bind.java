/*
 * Lets a caster strengthen one of their own thralls that they are looking at. The spell system
 * calls check first: it refuses when necromancy is disabled, when the caster is hexed, when no
 * owned thrall is in view, or when the caster holds too few souls of that thrall's entity type.
 * cast then finds the target again through the same target method and hands it to bind. bind
 * spends the souls, copies the caster's beneficial effects onto the thrall, and plays the feedback
 * effects.
 */
package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.CastOrigin;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Bind: empower one of your own thralls that you are looking at. Spends souls of the thrall's
 * kind and hands the thrall copies of the caster's beneficial effects for a while. */
public final class Bind {
    private static final double REACH = 24.0;

    private Bind() {}

    public static Mob target(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        Vec3 from = p.getEyePosition();
        Vec3 to = from.add(p.getLookAngle().scale(REACH));
        var block = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Shortening the ray to the first block collider stops the caster from picking a thrall
        // behind a wall. Fluids are ignored, so thralls under water can still be chosen.
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        // Only thralls whose recorded owner equals the caster's UUID pass the filter. Other
        // players' thralls and ordinary mobs on the ray are skipped rather than blocking the pick.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, p, from, to,
                new AABB(from, to).inflate(1.0),
                e -> e instanceof Mob m && Thralls.isThrall(m)
                        && Thralls.ownerOf(m).filter(p.getUUID()::equals).isPresent(), 0.5f);
        return hit != null && hit.getEntity() instanceof Mob m ? m : null;
    }

    public static Casting.Failure check(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        if (!QConfig.get(QConfig.NECRO_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        if (Hexes.weighed(p)) return Casting.Failure.HEXED;
        Mob t = target(p);
        // The message goes to the action bar, and the returned failure stops the cast before any
        // souls are spent.
        if (t == null) { p.displayClientMessage(Component.translatable("quintessence.bind.none"), true); return Casting.Failure.NO_PLACE; }
        // Binding costs souls of this thrall's own kind.
        ResourceLocation kind = BuiltInRegistries.ENTITY_TYPE.getKey(t.getType());
        // Souls are counted per entity-type key, so souls of another kind never pay for this
        // thrall.
        if (Thralls.souls(p).count(kind) < QConfig.get(QConfig.BIND_SOULS)) {
            p.displayClientMessage(Component.translatable("quintessence.bind.souls", t.getType().getDescription(),
                    QConfig.get(QConfig.BIND_SOULS)), true);
            return Casting.Failure.NO_SOULS;
        }
        return Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        Mob t = target(p);
        // The thrall can die or move out of view between check and cast, so a null target does
        // nothing.
        if (t == null) return; // validated in check; guard a race
        // Seconds become ticks at 20 per second, then scale by the rune duration multiplier. For
        // example, 30 seconds with a multiplier of 1.5 gives 900 ticks.
        bind(p, t, Math.round(QConfig.get(QConfig.BIND_SECONDS) * 20L * c.spell().runes().duration()));
        Fx.beam(c.level(), CastOrigin.hand(p), t.position().add(0, t.getBbHeight() / 2f, 0), c.spell().color(), 0.8f, c.spell().style());
    }

    /** Spend the binding souls and empower the thrall for {@code ticks}. Returns the number of
     * effects given; Strength and Resistance are given instead if {@code p} has no beneficial
     * effect of their own to pass on. */
    public static int bind(ServerPlayer p, Mob thrall, long ticks) {
        ResourceLocation kind = BuiltInRegistries.ENTITY_TYPE.getKey(thrall.getType());
        // bind does not recheck the soul count itself; it relies on check having verified it.
        p.setData(QAttachments.SOULS, Thralls.souls(p).take(kind, QConfig.get(QConfig.BIND_SOULS)));

        int given = 0;
        // For example, a requested 50,000 ticks is cut to 36,000 before the narrowing cast.
        int duration = (int) Math.min(ticks, 36_000L); // MobEffectInstance uses int durations; capped at 30 minutes
        for (var e : p.getActiveEffects()) {
            if (e.getEffect().value().getCategory() != MobEffectCategory.BENEFICIAL) continue;
            // Each copy keeps the caster's amplifier, and ambient is false so the particles stay
            // visible.
            thrall.addEffect(new MobEffectInstance(e.getEffect(), duration, e.getAmplifier(), false, true));
            given++;
        }
        if (given == 0) {
            thrall.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 0, false, true));
            thrall.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 0, false, true));
            given = 2;
        }
        // The particles and sound are sent only when the thrall is in a server level.
        if (thrall.level() instanceof ServerLevel level) {
            Fx.play(level, FxKind.BURST, thrall.position().add(0, thrall.getBbHeight() / 2f, 0), 0x6fe0b8, 0.9f);
            level.playSound(null, thrall.getX(), thrall.getY(), thrall.getZ(),
                    SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.8f, 1.6f);
        }
        return given;
    }
}
