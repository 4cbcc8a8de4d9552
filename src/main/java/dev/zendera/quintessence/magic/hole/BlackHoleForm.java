package dev.zendera.quintessence.magic.hole;

import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/// The Black Hole form. The runes pick one of three modes: by default the hole
/// STANDS ahead along the look ray; Hurl fires it along the look ray; Seek
/// opens it on the looked at living target. Recasting the form while any hole
/// is out closes them all and refunds the spell's mana cost. Hexed casters are
/// refused, and no hole opens inside a pocket.
public final class BlackHoleForm {

    public static final ResourceLocation HURL = Quintessence.id("hurl");
    public static final ResourceLocation SEEK = Quintessence.id("seek");

    private static final double SEEK_RANGE = 48;
    private static final double HURL_RANGE = 48;
    private static final double DEFAULT_PULL = 12;

    private BlackHoleForm() {}

    /// Mode follows the runes: Hurl, else Seek, else Stand.
    public enum Mode { STAND, HURL, SEEK }

    /**
     * Hurl wins when both runes are present, but check() refuses that pair with RUNE_CONFLICT, so
     * a cast only ever sees one of them.
     */
    public static Mode mode(SpellForms.Context c) {
        var r = c.spell().runeIds();
        return r.contains(HURL) ? Mode.HURL : r.contains(SEEK) ? Mode.SEEK : Mode.STAND;
    }

    /**
     * Order matters: the config switch, then the rune conflict, then the hex. A hexed caster
     * therefore cannot even recall a hole that is already out.
     */
    public static Casting.Failure check(SpellForms.Context c) {
        var p = c.caster();
        if (!QConfig.get(QConfig.HOLE_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        if (c.spell().runeIds().contains(HURL) && c.spell().runeIds().contains(SEEK))
            return Casting.Failure.RUNE_CONFLICT;
        if (Hexes.weighed(p)) return Casting.Failure.HEXED;

        // The open-hole test comes before the pocket test, so holes can still be recalled from
        // inside a pocket.
        boolean open = BlackHole.count(p.getUUID()) > 0;
        // A hole already out is always recallable.
        if (open) return Casting.Failure.NONE;
        if (Pockets.isPocket(c.level())) return Casting.Failure.NO_PLACE;
        return switch (mode(c)) {
            case STAND -> BlackHole.canOpenAt(c.level(), standPoint(p, range(c)))
                    ? Casting.Failure.NONE : Casting.Failure.NO_PLACE;
            // Hurl has no spot to test up front; the throw is sent from the eyes whatever lies
            // ahead.
            case HURL -> Casting.Failure.NONE;
            // The target is looked up again in cast(), so it can differ from the one found here.
            case SEEK -> target(p) != null ? Casting.Failure.NONE : Casting.Failure.NO_PLACE;
        };
    }

    /**
     * A positive authored range is used as is; otherwise half of SEEK_RANGE, i.e. 24 blocks.
     */
    private static double range(SpellForms.Context c) {
        return c.spell().range() > 0 ? c.spell().range() : SEEK_RANGE / 2;
    }

    /// Authored black hole radius; falls back to the built in default.
    public static double pull(SpellForms.Context c) {
        // A zero or negative authored radius falls back to DEFAULT_PULL, 12.
        return c.spell().radius() > 0 ? c.spell().radius() : DEFAULT_PULL;
    }

    public static void cast(SpellForms.Context c) {
        var p = c.caster();

        // A hole already out: the cast closes them all and refunds its mana cost.
        if (BlackHole.count(p.getUUID()) > 0) {
            // The whole manaCost is added back on top of the current pool, whatever the recast
            // mode.
            BlackHole.closeAll(p.getUUID(), p.getServer(), false);
            var pool = QAttachments.mana(p);
            pool.set(pool.mana() + c.spell().manaCost());
            return;
        }

        double pull = pull(c);
        switch (mode(c)) {
            case STAND -> BlackHole.open(p, c.level(), standPoint(p, range(c)), pull);
            // The hurl starts at the eyes and flies at most HURL_RANGE, 48 blocks.
            case HURL -> BlackHole.hurl(p, c.level(), p.getEyePosition(), p.getLookAngle(), HURL_RANGE, pull);
            case SEEK -> {
                var t = target(p);
                // If the target is gone by now, nothing opens and nothing is refunded. The centre
                // is set 0.8 above the target's feet.
                if (t != null) BlackHole.open(p, c.level(), t.position().add(0, 0.8, 0), pull);
            }
        }
    }

    /// Point along the look ray: 1.5 blocks short of the first solid block hit
    /// within `range`, or 3 blocks ahead of the eyes when nothing is hit.
    public static Vec3 standPoint(ServerPlayer p, double range) {
        var eye = p.getEyePosition();
        var look = p.getLookAngle();
        // Example: a wall hit 10 blocks out gives a point 8.5 blocks out. On a miss the point is 3
        // blocks ahead even when `range` is shorter than 3.
        var end = eye.add(look.scale(range));
        // COLLIDER with Fluid.NONE: only solid collision shapes stop the ray; water and lava are
        // passed through.
        var wall = p.level().clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (wall.getType() == HitResult.Type.MISS) return eye.add(look.scale(3));
        return wall.getLocation().subtract(look.scale(1.5));
    }

    /// The living thing the caster is looking at within [#SEEK_RANGE], skipping
    /// the caster, creative or spectating players and the caster's allies.
    public static LivingEntity target(ServerPlayer p) {
        var eye = p.getEyePosition();
        var end = eye.add(p.getLookAngle().scale(SEEK_RANGE));
        // The search box spans the whole ray, grown by 1, so entities just beside the line are
        // still tested.
        var hit = ProjectileUtil.getEntityHitResult(p.level(), p, eye, end,
                new AABB(eye, end).inflate(1), e -> e instanceof LivingEntity le && le.isAlive() && le != p
                        && !(e instanceof ServerPlayer sp && (sp.isCreative() || sp.isSpectator()))
                        && !Allies.friend(p, e));
        return hit != null && hit.getEntity() instanceof LivingEntity le ? le : null;
    }
}
