/*
 * Keeps client-side state for ongoing ultimate casts and turns it into particles on each client
 * tick. Three network handlers feed it: onSync, onMarks and onBeams. CASTS and BEAMS are keyed by
 * caster, while marks is one shared list that is emptied once no cast remains. During the ascent
 * phase a ring of dust climbs with the caster. In later phases dust circles at each sky circle
 * placed by UltimateMath.layout, END_ROD particle lines join circles to their targets, and a
 * sparkle appears over each marked entity every fifth tick.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.magic.ultimate.Judgement;
import dev.zendera.quintessence.magic.ultimate.UltimateMath;
import dev.zendera.quintessence.network.UltimatePayloads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The ultimate, drawn client-side from what the server syncs: the caster's column of light
 * while ascending, the circles packed in the sky once revealed, a mark over every target and
 * the beams the circles fire during the barrage.
 */
public final class UltimateFx {
    /** By caster; a phase of -1 ends a cast. */
    private static final Map<UUID, UltimatePayloads.Sync> CASTS = new HashMap<>();
    /**
     * Holds the latest beam list per caster, replaced whole by each Beams payload and dropped
     * together with the cast.
     */
    private static final Map<UUID, List<UltimatePayloads.Beams.Beam>> BEAMS = new HashMap<>();
    /**
     * Replaced whole by each Marks payload rather than merged, so it always holds just the newest
     * set.
     */
    private static List<UltimatePayloads.Marks.Mark> marks = List.of();
    /** The sky layout by circle count: it depends on nothing else. */
    private static final Map<Integer, List<UltimateMath.Place>> LAYOUTS = new HashMap<>();

    /**
     * Only static members; the class is never instantiated.
     */
    private UltimateFx() {}

    /**
     * A negative phase ends that caster's cast and its beams. Any other phase replaces the stored
     * sync, so only the newest one per caster is kept.
     */
    public static void onSync(UltimatePayloads.Sync sync) {
        if (sync.phase() < 0) {
            CASTS.remove(sync.caster());
            BEAMS.remove(sync.caster());
        } else {
            CASTS.put(sync.caster(), sync);
        }
        // Marks are shared by all casts, so they are cleared only when the last cast has ended.
        if (CASTS.isEmpty()) marks = List.of();
    }

    public static void onMarks(UltimatePayloads.Marks payload) {
        // List.copyOf makes an immutable copy, so later changes to the payload's list cannot reach
        // the tick loop.
        marks = List.copyOf(payload.marks());
    }

    public static void onBeams(UltimatePayloads.Beams payload) {
        // Beams for a caster are kept even if that caster has no entry in CASTS yet. They are only
        // drawn while a cast for that caster exists.
        BEAMS.put(payload.caster(), List.copyOf(payload.beams()));
    }

    /** Where circle {@code i} of a cast hangs, turned to the caster's facing. */
    static Vec3 circle(UltimatePayloads.Sync s, UltimateMath.Place p) {
        // The layout offset is turned by the caster's yaw, so the circle pattern faces the same
        // way the caster does.
        double yaw = Math.toRadians(s.yaw());
        double cos = Math.cos(yaw), sin = Math.sin(yaw);
        // This is a standard rotation in the XZ plane. At yaw 90 (cos 0, sin 1), a place at (1, 0,
        // 0) lands 1 block along +Z from the caster, at height baseY + top + p.y.
        return new Vec3(s.x() + p.x() * cos - p.z() * sin, s.baseY() + s.top() + p.y(), s.z() + p.x() * sin + p.z() * cos);
    }

    /**
     * Runs after each client tick and spawns only particles. It never sends anything back to the
     * server.
     */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        // The client singleton is used so that the level and its entity lookups can be reached.
        Minecraft mc = Minecraft.getInstance();
        // Leaving the world drops every cast.
        if (mc.level == null) {
            CASTS.clear();
            BEAMS.clear();
            marks = List.of();
            return;
        }
        // All rings and beams share this tick value, so circles of different casts turn in step.
        long now = mc.level.getGameTime();
        for (UltimatePayloads.Sync s : CASTS.values()) {
            DustParticleOptions dust = WorldFx.dust(s.color(), 1.6f);
            if (s.phase() == Judgement.Phase.ASCENT.ordinal()) {
                // Ascent progress is the elapsed ticks divided by the ascent length. For example,
                // 20 ticks into a 40-tick ascent gives 0.5. Math.max(1, …) avoids dividing by
                // zero, and t is not clamped here.
                double t = (now - s.start()) / (double) Math.max(1, s.ascentTicks());
                double y = s.baseY() + UltimateMath.height(t, s.top());
                for (int i = 0; i < 6; i++) {
                    // Six points sit 60 degrees apart and the ring turns 0.3 radians per tick. Its
                    // radius comes from the whole-block height climbed so far.
                    double a = now * 0.3 + i * Math.PI / 3, r = UltimateMath.ringRadius((int) (y - s.baseY()));
                    mc.level.addParticle(dust, s.x() + Math.cos(a) * r, y, s.z() + Math.sin(a) * r, 0, 0, 0);
                }
                // Skips the circles and beams, which only belong to the phases after the ascent.
                continue;
            }
            // Each circle count is laid out once and then reused from the cache on every later
            // tick.
            List<UltimateMath.Place> places = LAYOUTS.computeIfAbsent(s.circles(), UltimateMath::layout);
            for (UltimateMath.Place p : places) {
                Vec3 c = circle(s, p);
                // Every circle uses the same angle, so all orbiting dust points line up around
                // their centres.
                double a = now * 0.2;
                mc.level.addParticle(dust, c.x + Math.cos(a) * p.size(), c.y, c.z + Math.sin(a) * p.size(), 0, 0, 0);
            }
            for (UltimatePayloads.Beams.Beam b : BEAMS.getOrDefault(s.caster(), List.of())) {
                Entity target = mc.level.getEntity(b.target());
                // Skips a beam if its target entity is not loaded on this client or if its circle
                // index lies outside the layout.
                if (target == null || b.circle() < 0 || b.circle() >= places.size()) continue;
                Vec3 from = circle(s, places.get(b.circle()));
                Vec3 to = target.position().add(0, target.getBbHeight() / 2, 0);
                // Places nine particles from the circle to the target's mid-height, at eighths of
                // the way: 0, 0.125, and so on up to 1.
                for (int i = 0; i <= 8; i++) {
                    Vec3 at = from.lerp(to, i / 8.0);
                    mc.level.addParticle(ParticleTypes.END_ROD, at.x, at.y, at.z, 0, 0, 0);
                }
            }
        }
        for (UltimatePayloads.Marks.Mark m : marks) {
            Entity e = mc.level.getEntity(m.entity());
            // A mark shows only when game time is a multiple of 5, so each marked entity sparkles
            // four times a second.
            if (e != null && now % 5 == 0) {
                mc.level.addParticle(ParticleTypes.ENCHANTED_HIT, e.getX(), e.getY() + e.getBbHeight() + 0.6, e.getZ(), 0, 0, 0);
            }
        }
    }
}
