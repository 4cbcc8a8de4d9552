/*
 * Routes kill and elemental reaction events to the bonus rules: each handler fires the matching
 * ON_KILL or ON_REACTION triggers for the server player involved, with no spell id.
 */
package dev.zendera.quintessence.magic.bonus;

import dev.zendera.quintessence.api.event.ElementReactionEvent;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Trigger events for ON_KILL and ON_REACTION. */
public final class BonusEvents {

    private BonusEvents() {
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // Ignores kills not credited to a server player, self-kills and the client side.
        if (!(event.getSource().getEntity() instanceof ServerPlayer p) || event.getEntity() == p || p.level().isClientSide) return;
        Bonuses.fire(p, Rule.On.ON_KILL, Bonuses.rules(p), null);
    }

    @SubscribeEvent
    public static void onReaction(ElementReactionEvent event) {
        // Only reactions whose caster is a server player count.
        if (!(event.caster() instanceof ServerPlayer p) || p.level().isClientSide) return;
        Bonuses.fire(p, Rule.On.ON_REACTION, Bonuses.rules(p), null);
    }
}
