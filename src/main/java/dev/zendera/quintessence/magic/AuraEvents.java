package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Server-side behaviour of the aura effects.
 *
 * <ul>
 * <li>Flame Veil — an attacker takes spell damage back, is set on
 * fire, and a burst is shown.</li>
 * <li>Frailty — incoming damage scaled up by (1 + k·level)</li>
 * <li>Zephyr — a projectile has a coin-flip chance to
 * REVERSE deflect off its bearer</li>
 * </ul>
 */
public final class AuraEvents {

    static final float VEIL_DAMAGE = 3.0f;
    static final float VEIL_BURN_SECONDS = 3.0f;
    static final float FRAILTY_PER_LEVEL = 0.15f;

    private AuraEvents() {
    }

    @SubscribeEvent
    public static void onFrail(LivingIncomingDamageEvent event) {
        // Incoming flags the debuffed VICTIM: damage they take is
        // amplified.
        MobEffectInstance frailty = event.getEntity().getEffect(QEffects.FRAILTY);
        // The multiplier is 1 + 0.15 × (amplifier + 1). Level I (amplifier 0) gives ×1.15;
        // amplifier 2 gives ×1.45.
        if (frailty != null)
            event.setAmount(event.getAmount() * (1.0f + FRAILTY_PER_LEVEL * (frailty.getAmplifier() + 1)));
    }

    // FRAIL_UNTIL holds the game time at which frailty ends: set on
    // application, cleared on any ending.
    @SubscribeEvent
    public static void onFrailAdded(MobEffectEvent.Added event) {
        MobEffectInstance effect = event.getEffectInstance();
        // This is server only. The stored value is an absolute end tick: at game time 1000 with
        // 200 ticks of duration it stores 1200.
        if (effect.getEffect().is(QEffects.FRAILTY.getId()) && !event.getEntity().level().isClientSide)
            event.getEntity().setData(QAttachments.FRAIL_UNTIL, event.getEntity().level().getGameTime() + effect.getDuration());
    }

    @SubscribeEvent
    public static void onFrailEnded(MobEffectEvent.Remove event) {
        clearFrail(event.getEntity(), event.getEffectInstance());
    }

    @SubscribeEvent
    public static void onFrailExpired(MobEffectEvent.Expired event) {
        clearFrail(event.getEntity(), event.getEffectInstance());
    }

    private static void clearFrail(LivingEntity e, MobEffectInstance effect) {
        // The instance can be null here, so it is checked first. Only entities that already carry
        // the attachment are reset to 0, so this never adds one.
        if (effect != null && effect.getEffect().is(QEffects.FRAILTY.getId())
                && !e.level().isClientSide && e.hasData(QAttachments.FRAIL_UNTIL))
            e.setData(QAttachments.FRAIL_UNTIL, 0L);
    }

    @SubscribeEvent
    public static void onHurt(LivingIncomingDamageEvent event) {
        LivingEntity wearer = event.getEntity();
        if (!wearer.hasEffect(QEffects.FLAME_VEIL) || !(wearer.level() instanceof ServerLevel server)) return;
        // Never retaliate against spell damage, and ignore
        // environment or self damage.
        if (event.getSource().is(SpellDamage.SPELL)) return;
        // getEntity() is the responsible entity, so an archer is struck back as well as a melee
        // attacker. Entity-less damage such as falls or fire is ignored.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker == wearer) return;
        SpellDamage.hurt(server, attacker, wearer, wearer, VEIL_DAMAGE);
        attacker.igniteForSeconds(VEIL_BURN_SECONDS);
        // The burst is placed one block above the wearer's feet.
        Fx.play(server, FxKind.BURST, wearer.position().add(0, 1, 0), 16738859, 0.8f);
    }

    @SubscribeEvent
    public static void onProjectile(ProjectileImpactEvent event) {
        // Only hits on living entities count; block hits and hits on non-living entities pass
        // through untouched.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit) ||
                !(hit.getEntity() instanceof LivingEntity wearer)) return;
        if (!wearer.hasEffect(QEffects.ZEPHYR) || !(wearer.level() instanceof ServerLevel server)) return;
        // Coin flip: half of the hits are sent back the way they came.
        Projectile p = event.getProjectile();
        if (server.random.nextFloat() >= 0.5f) return;
        Entity owner = p.getOwner();
        p.deflect(ProjectileDeflection.REVERSE, wearer, owner, false);
        // Cancelling stops the impact from landing on the wearer, so the reversed projectile flies
        // on instead.
        event.setCanceled(true);
        Fx.play(server, FxKind.RING, p.position(), 13627391, 0.5f);
    }
}
