package dev.zendera.quintessence.magic.travel;

import dev.zendera.quintessence.compat.Worn;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Travel-related player events: a blow interrupts a scroll or stone in use and breaks a pending recall, death and
 * logout forget the recall, and a worn sigil adds its element's power and resistance modifiers. Modifiers are stripped
 * from every attribute the player has before reapplying, so they are never stacked.
 */
public final class TravelEvents {

    private static final ResourceLocation SIGIL_POWER = Quintessence.id("sigil_power");
    private static final ResourceLocation SIGIL_RESIST = Quintessence.id("sigil_resist");

    private TravelEvents() {
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post e) {
        // Written as !(damage > 0) so that zero, negative and NaN damage are all ignored.
        if (!(e.getEntity() instanceof ServerPlayer p) || !(e.getNewDamage() > 0)) {
            return;
        }
        // A blow interrupts a scroll or stone in use.
        if (p.isUsingItem() && (p.getUseItem().getItem() instanceof DimensionalScrollItem
                || p.getUseItem().getItem() instanceof RecallStoneItem)) {
            p.stopUsingItem();
            p.displayClientMessage(Component.translatable("quintessence.travel.broken"), true);
        }
        // A pending recall breaks on every positive hit, whether or not an item is in use.
        Recall.broken(p);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            Recall.forget(p.getUUID());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        Recall.forget(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) {
        // Recall state is cleared when the server stops, so it does not carry into a later world.
        Recall.reset();
    }

    private static final int PERF_ONTICK = Perf.section("TravelEvents.onTick");

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        long perfStart = Perf.start();
        // Perf.stop sits in finally, so the early returns are timed too.
        try {
            if (!(e.getEntity() instanceof ServerPlayer p)) return;
            // The recall ticks every tick, ahead of the once-a-second gate.
            Recall.tick(p);
            if (p.tickCount % 20 != 7) return; // sigil modifiers are refreshed once a second
            ResourceLocation element = null;
            // The first sigil found wins, and any others worn are ignored.
            for (Worn.Slot slot : Worn.everything(p)) {
                if (slot.get().getItem() instanceof SigilItem s) {
                    element = s.element();
                    break;
                }
            }
            // Also called with null, so taking a sigil off strips its modifiers at the next
            // refresh.
            apply(p, element);
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /**
     * Strips our two sigil modifiers from every attribute the player has and, when a sigil is worn, re-adds them with the
     * configured amounts to the element's declared power and resistance attributes. Null only clears them.
     */
    static void apply(ServerPlayer p, ResourceLocation element) {
        // Iterates the attribute registry, so removing modifiers cannot disturb the loop. Every attribute is swept
        // because the worn element may have changed since the last refresh.
        for (var h : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
            AttributeInstance a = p.getAttribute(h);
            if (a == null) continue;
            if (a.hasModifier(SIGIL_POWER)) a.removeModifier(SIGIL_POWER);
            if (a.hasModifier(SIGIL_RESIST)) a.removeModifier(SIGIL_RESIST);
        }
        if (element == null) return;
        Element el = p.level().registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT).get(element);
        // An id missing from the element registry only clears the modifiers.
        if (el == null) return;
        // Skipped when the attribute is unregistered or the player lacks it. The modifiers are
        // transient, so they are not saved and are re-added each refresh.
        el.powerAttribute()
                .flatMap(BuiltInRegistries.ATTRIBUTE::getHolder)
                .map(p::getAttribute)
                .ifPresent(a -> a.addTransientModifier(new AttributeModifier(SIGIL_POWER,
                        QConfig.get(QConfig.SIGIL_POWER), AttributeModifier.Operation.ADD_VALUE)));
        el.resistAttribute()
                .flatMap(BuiltInRegistries.ATTRIBUTE::getHolder)
                .map(p::getAttribute)
                .ifPresent(a -> a.addTransientModifier(new AttributeModifier(SIGIL_RESIST,
                        QConfig.get(QConfig.SIGIL_RESIST), AttributeModifier.Operation.ADD_VALUE)));
    }
}
