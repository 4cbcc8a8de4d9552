package dev.zendera.quintessence.client.gate;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Pair;

import dev.zendera.quintessence.magic.gate.Panorama;
import dev.zendera.quintessence.network.GhostsPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Entity impostors seen through gates. Each entity behind the remote half arrives ({@link GhostsPayload}) as simple
 * data: id, type, UUID, name, position, facing, size, synced data and gear. The entity is created locally (a remote
 * player with the player's profile, or the real mob), dressed from that data, and rendered once per eight-direction
 * view bucket and state signature. The viewer then draws that snapshot as a camera-facing card.
 */
final class ViewGhosts {

    /**
     * One entity impostor drawn through a gate view. The card has world position and size, local right/up axes, and a
     * baked ARGB texture.
     */
    record Billboard(double cx, double cy, double cz, double nx, double ny, double nz, double rx, double ry,
                     double rz, double ux, double uy, double uz, double size, int[] argb, double distance) { }

    /**
     * Per-entity state: tx/ty/tz hold the newest server position and x/y/z ease toward it each
     * frame. dataHash is the last signature that was dressed onto the entity.
     */
    private static final class Ghost {
        LivingEntity entity;        // local mirror, reused across refreshes
        GhostsPayload.Ghost data;   // latest state
        double x, y, z;             // smoothed position, eased toward the target on the client
        double tx, ty, tz;
        long lastMs;
        int dataHash;
    }

    /**
     * Keyed by gate view, then by entity id. Each payload replaces a gate's inner map whole, so an
     * entity absent from the latest payload drops out.
     */
    private static final Map<GateView.Key, Map<Integer, Ghost>> STORE = new HashMap<>();

    private ViewGhosts() { }

    static void clear() {
        STORE.clear();
    }

    static void receive(GhostsPayload p) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        GateView.Key key = GateView.Key.of(p.x(), p.y(), p.z(), p.facing());
        Map<Integer, Ghost> old = STORE.computeIfAbsent(key, k -> new HashMap<>());
        Map<Integer, Ghost> next = new HashMap<>();
        for (GhostsPayload.Ghost d : p.ghosts()) {
            Ghost g = old.get(d.entityId());
            // A ghost whose entity failed to create is also rebuilt here, so creation is retried
            // on every payload.
            if (g != null && (g.entity == null || g.entity.level() != mc.level)) g = null;  // stale after a level change
            if (g == null) {
                g = new Ghost();
                g.entity = create(mc, d);
                g.x = d.px();
                g.y = d.py();
                g.z = d.pz();
                // A new ghost starts at its target, so it appears in place instead of sliding in.
                g.lastMs = System.currentTimeMillis();
            }
            g.data = d;
            g.tx = d.px();
            g.ty = d.py();
            g.tz = d.pz();
            if (g.entity != null) {
                // Position is left out of the signature, so movement alone never re-dresses the
                // entity. Synced data, gear count and each stack's item and components are folded
                // in.
                int h = Objects.hash(d.data().hashCode(), d.gear().size());
                for (var s : d.gear()) h = h * 31 + ItemStack.hashItemAndComponents(s.getSecond());
                if (h != g.dataHash) {
                    g.dataHash = h;
                    dress(g.entity, d);
                }
            }
            next.put(d.entityId(), g);
        }
        // An empty payload removes the gate entirely, so billboards() returns an empty list for
        // it.
        if (next.isEmpty()) STORE.remove(key); else STORE.put(key, next);
    }

    private static LivingEntity create(Minecraft mc, GhostsPayload.Ghost d) {
        try {
            var type = BuiltInRegistries.ENTITY_TYPE.byId(d.typeId());
            Entity e;
            if (type == EntityType.PLAYER) {
                // A tab-list profile is used when known. Otherwise a bare profile is built from
                // the UUID and name, falling back to "Steve" for an empty name.
                PlayerInfo info = mc.getConnection() == null ? null : mc.getConnection().getPlayerInfo(d.uuid());
                e = new RemotePlayer(mc.level, info != null ? info.getProfile()
                        : new GameProfile(d.uuid(), d.name().isEmpty() ? "Steve" : d.name()));
            } else {
                e = type.create(mc.level);
            }
            // Non-living types yield null. The ghost is still stored, but it is never dressed or
            // drawn.
            return e instanceof LivingEntity living ? living : null;
        } catch (RuntimeException | LinkageError t) {
            return null;   // an entity that throws on creation is not drawn
        }
    }

    private static void dress(LivingEntity e, GhostsPayload.Ghost d) {
        try {
            if (!d.data().isEmpty()) e.getEntityData().assignValues(d.data());
            // Every slot is cleared first, so gear gone since the last payload does not linger.
            for (EquipmentSlot s : EquipmentSlot.values()) e.setItemSlot(s, ItemStack.EMPTY);
            for (var s : d.gear()) e.setItemSlot(s.getFirst(), s.getSecond());
        } catch (RuntimeException ignored) {
            // mismatched synced data is ignored
        }
    }

    /**
     * The ghosts of this gate as camera-facing cards for the given eye position. Positions keep easing every frame;
     * the snapshot is reused from the impostor cache while the direction bucket and signature hold. Far to near, so
     * translucent cards blend correctly.
     */
    static List<Billboard> billboards(GateView.Key key, double ex, double ey, double ez, Panorama window) {
        Map<Integer, Ghost> map = STORE.get(key);
        if (map == null || map.isEmpty()) return List.of();
        long now = System.currentTimeMillis();
        List<Billboard> out = new ArrayList<>();
        double plx = window.upX, ply = window.upY, plz = window.upZ;
        for (Ghost g : map.values()) {
            if (g.entity == null) continue;
            // Example: 125 ms since the last frame moves the ghost halfway to its target. The cap
            // at 1 makes a long gap snap straight there.
            double dt = Math.min(1.0, (now - g.lastMs) / 250.0);   // eases over about a quarter second
            g.lastMs = now;
            g.x += (g.tx - g.x) * dt;
            g.y += (g.ty - g.y) * dt;
            g.z += (g.tz - g.z) * dt;
            double h = g.data.height();
            double w = g.data.width();
            // Example: height 1.8 and width 0.6 give max(2.34, 1.02) = 2.34. Tiny mobs never drop
            // below 0.5.
            double size = Math.max(0.5, Math.max(h * 1.3, w * 1.7));
            double cx = g.x, cy = g.y + h / 2, cz = g.z;
            // Horizontal offset to the viewer: the relative view direction selects one of eight snapshots.
            double tx = ex - cx, ty = ey - cy, tz = ez - cz;
            double d = tx * plx + ty * ply + tz * plz;
            double hx = tx - plx * d, hy = ty - ply * d, hz = tz - plz * d;
            double hl = Math.sqrt(hx * hx + hy * hy + hz * hz);
            // A viewer directly above or below has no horizontal direction, so the card is
            // skipped.
            if (hl < 1e-4) continue;
            hx /= hl;
            hy /= hl;
            hz /= hl;
            // Facing direction, projected onto the plane perpendicular to up.
            double fx = g.data.fx(), fy = g.data.fy(), fz = g.data.fz();
            double fd = fx * plx + fy * ply + fz * plz;
            fx -= plx * fd;
            fy -= ply * fd;
            fz -= plz * fd;
            double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
            // Facing straight along the up axis leaves no horizontal facing, so the card is
            // skipped.
            if (fl < 1e-4) continue;
            fx /= fl;
            fy /= fl;
            fz /= fl;
            // Signed angle from facing to viewer around the up axis.
            double cross = (fy * hz - fz * hy) * plx + (fz * hx - fx * hz) * ply + (fx * hy - fy * hx) * plz;
            double angle = Math.atan2(cross, fx * hx + fy * hy + fz * hz);
            // The angle rounds to the nearest 45° sector. Example: -π/4 gives -1, which floorMod
            // maps to 7. Both π and -π land on 4.
            int bucket = Math.floorMod((int) Math.round(angle / (Math.PI / 4)), 8);
            // The signature captures size and state changes; position and turning are free.
            String skey = g.data.typeId() + ":" + g.dataHash + ":" + bucket + ":" + Math.round(h * 20.0)
                    + (g.entity instanceof RemotePlayer ? ":" + g.data.uuid() : "");
            var spr = Impostors.get(skey, g.entity, bucket, size);
            if (spr == null) continue;
            // Right = up x toward.
            double rx = ply * hz - plz * hy, ry = plz * hx - plx * hz, rz = plx * hy - ply * hx;
            out.add(new Billboard(cx, cy, cz, hx, hy, hz, rx, ry, rz, plx, ply, plz,
                    spr.blocks(), spr.argb(),
                    Math.sqrt((ex - cx) * (ex - cx) + (ey - cy) * (ey - cy) + (ez - cz) * (ez - cz))));
        }
        out.sort((a, b) -> Double.compare(b.distance(), a.distance()));   // far to near, for the blend
        return out;
    }
}
