package dev.zendera.quintessence.magic.flight;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.wings.Wings;
import dev.zendera.quintessence.magic.wings.WingsItem;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/**
 * Quick shove in the look direction while flying. Costs mana and has a cooldown.
 *
 * <p>Available while spell-flying, or while flying with wings better than the feather tier.
 */
public final class FlightDash {
    /**
     * Game time of each player's last successful dash, keyed by UUID. Entries are removed only
     * through forget, which runs on logout.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();

    private FlightDash() {
    }

    /** Whether the player could dash right now (airborne, out of water, and spell-flying or winged flying). */
    public static boolean mayDash(ServerPlayer p) {
        // Spell flight passes whatever the wings are. Feather-tier wings never qualify, and other
        // wings qualify only while the player is actually flying.
        if (p.onGround() || p.isInWater() || p.isSpectator()) return false;
        if (SpellFlight.flying(p)) return true;
        var tier = Wings.tierOf(p);
        return tier.isPresent() && tier.get() != WingsItem.Tier.FEATHER
                && p.getAbilities().flying;
    }

    /** Whether the player dashed (cooldown + mana permitting). */
    public static boolean dash(ServerPlayer p) {
        long now = p.level().getGameTime();
        if (!QConfig.get(QConfig.FLIGHT_DASH) || !mayDash(p) || Hexes.weighed(p)) {
            return false;
        }
        Long last = LAST.get(p.getUUID());
        // No entry means the player has never dashed, so there is no cooldown yet. The check uses
        // ticks of game time.
        if (last != null && now - last < QConfig.get(QConfig.FLIGHT_DASH_COOLDOWN)) return false;
        // Mana is spent only after the cooldown passes, and the cooldown starts only once the mana
        // is spent. A failed spend costs nothing and starts no cooldown.
        if (!QAttachments.mana(p).spend((float) QConfig.get(QConfig.FLIGHT_DASH_MANA))) return false;
        LAST.put(p.getUUID(), now);

        Vec3 look = p.getLookAngle();
        p.setDeltaMovement(p.getDeltaMovement().add(look.scale(QConfig.get(QConfig.FLIGHT_DASH_SPEED))));
        // Flags the new velocity so the server sends it to the client.
        p.hurtMarked = true;
        p.fallDistance = 0;
        Fx.play(p.serverLevel(), FxKind.SHOCKWAVE, p.position().add(0, p.getBbHeight() * 0.5, 0), 0xDDF4FF, 1.2f);
        p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                QSounds.FLIGHT_DASH.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        return true;
    }

    public static void forget(UUID id) {
        LAST.remove(id);
    }
}
