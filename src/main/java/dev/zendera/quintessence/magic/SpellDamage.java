package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.staff.Chronicles;
import dev.zendera.quintessence.network.DamageNumberPayload;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Routes spell damage through a custom type and fires {@link DamageNumberPayload} to the target
 * and everyone tracking it. The amount dealt is measured, not assumed, so absorption is
 * reported truthfully.
 */
public final class SpellDamage {
    public static final ResourceKey<DamageType> SPELL =
            ResourceKey.create(Registries.DAMAGE_TYPE, Quintessence.id("spell"));
    public static final int NORMAL = 0;
    public static final int CRIT = 1;
    public static final int REACTION = 2;

    private SpellDamage() {}

    /** Spell damage source; the direct entity falls back to the caster. */
    public static DamageSource source(ServerLevel level, Entity direct, LivingEntity caster) {
        // When there is no direct entity, the caster is used as both direct and causing entity.
        return new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(SPELL), direct != null ? direct : caster, caster);
    }

    /** Kind stamped onto hits that don't name one; set by {@link #during}. */
    private static int ambientKind = NORMAL;

    /** Run {@code work} with every {@link #hurt} inside stamped as {@code kind} (nestable). */
    public static void during(int kind, Runnable work) {
        // The previous kind is restored in finally, so nested calls and thrown exceptions leave
        // the outer kind in place.
        int before = ambientKind;
        ambientKind = kind;
        try {
            work.run();
        } finally {
            ambientKind = before;
        }
    }

    /** As {@link #hurt(ServerLevel, LivingEntity, Entity, LivingEntity, float, int)}, default tint. */
    public static boolean hurt(ServerLevel level, LivingEntity target, Entity direct,
                               LivingEntity caster, float amount) {
        return hurt(level, target, direct, caster, amount, 0xFFFFFF, ambientKind);
    }

    /** As {@link #hurt(ServerLevel, LivingEntity, Entity, LivingEntity, float, int, int)}, kind ambient. */
    public static boolean hurt(ServerLevel level, LivingEntity target, Entity direct,
                               LivingEntity caster, float amount, int color) {
        return hurt(level, target, direct, caster, amount, color, ambientKind);
    }

    /** Deals spell damage, strips i-frames first (so back-to-back hits actually register), and reports the measured loss — health plus absorption. */
    public static boolean hurt(ServerLevel level, LivingEntity target, Entity direct,
                               LivingEntity caster, float amount, int color, int kind) {
        // Zero or negative amounts and dead targets return before the i-frame reset, so they have
        // no effect at all.
        if (amount <= 0 || !target.isAlive()) return false;
        target.invulnerableTime = 0;
        // Absorption is counted, so a hit of 6 on 20 health with 4 absorption reports 6 lost (4
        // absorbed, health 18).
        float before = target.getHealth() + target.getAbsorptionAmount();
        boolean hurt = target.hurt(source(level, direct, caster), amount);
        float lost = before - (target.getHealth() + target.getAbsorptionAmount());
        // Damage a caster deals to itself is not credited to Chronicles.
        if (hurt && target != caster) Chronicles.onDamage(caster, lost);
        // Losses under 0.05 send no number. With no caster the payload carries -1.
        if (hurt && lost >= 0.05f && QConfig.get(QConfig.DAMAGE_NUMBERS)) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                    new DamageNumberPayload(target.getId(),
                            caster == null ? -1 : caster.getId(), lost, color, kind));
        }
        return hurt;
    }
}
