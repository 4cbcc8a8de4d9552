/*
 * Keeps a per-player record of the last game time they dealt or took damage. recent reports
 * whether that time falls within the configured combat window, checked by TreeMath.inCombat. The
 * entry is removed on logout or by forget.
 */
package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.core.QConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The shared combat signal: "did this player fight recently", stamped whenever they deal or
 * take damage. In-memory, cleared on logout.
 */
public final class Combat {

    /**
     * Static map keyed by player UUID.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    public static void mark(ServerPlayer p) {
        LAST.put(p.getUUID(), p.level().getGameTime());
    }

    public static boolean recent(ServerPlayer p) {
        // A player with no stamp passes −1 as their last combat time.
        return TreeMath.inCombat(p.level().getGameTime(), LAST.getOrDefault(p.getUUID(), -1L),
                QConfig.get(QConfig.KEYSTONE_COMBAT_TICKS));
    }

    public static void forget(ServerPlayer p) {
        LAST.remove(p.getUUID());
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        // Both the damaged server player and the server player behind the damage source are
        // stamped.
        if (event.getEntity() instanceof ServerPlayer victim) mark(victim);
        if (event.getSource().getEntity() instanceof ServerPlayer attacker) mark(attacker);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST.remove(event.getEntity().getUUID());
    }

    private Combat() {
    }
}
