/*
 * Casts an area strike centred one block above the caster. The caster, and each friendly living
 * entity within the same radius, then gets Speed and Absorption for a configured number of
 * seconds, followed by a shockwave effect and two sounds. The radius falls back to 7 when the
 * spell defines none, and it is then passed through SpellRadius.of together with the charge.
 */
package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.core.QConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** «Колокол»: звон бьёт по области вокруг кастующего, а сам кастующий и его союзники
 *  в радиусе получают скорость и поглощение. */
public final class Bell {
    private Bell() {}

    /**
     * Both effects use amplifier 0, are not ambient, and show particles and icon, each for the
     * same number of ticks.
     */
    private static void strengthen(net.minecraft.world.entity.LivingEntity e, int ticks) {
        // Скорость и поглощение на ticks тиков.
        e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, ticks, 0, false, true, true));
        e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                net.minecraft.world.effect.MobEffects.ABSORPTION, ticks, 0, false, true, true));
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        ServerLevel level = c.level();
        double radius = SpellRadius.of(c.spell().radius() > 0 ? c.spell().radius() : 7, c.charge());
        Vec3 centre = p.position().add(0, 1, 0);
        // Удар по области вокруг кастующего.
        SpellHits.area(c.spell(), p, p, centre, radius, c.damage(), null);
        // Config seconds to ticks, e.g. 8 s gives 160.
        int ticks = QConfig.get(QConfig.BELL_ALLY_SECONDS) * 20;
        strengthen(p, ticks);
        // The caster is excluded because it was strengthened just above; the box is narrowed to
        // the sphere around the raised centre.
        for (var e : level.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                new net.minecraft.world.phys.AABB(centre, centre).inflate(radius),
                x -> x != p && x.isAlive() && x.distanceToSqr(centre) <= radius * radius)) {
            if (dev.zendera.quintessence.core.Allies.friend(p, e)) strengthen(e, ticks);
        }
        // Ударная волна у ног кастующего.
        dev.zendera.quintessence.network.Fx.play(level, dev.zendera.quintessence.api.FxKind.SHOCKWAVE,
                p.position().add(0, 0.1, 0), c.spell().color(),
                (float) Math.max(2, radius * 0.9), c.spell().style());
        // Звон колокола и резонанс аметиста.
        level.playSound(null, p.getX(), p.getY(), p.getZ(), net.minecraft.sounds.SoundEvents.BELL_BLOCK,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.4F, 0.7F);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 0.6F);
    }
}
