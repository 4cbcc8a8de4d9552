package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.network.Fx;

import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Spell fusion: two compiled spells become one compound. The primary form travels; the carried
 * form is cast where the primary lands. Mana and cooldown combine with configured shares. Only
 * certain forms may take each role, and `unique` / `no_fuse` spells refuse. */
public final class Fusion {
    /** Forms allowed as the primary half. */
    public static final Set<String> PRIMARY = Set.of("projectile", "ray", "spike", "leap");
    /** Forms allowed as the carried half. */
    public static final Set<String> CARRIED = Set.of(
            "burst", "self", "spike", "zone", "trap", "rain", "wall");

    private Fusion() {}

    /** Combined mana — the primary's full cost plus a share of the carried one. */
    public static float mana(float primary, float carried, double share) {
        // Example: mana(20, 10, 0.5) = 25.
        return (float) (primary + carried * share);
    }

    /** Combined cooldown: the longer cooldown plus a share of the shorter, rounded. */
    public static int cooldown(int primary, int carried, double share) {
        // Argument order does not matter here. Example: cooldown(40, 100, 0.25) = 100 + 10 = 110.
        return (int) Math.round(Math.max(primary, carried) + Math.min(primary, carried) * share);
    }

    /** Can these two compiled spells fuse as (primary, carried)? {@code FUSE_OFF} when disabled,
     * {@code FUSE_FORM} for a wrong role, {@code FUSE_UNIQUE} for a unique or no-fuse half. */
    public static Casting.Failure check(CompiledSpell primary, CompiledSpell carried) {
        // Checked first, so a disabled config reports FUSE_OFF over any role problem.
        if (!QConfig.get(QConfig.FUSION_ENABLED)) return Casting.Failure.FUSE_OFF;
        // An already fused spell can't be carried.
        if (carried.carried().isPresent()) return Casting.Failure.FUSE_FORM;
        if (refusal(primary) == Casting.Failure.FUSE_UNIQUE) return Casting.Failure.FUSE_UNIQUE;
        if (refusal(carried) == Casting.Failure.FUSE_UNIQUE) return Casting.Failure.FUSE_UNIQUE;
        // The primary is checked before the carried half, so its refusal is the one reported when
        // both are wrong.
        if (!PRIMARY.contains(primary.form())) return refusal(primary);
        if (!CARRIED.contains(carried.form())) return refusal(carried);
        return Casting.Failure.NONE;
    }

    private static Casting.Failure refusal(CompiledSpell s) {
        // Chooses the failure a role refusal reports. The compiled spell's `unique` tag or the
        // definition's `no_fuse` tag gives FUSE_UNIQUE.
        boolean unique = s.tags().contains("unique") || s.def().tags().contains("no_fuse");
        return unique ? Casting.Failure.FUSE_UNIQUE : Casting.Failure.FUSE_FORM;
    }

    /** Build the compound with the configured mana and cooldown shares. */
    public static CompiledSpell join(CompiledSpell primary, CompiledSpell carried) {
        return primary.fused(carried,
                mana(primary.manaCost(), carried.manaCost(), QConfig.get(QConfig.FUSION_MANA_SHARE)),
                cooldown(primary.cooldown(), carried.cooldown(), QConfig.get(QConfig.FUSION_COOLDOWN_SHARE)));
    }

    /** Cast the carried form at an impact point, with the charge scaled by the configured fusion
     * power. No-op for non-fused spells, when fusion is disabled, or for an absent or dead caster. */
    public static void carry(CompiledSpell fused, ServerPlayer caster, ServerLevel level, Vec3 at, float charge) {
        // The config is read again at impact, so turning fusion off mid-flight stops the carried
        // cast.
        if (fused.carried().isEmpty() || !QConfig.get(QConfig.FUSION_ENABLED)
                || caster == null || !caster.isAlive()) return;
        CompiledSpell rider = fused.carried().get();
        Optional<SpellForms.Form> form = SpellForms.get(rider.form());
        // An unknown form name is a silent no-op.
        if (form.isEmpty()) return;
        // A burst in the carried spell's own colour and style before it lands.
        Fx.play(level, FxKind.BURST, at, rider.color(), 0.7f, rider.style());
        // Example: charge 1.0 with fusion power 0.5 casts at 0.5.
        form.get().cast(new SpellForms.Context(caster, level, rider,
                (float) (charge * QConfig.get(QConfig.FUSION_POWER)), at));
    }
}
