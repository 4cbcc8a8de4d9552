package dev.zendera.quintessence.magic.cozy;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.spells.TraitEvents;
import dev.zendera.quintessence.registry.QEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/** Incense smoke's effect: calm, plus one element's extra of its own. */
public final class Incense {
    /** Pulse interval and the effect each pulse begins anew; the effect outlasts
     *  the interval, so a burning censer keeps the calm unbroken. */
    public static final int PULSE = 40;
    /**
     * 100 ticks outlast the 40-tick pulse by 60, so each pulse renews the effects before they
     * lapse.
     */
    public static final int EFFECT_TICKS = 100;

    private Incense() {}

    public static boolean inRange(double distanceSq, double range) {
        // Compares squared distances, so no square root is needed. The edge counts as inside:
        // range 8 allows up to 64.
        return distanceSq <= range * range;
    }

    /** Breathe the censer's scent over living, non-spectating players in range who are not fighting. */
    public static void pulse(ServerLevel level, BlockPos pos, Scent scent) {
        double range = QConfig.get(QConfig.INCENSE_RANGE);
        for (ServerPlayer p : level.players()) {
            if (!p.isSpectator() && p.isAlive()
                    && inRange(p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), range)
                    && !TraitEvents.fighting(p)) {
                affect(level, p, scent);
            }
        }
    }

    /** Calm for every scent; water heals, earth steadies, air adds breezy, fire thaws outside the Nether. */
    public static void affect(ServerLevel level, ServerPlayer p, Scent scent) {
        // Ambient, with particles and icon shown. Aether's amplifier makes this the second level
        // of calm.
        p.addEffect(new MobEffectInstance(QEffects.CALM, EFFECT_TICKS, scent.calmAmplifier(), true, true, true));
        switch (scent) {
            // Heals on every pulse, so once per 40 ticks while in range.
            case WATER -> p.heal((float) QConfig.get(QConfig.INCENSE_HEAL));
            case EARTH -> p.addEffect(new MobEffectInstance(QEffects.STEADY, EFFECT_TICKS, 0, true, false, true));
            case AIR -> p.addEffect(new MobEffectInstance(QEffects.BREEZY, EFFECT_TICKS, 0, true, false, true));
            case FIRE -> {
                // In the Nether fire incense gives calm only.
                if (level.dimension() != Level.NETHER) {
                    p.setTicksFrozen(0);
                }
            }
            // Plain and aether add nothing beyond calm.
            default -> {}
        }
    }
}
