package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Ossuary spell: a ring around a point that keeps held entities on the side
 * of the line they were on, pushing them back and, if needed, teleporting them.
 *
 * <p>Zones live and tick on the server, one per owner.
 */
public final class Ossuary {
    /**
     * One ring per owner. The until field is an absolute game time, and inside is keyed by entity
     * UUID.
     */
    private static final class Zone {
        final UUID owner;
        final ResourceKey<Level> dimension;
        final Vec3 center;
        final double radius;
        final long until;
        /** Which side of the ring each held entity was last on. */
        final Map<UUID, Boolean> inside = new HashMap<>();

        Zone(UUID owner, ResourceKey<Level> dimension, Vec3 center, double radius, long until) {
            this.owner = owner;
            this.dimension = dimension;
            this.center = center;
            this.radius = radius;
            this.until = until;
        }
    }

    private static final List<Zone> ZONES = new ArrayList<>();
    /** Distance from the ring line at which held entities are kept. */
    private static final double BAND = 0.9;

    private Ossuary() {
    }

    public static Casting.Failure check(SpellForms.Context c) {
        if (!QConfig.get(QConfig.NECRO_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // A spell radius of zero or less falls back to the configured radius.
        double radius = c.spell().radius() > 0 ? c.spell().radius() : QConfig.get(QConfig.OSSUARY_RADIUS);
        // Seconds times 20 ticks times the rune duration factor. For example, 8 s at factor 1.5
        // gives 240 ticks.
        long ticks = Math.round(QConfig.get(QConfig.OSSUARY_SECONDS) * 20L * c.spell().runes().duration());
        raise(p, p.position(), radius, ticks);
        Fx.play(c.level(), FxKind.RING, p.position().add(0, 0.05, 0), c.spell().color(),
                (float) radius * 0.8f, c.spell().style());
    }

    /**
     * Put an Ossuary over a point. Same rules as the cast; the owner's existing
     * zone is replaced.
     */
    public static void raise(ServerPlayer owner, Vec3 center, double radius, long ticks) {
        Thralls.remember(owner);
        // Removing before adding keeps at most one zone per owner.
        ZONES.removeIf(z -> z.owner.equals(owner.getUUID()));
        // The expiry is absolute. Raised at game time 1000 for 240 ticks, the zone lapses at 1240.
        ZONES.add(new Zone(owner.getUUID(), owner.level().dimension(),
                center, radius, owner.level().getGameTime() + ticks));
    }

    /** Active Ossuary rings - one per caster at most, since a refresh replaces its own. */
    public static int zones() {
        return ZONES.size();
    }

    /**
     * Whether the ring holds this entity: living mobs, and players when PvP is on,
     * that are not the owner, a thrall or an ally.
     */
    public static boolean holds(ServerPlayer owner, LivingEntity e) {
        if (e == owner || !e.isAlive()) return false;
        if (Thralls.isThrall(e) || Allies.allied(owner, e)) return false;
        if (e instanceof Player pl)
            return !pl.isCreative() && !pl.isSpectator() && owner.server.isPvpAllowed();
        return e instanceof Mob;
    }

    public static void tick(MinecraftServer server) {
        if (ZONES.isEmpty()) return;
        Iterator<Zone> it = ZONES.iterator();
        while (it.hasNext()) {
            Zone z = it.next();
            ServerLevel level = server.getLevel(z.dimension);
            ServerPlayer owner = Thralls.player(server, z.owner);
            // Drop the zone when its dimension or owner can't be found, or when it has expired.
            // Removal goes through the iterator so the loop can continue.
            if (level == null || owner == null || level.getGameTime() >= z.until) {
                it.remove();
                continue;
            }
            // Redraw the ring every half second.
            if (level.getGameTime() % 10 == 0)
                Fx.play(level, FxKind.RING, z.center.add(0, 0.05, 0), 0xE8E0CC, (float) z.radius * 0.8f);

            // The scan box pads the radius by 3 sideways and covers 3 below to 4 above the centre.
            // Entities outside that height are never held.
            AABB scan = new AABB(z.center.x - z.radius - 3, z.center.y - 3, z.center.z - z.radius - 3,
                    z.center.x + z.radius + 3, z.center.y + 4, z.center.z + z.radius + 3);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, scan, e -> holds(owner, e))) {
                double dx = e.getX() - z.center.x, dz = e.getZ() - z.center.z;
                double d = Math.sqrt(dx * dx + dz * dz);
                // Only entities within 1.9 of the ring line are pushed. Farther ones just have
                // their side recorded.
                boolean near = Math.abs(d - z.radius) < 1.9;
                // The side an entity was on before it reached the band is the side it is kept on.
                Boolean was = z.inside.get(e.getUUID());
                if (!near) {
                    z.inside.put(e.getUUID(), d < z.radius);
                    continue;
                }
                // An entity first seen inside the band is judged by where it stands now.
                boolean side = was != null ? was : d < z.radius;
                z.inside.put(e.getUUID(), side);
                // With radius 8, an inside entity is kept at 7.1 and an outside one at 8.9.
                double wanted = side ? z.radius - BAND : z.radius + BAND;
                boolean crossed = side ? d > wanted : d < wanted;
                // At the exact centre there is no direction to push along.
                if (!crossed || d < 0.001) continue;
                // This pushes by 60% of the gap. At d 7.5 with wanted 7.1, push is -0.24, towards
                // the centre.
                double push = (wanted - d) * 0.6;
                double ux = dx / d, uz = dz / d;
                e.setDeltaMovement(e.getDeltaMovement().add(ux * push, 0, uz * push));
                // Marks the entity so the changed velocity is sent to clients.
                e.hurtMarked = true;
                // Too far past the wanted distance: put it back there directly.
                if (d - wanted > BAND || wanted - d > BAND)
                    e.teleportTo(z.center.x + ux * wanted, e.getY(), z.center.z + uz * wanted);
            }
        }
    }

    /** Drops the zone of the given owner. */
    public static void forget(UUID owner) {
        ZONES.removeIf(z -> z.owner.equals(owner));
    }
}
