package dev.zendera.quintessence.magic.dig;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.spells.Casting;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/// Tracks players whose dig beam is firing: taking damage at or above the configured
/// threshold while it fires cancels the cast. Logout and server stop forget the state.
public final class DigBeam {

    /// slack ticks past the pulse.
    private static final int GRACE = 4;
    /**
     * Maps player UUID to the last game tick (inclusive) the beam counts as firing. Expired
     * entries stay until re-armed, logout or server stop.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();

    private DigBeam() { }

    /// Arm the beam for the next `pulseTicks` ticks plus the grace.
    static void pulse(ServerPlayer p, int pulseTicks) {
        // Example: at game time 1000 with a 10-tick pulse, firing lasts through tick 1014.
        ACTIVE.put(p.getUUID(), p.level().getGameTime() + pulseTicks + GRACE);
    }

    /// True while the player's beam is firing.
    public static boolean beaming(ServerPlayer p) {
        Long end = ACTIVE.get(p.getUUID());
        return end != null && p.level().getGameTime() <= end;
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !beaming(p)) return;
        // Compares the damage after reductions against the threshold; smaller hits are ignored.
        if (e.getNewDamage() < QConfig.get(QConfig.DIG_BEAM_CANCEL_DAMAGE)) return;
        // Cleared before cancelling, so further hits in the same window do not cancel again.
        ACTIVE.remove(p.getUUID());
        Casting.cancel(p);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        ACTIVE.remove(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) {
        ACTIVE.clear();
    }
}
