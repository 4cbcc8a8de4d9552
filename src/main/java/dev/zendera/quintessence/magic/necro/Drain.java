package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.core.PlayerCleanup;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.CastOrigin;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.magic.spells.SpellHits;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Drain: a beam to the first living target in view. Each landed hit heals the caster by a
 * fraction of the damage dealt, capped per burst as a fraction of max health. A drained player
 * also loses mana to the caster. */
public final class Drain {
    private record Given(long last, float health) {}
    /**
     * One burst record per caster UUID.
     */
    private static final Map<UUID, Given> GIVEN = PlayerCleanup.track(new HashMap<>());

    private Drain() {}

    public static Casting.Failure check(SpellForms.Context c) {
        if (!QConfig.get(QConfig.NECRO_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        Vec3 from = p.getEyePosition();
        Vec3 to = from.add(p.getLookAngle().scale(c.spell().range()));

        var block = c.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        // Thralls are skipped, and the 0.3 inflation makes targets slightly easier to hit.
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(c.level(), p, from, to,
                new AABB(from, to).inflate(1.0), e -> e instanceof LivingEntity && e.isAlive() && e.isPickable()
                        && !Thralls.isThrall(e) && SpellHits.targets(c.spell(), p, e), 0.3f);
        Vec3 end = to;
        if (entity != null && entity.getEntity() instanceof LivingEntity target) {
            end = entity.getLocation();
            // Health is read before the hit so the real loss can be measured.
            float before = target.getHealth();
            if (SpellHits.hit(c.spell(), p, p, target, c.damage(), end)) {
                // Health below zero counts as zero, e.g. 6 health hit for 10 gives dealt = 6.
                float dealt = Math.max(0, before - Math.max(0, target.getHealth()));
                if (dealt <= 0) dealt = c.damage(); // no measurable health loss: the nominal damage stands in
                give(p, target, dealt);
                if (c.level().getGameTime() % 10 == 0) // the beam hums now and then, not every tick it drinks
                    c.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                            QSounds.NECRO_DRAIN.get(), SoundSource.PLAYERS, 0.6f, 1.0f);
                // A second beam runs from the target back to the hand, showing the drained life
                // returning.
                Fx.beam(c.level(), end, CastOrigin.hand(p), 0x6fe0b8, 0.6f);
            }
        }
        Fx.beam(c.level(), CastOrigin.hand(p), end, c.spell().color(), 1.0f, c.spell().style());
    }

    /** Heals the caster by {@link QConfig#DRAIN_RATIO} of {@code dealt}, capped at
     * {@link QConfig#DRAIN_CAP} of max health per burst; a burst ends after more than a second
     * without draining. A drained player also gives up to the same amount of mana to the caster.
     * Returns health actually gained. */
    public static float give(ServerPlayer p, LivingEntity target, float dealt) {
        long now = p.level().getGameTime();
        Given g = GIVEN.get(p.getUUID());
        if (g == null || now - g.last() > 20) g = new Given(now, 0); // a pause of over a second starts a new burst
        float want = (float) (dealt * QConfig.get(QConfig.DRAIN_RATIO));
        // The cap is per burst, e.g. max health 20 × 0.25 = 5; after 4 has been healed, only 1
        // remains.
        float room = (float) (p.getMaxHealth() * QConfig.get(QConfig.DRAIN_CAP)) - g.health();
        // Negative room, e.g. after max health drops, clamps to no heal.
        float heal = Math.max(0, Math.min(want, room));
        if (heal > 0) p.heal(heal);
        // last is refreshed on every hit, even with zero heal, so steady draining keeps one burst
        // open.
        GIVEN.put(p.getUUID(), new Given(now, g.health() + heal));

        if (target instanceof ServerPlayer other && other != p) {
            // Players also lose mana, which refills the caster's pool up to its max.
            ManaPool theirs = QAttachments.mana(other);
            // The mana taken is bounded by want and the target's mana, not by the health cap.
            float taken = Math.min(theirs.mana(), want);
            if (taken > 0) {
                theirs.set(theirs.mana() - taken);
                ManaPool mine = QAttachments.mana(p);
                // Mana beyond the caster's max is lost, but it is still taken from the target.
                mine.set(Math.min(mine.max(), mine.mana() + taken));
            }
        }
        return heal;
    }
}
