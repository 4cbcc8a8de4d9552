/*
 * Plays tiered visuals and sounds for spell casts and impacts, scaled by the spell's fxTier and
 * fxSize. cast() builds up at the caster: a seal accent, one ring per mastery rank, a one-time
 * debut for high-tier identities, then a shockwave from tier 2 and a pillar with sound from tier
 * 3. impact() works at the point of effect, sizing pieces from the area radius and adding a
 * delayed finale from tier 4. Delayed pieces are scheduled in ticks through ServerTasks.later.
 */
package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.magic.progress.Mastery;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.network.SpellMomentPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QSounds;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tier-scaled spell effects: the seal accent, mastery rings, the first-cast
 * debut, and the escalating impact stack.
 */
public final class SpellFx {
    private SpellFx() {}

    /** Effects at the caster when a spell is cast. */
    public static void cast(ServerLevel level, ServerPlayer caster, CompiledSpell spell) {
        int tier = spell.fxTier();
        if (spell.seal() != 0) {
            Fx.play(level, FxKind.SEAL, caster.position().add(0, 0.06, 0),
                    spell.color(), 1.2f + 0.35f * spell.fxSize(), spell.sealStyle());
        }
        mastery(level, caster, spell);
        // Short-circuiting means DEBUTS.first is only consulted for tier 3+ spells with a nonzero
        // identity.
        if (tier >= 3 && spell.identity() != 0 && caster.getData(QAttachments.DEBUTS).first(spell.identity())) {
            debut(level, caster, spell, tier);
        }
        // Tiers 0 and 1 get only the seal, mastery rings and any debut.
        if (tier < 2) return;
        float t = spell.fxSize();
        Fx.play(level, FxKind.SHOCKWAVE, caster.position().add(0, 0.1, 0), spell.color(), 1.5f + t * 1.5f, spell.style());
        if (tier >= 3) {
            Fx.play(level, FxKind.PILLAR, caster.position(), spell.color(), 3f + t * 2f, spell.style());
            level.playSound(null, caster.getX(), caster.getY(), caster.getZ(), QSounds.SUBTONE.get(),
                    SoundSource.PLAYERS, 0.5f, 0.9f);
        }
    }

    /**
     * One staggered, rising ring per mastery rank of this spell (at most four),
     * read from the caster's progression.
     */
    private static void mastery(ServerLevel level, ServerPlayer caster, CompiledSpell spell) {
        // A caster with no progression data gets no mastery rings.
        if (!caster.hasData(QAttachments.PROGRESS)) return;
        int earned = Math.min(4, Mastery.rank(Progression.of(caster), spell.id()));
        for (int i = 0; i < earned; i++) {
            final int step = i;
            // Four ranks give rings at ticks 2, 5, 8 and 11, at heights 0.2 to 1.25 and sizes 0.9
            // to 1.65. The caster's position is read when each ring fires, so the rings follow a
            // moving caster.
            ServerTasks.later(level, 2 + 3 * i, () ->
                    Fx.play(level, FxKind.RING, caster.position().add(0, 0.2 + 0.35 * step, 0),
                            spell.color(), 0.9f + 0.25f * step, spell.style()));
        }
    }

    /**
     * First-cast moment for a spell identity: a large shockwave, four pillars at
     * the diagonals, a delayed second shockwave, sounds, and a moment payload
     * sent to the caster.
     */
    private static void debut(ServerLevel level, ServerPlayer caster, CompiledSpell spell, int tier) {
        Vec3 at = caster.position();
        int color = spell.color();
        int style = spell.style();
        Fx.play(level, FxKind.SHOCKWAVE, at.add(0, 0.1, 0), color, 16f + 3f * tier, style);
        for (int i = 0; i < 4; i++) {
            // Angles of 45, 135, 225 and 315 degrees place the pillars on the diagonals, 5 blocks
            // out.
            double a = i * (Math.PI / 2) + Math.PI / 4;
            Fx.play(level, FxKind.PILLAR,
                    at.add(Math.cos(a) * 5, 0, Math.sin(a) * 5), color, 5f + tier, style);
        }
        // `at` was captured before scheduling, so the second shockwave stays at the debut spot
        // even if the caster moves.
        ServerTasks.later(level, 8, () ->
                Fx.play(level, FxKind.SHOCKWAVE, at.add(0, 0.1, 0), color, 26f + 4f * tier, style));
        level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 0.3f, 1.5f);
        level.playSound(null, at.x, at.y, at.z, QSounds.SUBTONE.get(), SoundSource.PLAYERS, 0.6f, 0.7f);
        PacketDistributor.sendToPlayer(caster,
                new SpellMomentPayload(SpellMomentPayload.DEBUT, tier, color, SpellNamer.name(spell)));
    }

    /** The impact, at the point of effect. Tier 0 fires nothing; tier 1 only a ring (plus seal). */
    public static void impact(ServerLevel level, CompiledSpell spell, Vec3 at, double aoe) {
        int tier = spell.fxTier();
        if (tier < 1) return;
        float t = spell.fxSize();
        // Small or zero areas are lifted to 1.5, so impacts never collapse to nothing.
        float base = (float) Math.max(1.5, aoe);
        if (spell.seal() != 0) {
            // Seal echoed onto the target, sized to the effect's radius within limits.
            Fx.play(level, FxKind.SEAL, at.add(0, 0.06, 0), spell.color(),
                    Math.max(1.2f, Math.min(base * 0.8f, 6f)), spell.sealStyle());
        }
        int c = spell.color();
        int style = spell.style();
        if (tier == 1) {
            Fx.play(level, FxKind.RING, at.add(0, 0.1, 0), c, Math.max(1f, base * 0.5f), style);
            return;
        }
        // Tier 3+ shockwaves are at least 9 in size, lower tiers at least 3; aoe 10 gives 12
        // either way.
        Fx.play(level, FxKind.SHOCKWAVE, at.add(0, 0.1, 0), c, Math.max(tier >= 3 ? 9f : 3f, base * 1.2f), style);
        if (tier >= 3) {
            Fx.play(level, FxKind.PILLAR, at, c, 4f + t * 2f, style);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                    SoundSource.PLAYERS, 0.35f, 0.6f);
        }
        if (tier >= 4) {
            Fx.play(level, FxKind.FINALE, at, c, Math.max(4f, Math.min(base, 8f)), style);
            ServerTasks.later(level, 6, () -> {
                Fx.play(level, FxKind.SHOCKWAVE, at.add(0, 0.1, 0), c, Math.max(12f, base * 1.8f), style);
                // The circle is scaled by fxSize, so an fxSize of 0 gives it zero size.
                Fx.play(level, FxKind.CAST_CIRCLE, at, c, Math.max(2f, base * 0.5f) * t, style);
                Fx.play(level, FxKind.PILLAR, at, c, 14f, style);
                level.playSound(null, at.x, at.y, at.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                        SoundSource.PLAYERS, 0.25f, 1.6f);
            });
        }
    }
}
