/*
 * Each handler ignores the entity it gets and returns a constant level. Entity types are resolved
 * through their holders' get(), so they must already be registered when register is called.
 */
package dev.zendera.quintessence.compat.dynlights.client;

import dev.zendera.quintessence.magic.spells.SpellProjectile;
import dev.zendera.quintessence.magic.world.Familiar;
import dev.zendera.quintessence.registry.QEntities;
import dev.lambdaurora.lambdynlights.api.DynamicLightHandlers;

/**
 * Registers fixed dynamic light levels for spell projectiles and familiars.
 */
public final class DynamicLightsCompat {

    private DynamicLightsCompat() {}

    public static void register() {
        DynamicLightHandlers.registerDynamicLightHandler(QEntities.SPELL_PROJECTILE.get(),
                (SpellProjectile e) -> 12);
        DynamicLightHandlers.registerDynamicLightHandler(QEntities.FAMILIAR.get(),
                (Familiar e) -> 7);
    }
}
