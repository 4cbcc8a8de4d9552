package dev.zendera.quintessence.magic;

import com.mojang.serialization.Codec;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.robe.Robes;
import dev.zendera.quintessence.magic.wellspring.WellspringEvents;
import dev.zendera.quintessence.registry.QAttachments;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Per-player BLOOD DEBT. Paid down over time, faster while bathing
 * in a Wellspring, on the blood path, and with veined robe pieces.
 * Debuffs creep in as the debt climbs (hunger, poison, weakness,
 * slowness, in order) and grow stronger with the debt level.
 */
public final class BloodDebt {

    public static final int VERSION = 1;

    /**
     * Only the debt float is encoded, both on disk and over the network.
     */
    public static final Codec<BloodDebt> CODEC =
            Codec.FLOAT.xmap(BloodDebt::new, d -> d.debt);
    public static final StreamCodec<ByteBuf, BloodDebt> STREAM_CODEC =
            ByteBufCodecs.FLOAT.map(BloodDebt::new, d -> d.debt);

    private static final List<Holder<MobEffect>> DEBUFFS = List.of(
            MobEffects.HUNGER, MobEffects.POISON,
            MobEffects.WEAKNESS, MobEffects.MOVEMENT_SLOWDOWN);

    private static final int REFRESH_TICKS = 20;
    private static final int EFFECT_TICKS = 60;

    private float debt;

    public BloodDebt() {
        this(0f);
    }

    private BloodDebt(float debt) {
        this.debt = debt;
    }

    public float debt() {
        return debt;
    }

    public void add(float health) {
        // Negative amounts are ignored, and the debt never exceeds max().
        debt = Math.min(max(), debt + Math.max(0f, health));
    }

    public void reduce(float health) {
        debt = Math.max(0f, debt - Math.max(0f, health));
    }

    public static float max() {
        // The cap is six levels: one per debuff plus two. With 10 per level the cap is 60.
        return (float) (QConfig.get(QConfig.BLOOD_DEBT_PER_LEVEL) * (DEBUFFS.size() + 2));
    }

    public int level() {
        double per = QConfig.get(QConfig.BLOOD_DEBT_PER_LEVEL);
        // With 10 per level, a debt of 25 is level 2. A non-positive setting gives level 0 and
        // avoids dividing by zero.
        return per <= 0 ? 0 : (int) Math.floor(debt / per);
    }

    /** Refreshes the debuffs and pays the debt down once a second. */
    public static void tick(ServerPlayer p) {
        if (p.tickCount % REFRESH_TICKS != 0) return;
        refresh(p);
    }

    public static void refresh(ServerPlayer p) {
        BloodDebt d = p.getData(QAttachments.BLOOD_DEBT);
        // At zero debt there are no debuffs, no decay and no sync.
        if (d.debt <= 0f) return;
        int level = d.level();
        int stage = Paths.bloodStage(p);
        // Debuff i first appears at level i + 1, so level 1 brings only hunger.
        for (int i = 0; i < DEBUFFS.size() && i < level; i++) {
            // From blood path stage 4, a light debt (level 2 or lower)
            // no longer brings the first two debuffs.
            if (stage >= 4 && level <= 2 && i < 2) continue;
            // At level 6, hunger gets (5 − 0) / 2 = 2 and slowness gets (5 − 3) / 2 = 1. The
            // amplifier is capped at 2.
            int amplifier = Math.min(2, (level - 1 - i) / 2);
            // 60 ticks outlast the 20-tick refresh, so the effects stay on without gaps while the
            // debt lasts.
            p.addEffect(new MobEffectInstance(DEBUFFS.get(i),
                    EFFECT_TICKS, amplifier, false, true, true));
        }

        float decay = (float) QConfig.get(QConfig.BLOOD_DEBT_DECAY)
                * (WellspringEvents.bathing(p) ? (float) QConfig.get(QConfig.WELL_DEBT_MULT) : 1f);
        // Any blood path stage speeds up the decay.
        if (stage >= 1) decay *= 1f + (float) QConfig.get(QConfig.BLOODP_DECAY);
        // Each veined robe piece speeds it up further.
        decay *= 1f + (float) (Robes.veinPieces(p) * QConfig.get(QConfig.VEST_VEIN_DEBT));
        // Decay is a per-second rate; REFRESH_TICKS / 20 turns it into the amount for one refresh,
        // here exactly one second.
        d.debt = Math.max(0f, d.debt - decay * REFRESH_TICKS / 20f);
        p.syncData(QAttachments.BLOOD_DEBT);
    }
}
