package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.CastOrigin;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.magic.spells.SpellHits;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Registry;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;

/** Bone shield: an absorption {@link SpellHits#shield}. Once the absorption is gone or the shield
 * expires, a share of it flies as a bone shard at the nearest hostile within reach — never at a
 * thrall or at anything {@link Allies#allied} with the caster. */
public final class BoneShield {
    /**
     * until is the game tick when the shield lapses, and shards is the damage the bone shard
     * deals. seen records whether the absorption was ever observed above zero.
     */
    private record Watch(long until, float shards, int color, boolean seen) {}

    /**
     * One watch per player UUID. Recasting replaces the watch and resets seen.
     */
    private static final Map<UUID, Watch> WATCHES = new HashMap<>();
    private static final double REACH = 12.0;

    private BoneShield() {}

    public static Casting.Failure check(SpellForms.Context c) {
        if (!QConfig.get(QConfig.NECRO_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        Registry<Element> elements = Elements.registry(c.level().registryAccess());
        // Negative power is clamped, so the shield never grants negative absorption.
        float amount = (float) Math.max(0, c.damage()
                * SpellHits.power(elements, p, c.spell().element()));
        int ticks = QConfig.get(QConfig.FOCUS_SHIELD_SECONDS) * 20;
        SpellHits.shield(p, amount, ticks);
        Thralls.remember(p);
        // Shard damage is a share of the absorption, e.g. 8 absorption × 0.5 = 4 damage.
        WATCHES.put(p.getUUID(), new Watch(p.level().getGameTime() + ticks,
                (float) (amount * QConfig.get(QConfig.BONE_SHARD_SHARE)),
                c.spell().color(), false));
        c.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                QSounds.NECRO_BONE.get(), SoundSource.PLAYERS, 0.7f, 1.0f);
        Fx.play(c.level(), FxKind.RING, p.position().add(0, 0.9, 0), c.spell().color(), 1.2f, c.spell().style());
        Fx.play(c.level(), FxKind.BURST, p.position().add(0, 1.0, 0), c.spell().color(), 0.8f, c.spell().style());
    }

    /**
     * Stays true until tick removes the watch, even after the absorption has run out.
     */
    public static boolean active(ServerPlayer p) { return WATCHES.containsKey(p.getUUID()); }

    /** Watches the shield: once the absorption is gone or the time is up, the watch ends and, if
     * the absorption was ever seen holding, the shards are released. */
    public static void tick(ServerPlayer p) {
        // The early return on an empty map skips the lookup while no watches exist.
        if (WATCHES.isEmpty()) return; // cheap exit while nobody has a shield up
        Watch w = WATCHES.get(p.getUUID());
        if (w == null) return;
        long now = p.level().getGameTime();
        // Values at or below 0.01 count as gone, so float residue does not keep the shield alive.
        boolean holding = p.getAbsorptionAmount() > 0.01f;
        // seen latches on the first tick the absorption shows. A shield that never registered
        // releases no shard.
        if (holding && !w.seen()) WATCHES.put(p.getUUID(), w = new Watch(w.until(), w.shards(), w.color(), true));
        if (holding && now < w.until()) {
            if (now % 10 == 0 && p.level() instanceof ServerLevel level) // pulse the ring while the shield holds
                Fx.play(level, FxKind.RING, p.position().add(0, 0.9, 0), w.color(), 0.7f);
            return;
        }
        // The watch is removed before release, so a shard flies at most once per cast.
        WATCHES.remove(p.getUUID());
        if (w.seen() && p.level() instanceof ServerLevel level) release(p, level, w.shards(), w.color());
    }

    /** Strikes the nearest valid target within reach, if any, and returns it. */
    public static LivingEntity release(ServerPlayer p, ServerLevel level, float damage, int color) {
        LivingEntity best = null;
        // Starting at REACH squared limits hits to a sphere inside the cubic search box; corner
        // entities are excluded.
        double bestD = REACH * REACH;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                p.getBoundingBox().inflate(REACH), e -> mayStrike(p, e))) {
            double d = e.distanceToSqr(p);
            if (d < bestD) { bestD = d; best = e; }
        }
        if (best == null) return null;
        level.playSound(null, best.getX(), best.getY(), best.getZ(),
                QSounds.NECRO_BONE.get(), SoundSource.PLAYERS, 0.8f, 1.3f);
        Fx.beam(level, CastOrigin.hand(p), best.position().add(0, best.getBbHeight() / 2f, 0), color, 0.8f);
        // Masking drops the top byte of the colour, leaving only RGB.
        SpellDamage.hurt(level, best, p, p, damage, color & 0xffffff, 0);
        Fx.play(level, FxKind.BURST, best.position().add(0, best.getBbHeight() / 2f, 0), color, 0.7f);
        return best;
    }

    /** A living mob, not the caster, not a thrall and not {@link Allies#allied} with the caster,
     * that is either hostile ({@code instanceof Enemy}) or the last mob to hurt the caster. */
    private static boolean mayStrike(ServerPlayer p, LivingEntity e) {
        if (e == p || !e.isAlive() || Thralls.isThrall(e) || Allies.allied(p, e)) return false;
        // Neutral mobs qualify only if they were the last to hurt the caster.
        return e instanceof Mob m
                && (m instanceof Enemy
                    || p.getLastHurtByMob() == m);
    }

    public static void forget(UUID player) { WATCHES.remove(player); }
}
