package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hints.Hint;
import dev.zendera.quintessence.magic.hints.Hints;
import dev.zendera.quintessence.magic.infusion.Cells;
import dev.zendera.quintessence.magic.path.PathEvents;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.robe.Robes;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * Mana cost payment: the caster's pool first, then mana cells, then — under the blood pact — the
 * caster's own health. Paying in blood adds debt and raises the power of the charge.
 */
public final class ManaCost {
    /**
     * Debt levels beyond this add no further power in bloodPower.
     */
    public static final int MAX_DEBT_LEVELS_FOR_POWER = 5;

    public enum Source { MANA, ITEM, BLOOD }

    private ManaCost() {}

    /** The player's max mana, never below the configured base. */
    public static float referencePool(Player p) {
        // A player without a mana attachment counts as 0 here, so the configured base max applies.
        float own = p.hasData(QAttachments.MANA) ? p.getData(QAttachments.MANA).max() : 0;
        return Math.max(own, (float) QConfig.get(QConfig.MANA_BASE_MAX));
    }

    public static float itemMana(Player p) { return Cells.total(p); }

    public static boolean bloodPact(Player p) {
        // All three must hold: the settings attachment exists, the pact is switched on, and the
        // path is awakened.
        return p.hasData(QAttachments.SETTINGS)
                && p.getData(QAttachments.SETTINGS).bloodPact()
                && Paths.awakened(p);
    }

    /** HP cost of a shortfall at the plain per-mana rate. */
    public static float bloodFor(float shortMana) {
        return (float) (Math.max(0, shortMana) * QConfig.get(QConfig.BLOOD_HEALTH_PER_MANA));
    }

    /** HP cost of a shortfall with the blood path applied (equals {@link #bloodFor} before stage 2). */
    public static float bloodFor(Player p, float shortMana) {
        float rate = (float) QConfig.get(QConfig.BLOOD_HEALTH_PER_MANA);
        int stage = Paths.bloodStage(p);
        if (stage >= 2) rate *= (float) QConfig.get(QConfig.BLOODP_HEALTH_MULT);
        // The cap applies only while health is strictly above half of max health; at exactly half,
        // the uncapped rate is used. Math.min means the cap can only lower the rate.
        if (stage >= 4 && p.getHealth() > p.getMaxHealth() / 2f) {
            // Above half health the bleed rate is capped at the reserve rate.
            rate = Math.min(rate, (float) QConfig.get(QConfig.BLOODP_RESERVE_RATE));
        }
        return Math.max(0, shortMana) * rate;
    }

    public static Source source(Player p, float cost) {
        float cap = p.getData(QAttachments.MANA).mana();
        if (cap >= cost) return Source.MANA;
        float rest = cost - cap;
        if (itemMana(p) >= rest) return Source.ITEM;
        // Blood covers only what the cells cannot. Example: cost 10, pool 4, cells 3 means
        // bleeding for 3 mana.
        if (bloodPact(p) && canBleed(p, rest - itemMana(p))) return Source.BLOOD;
        // Falling back to MANA sends the caller down the pool path, which then reports the
        // shortfall.
        return Source.MANA; // will fail as insufficient mana
    }

    /** Bleeding is allowed while health stays at or above the configured minimum (or the caster is creative). */
    private static boolean canBleed(Player p, float shortMana) {
        // Creative players pass this check at any health.
        return p.getHealth() - bloodFor(p, shortMana) >= QConfig.get(QConfig.BLOOD_MIN_HEALTH)
                || p.getAbilities().instabuild;
    }

    /** Pure affordability check — pool, cells and blood pact included, nothing deducted. */
    public static boolean canPay(Player p, float cost) {
        float cap = p.getData(QAttachments.MANA).mana();
        if (cap >= cost) return true;
        // rest goes negative when the cells hold more than the pool's shortfall.
        float rest = cost - cap - itemMana(p);
        return rest <= 0 || (bloodPact(p) && canBleed(p, rest));
    }

    public static boolean pay(ServerPlayer p, float cost) {
        return payForPower(p, cost) > 0;
    }

    /**
     * Pay {@code cost} from the pool, then cells, then blood, and return the held charge's power
     * (>0 ⟺ paid). Paying without blood gives 1.0; a blood-paid share adds bonus power scaled by the
     * share, the blood debt level, the blood path stage and worn vein robe pieces.
     */
    public static float payForPower(ServerPlayer p, float cost) {
        // A zero or negative cost counts as paid at base power and touches nothing.
        if (cost <= 0) return 1f;
        // Affordability is checked before anything is deducted, so a failed payment leaves the
        // pool, cells and health unchanged.
        if (!canPay(p, cost)) return 0f;
        ManaPool pool = QAttachments.mana(p);
        float fromPool = Math.min(pool.mana(), cost);
        pool.spend(fromPool);
        float rest = cost - fromPool;
        // Creative players skip both cells and blood. Any remainder is waived and the power stays
        // 1.
        if (rest > 0 && !p.getAbilities().instabuild) rest -= Cells.pay(p, rest);
        if (rest > 0 && !p.getAbilities().instabuild) {
            // The path-adjusted rate is read before health drops, so the stage 4 half-health test
            // sees health as it was before this payment.
            float blood = bloodFor(p, rest);
            p.setHealth(p.getHealth() - blood);
            BloodDebt debt = p.getData(QAttachments.BLOOD_DEBT);
            // Debt grows by the health lost, not by the mana it replaced.
            debt.add(blood);
            p.syncData(QAttachments.BLOOD_DEBT);
            // Example: cost 10 with 3 left after the pool and cells gives a share of 0.3.
            float share = rest / cost; // fraction of the cost paid in blood
            p.hurtMarked = true;
            ServerLevel level = p.serverLevel();
            level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH,
                    SoundSource.PLAYERS, 0.6f, 0.7f);
            Fx.play(level, FxKind.BURST, p.position().add(0, 1, 0), 0xB0102A, 0.5f);
            PathEvents.onBloodSpell(p, share);
            // blood just paid for a spell: name the pact
            Hints.offer(p, Hint.BLOOD_PACT);
            float clamped = Math.max(0f, Math.min(1f, share));
            // debt.level() is read after add, so this payment's own debt already counts toward
            // power.
            return bloodPower(share, debt.level())
                    + (float) (Paths.bloodStage(p) >= 1 ? QConfig.get(QConfig.BLOODP_POWER) * clamped : 0)
                    + (float) (Robes.veinPieces(p) * QConfig.get(QConfig.VEST_VEIN_POWER) * clamped);
        }
        return 1f;
    }

    /** Power of a charge from its blood-paid share and the debt level (counted up to
     *  {@link #MAX_DEBT_LEVELS_FOR_POWER} levels). */
    public static float bloodPower(float share, int debtLevel) {
        // Example: share 0.5 and debt level 7 give 1 + BLOOD_POWER × 0.5 + BLOOD_POWER_PER_DEBT ×
        // 5.
        return (float) (1 + QConfig.get(QConfig.BLOOD_POWER) * Math.max(0, Math.min(1, share))
                + QConfig.get(QConfig.BLOOD_POWER_PER_DEBT) * Math.min(MAX_DEBT_LEVELS_FOR_POWER, debtLevel));
    }
}
