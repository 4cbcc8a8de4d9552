package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.registry.QEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Removes the Arcane Shield effect once its absorption is spent.
 *
 * <p>Post fires after the damage resolved; when the absorption reads zero the
 * effect is removed and the break sound plays. A hit that leaves absorption
 * behind keeps the shield.
 */
@EventBusSubscriber(modid = "quintessence")
public final class ShieldEvents {
    private ShieldEvents() {}

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        LivingEntity e = event.getEntity();
        // Only the server side removes the shield and plays the sound.
        if (!(e.level() instanceof ServerLevel level)) return;
        if (!e.hasEffect(QEffects.ARCANE_SHIELD)) return;
        // Any damage taken with absorption at zero removes the shield, including a hit that lands
        // after absorption was already gone.
        if (e.getAbsorptionAmount() > 0.0f) return;

        e.removeEffect(QEffects.ARCANE_SHIELD);
        SpellSounds.shieldBroken(level, e);
    }
}
