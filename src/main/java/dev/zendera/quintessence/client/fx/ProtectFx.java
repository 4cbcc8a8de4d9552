/*
 * Each client tick, tracks the absorption, health and Arcane Shield state of every nearby living
 * entity, compares them with the previous tick, and spawns glow particles for what changed. onTick
 * checks the config and filters entities, then calls track for each one. track updates the
 * per-entity record in SEEN on every call, even when nothing is drawn. This keeps the comparisons
 * exact when an entity comes back into view. ProtectModel turns the numbers into events and sizes,
 * and every drawing step runs between FxBudget.begin and FxBudget.end.
 */
package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.registry.QEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Light around warded entities. Watches the game's own absorption and health numbers to tell
 * when the arcane shield is raised, struck or broken, draws a dome while it holds, motes when
 * the entity heals, and small sparks for the mod's active beneficial effects.
 */
public final class ProtectFx {

    private ProtectFx() {
    }

    /**
     * Range in blocks, compared squared against the distance to the player.
     */
    private static final double RANGE = 40.0;
    private static final int GOLD = 0xF2C14E;

    /**
     * Values from the previous tick for one entity, compared against current values to spot
     * change.
     */
    private static final class Seen {
        float absorption;
        float health;
        boolean shield;
        /**
         * Starts far in the past so the first heal passes the 12-tick gap check.
         */
        long lastHeal = -100;
    }

    /**
     * Keyed by entity id and pruned of unloaded ids every 200 game ticks.
     */
    private static final Map<Integer, Seen> SEEN = new HashMap<>();

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Ticks are skipped while paused, so no change is recorded during a pause.
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        if (!GlowFx.on() || !QClientConfig.get(QClientConfig.PROTECT_FX)) return;
        double scale = QClientConfig.get(QClientConfig.EFFECT_QUALITY).scale;
        // Low effect quality (scale under 0.5) or zero particle density turns the effects off.
        if (scale < 0.5 || QClientConfig.particleDensity() <= 0.0) return;
        long now = mc.level.getGameTime();

        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity e) || entity instanceof ArmorStand
                    || e.isSpectator()) continue;
            // entities beyond range or invisible are still tracked but not drawn
            boolean hidden = e.isInvisible() || e.distanceToSqr(mc.player) > RANGE * RANGE;
            // your own ward is still tracked in first person but not drawn, so it stays out of view
            if (hidden || (e == mc.player && mc.options.getCameraType().isFirstPerson())) {
                track(e, now, scale, false);
            } else track(e, now, scale, true);
        }
        // This prune runs only on game ticks that are multiples of 200.
        if (now % 200 == 0) SEEN.keySet().removeIf(id -> mc.level.getEntity(id) == null);
    }

    private static void track(LivingEntity e, long now, double scale, boolean draw) {
        // A new record is seeded from current values, so the first call reports no change.
        Seen s = SEEN.computeIfAbsent(e.getId(), id -> {
            Seen fresh = new Seen();
            // seed from present truth: a mob warded before we met it is not "newly" struck
            fresh.absorption = e.getAbsorptionAmount();
            fresh.health = e.getHealth();
            fresh.shield = e.hasEffect(QEffects.ARCANE_SHIELD);
            return fresh;
        });
        boolean has = e.hasEffect(QEffects.ARCANE_SHIELD);
        float abs = e.getAbsorptionAmount();
        ProtectModel.Shield change = ProtectModel.shield(s.absorption, s.shield, abs, has);
        // Counts as a heal only if health rose by at least HEAL_STEP and at least 12 ticks passed
        // since the last heal effect.
        boolean healed = ProtectModel.healed(s.health, e.getHealth()) && now - s.lastHeal >= 12;
        // Taken before health is overwritten below. It is the heal size that sets the mote count.
        float gained = e.getHealth() - s.health;
        s.absorption = abs;
        s.shield = has;
        s.health = e.getHealth();
        if (healed) s.lastHeal = now;
        // Tracking is already done at this point, so an undrawn entity still has up-to-date
        // records.
        boolean anything = has || healed || change != ProtectModel.Shield.NONE
                || !buffs(e).isEmpty();
        if (!anything || !draw) return;

        // Density is the configured particle density times the factor FxBudget.begin returns for
        // this entity. The finally block always makes the matching end call.
        double density = QClientConfig.particleDensity()
                * FxBudget.begin(e.getId(), e.getX(), e.getY(), e.getZ());
        try {
            ClientLevel level = Minecraft.getInstance().level;
            RandomSource r = level.random;
            double amount = scale * density;
            // For a 0.6 by 1.8 entity: max(0.54, 1.116) + 0.15 gives a radius of about 1.27.
            float radius = ProtectModel.domeRadius(e.getBbWidth(), e.getBbHeight());
            double cy = e.getY() + e.getBbHeight() * 0.5;

            // the dome: a sphere of drifting motes while the ward holds
            if (has && abs > 0f) {
                float str = ProtectModel.strength(abs, e.getMaxAbsorption());
                double rate = ProtectModel.domeRate(str, e.getBbHeight(), amount);
                // The fractional rate and a random number go to CastChoreoModel.count to get this
                // tick's mote count.
                int n = rate > 0 ? CastChoreoModel.count(rate, r.nextDouble()) : 0;
                for (int i = 0; i < n; i++) {
                    double[] d = onSphere(r);
                    // The vertical spread is stretched by 1.1, so the dome is a little taller than
                    // wide.
                    GlowFx.drift(level, "spark", e.getX() + d[0] * radius, cy + d[1] * radius * 1.1,
                            e.getZ() + d[2] * radius, 0, 0.004, 0, GOLD, 0.07f, 0.03f, 10, 0.35f + 0.55f * str);
                }
                // a foot ring every 10 ticks
                if (now % 10 == 0) {
                    GlowFx.groundRing(level, e.getX(), e.getY() + 0.03, e.getZ(),
                            radius * 0.8f, radius, GOLD, 8, 0.4f * str, 0.03f);
                }
            }

            switch (change) {
                case HIT -> {
                    double[] d = onSphere(r);
                    // The absolute y value keeps the hit bloom on the upper half of the dome.
                    GlowFx.bloom(level, e.getX() + d[0] * radius, cy + Math.abs(d[1]) * radius,
                            e.getZ() + d[2] * radius, GOLD, 0.15f, 0.9f, 6, 0.8f);
                }
                case BROKEN -> {
                    int shards = ProtectModel.shards(radius, amount);
                    for (int i = 0; i < shards; i++) {
                        double[] d = onSphere(r);
                        // The shards fly outward along their sphere direction, with a slight
                        // downward pull.
                        GlowFx.drift(level, "spark", e.getX() + d[0] * radius, cy + d[1] * radius,
                                e.getZ() + d[2] * radius, d[0] * 0.12, d[1] * 0.12 - 0.01, d[2] * 0.12,
                                0xFFF0B0, 0.12f, 0.02f, 14, 0.95f);
                    }
                    GlowFx.groundRing(level, e.getX(), e.getY() + 0.05, e.getZ(),
                            radius * 0.6f, radius * 2.1f, GOLD, 10, 0.8f, 0f);
                }
                case RAISED -> GlowFx.groundRing(level, e.getX(), e.getY() + 0.05, e.getZ(),
                        radius * 0.3f, radius * 1.2f, GOLD, 9, 0.8f, 0.05f);
                default -> {
                }
            }

            // motes drift up around a healed creature
            if (healed) {
                int lights = ProtectModel.healLights(gained, amount);
                for (int i = 0; i < lights; i++) {
                    double a = r.nextDouble() * Math.PI * 2;
                    double rr = e.getBbWidth() * (0.3 + r.nextDouble() * 0.5);
                    GlowFx.drift(level, "mote", e.getX() + Math.cos(a) * rr,
                            e.getY() + r.nextDouble() * 0.4, e.getZ() + Math.sin(a) * rr,
                            0, 0.04 + r.nextDouble() * 0.03, 0, 0x7CFF9A, 0.12f, 0.03f, 18, 0.9f);
                }
                GlowFx.groundRing(level, e.getX(), e.getY() + 0.04, e.getZ(), 0.2f, radius * 1.3f,
                        0x7CFF9A, 12, 0.6f, 0f);
            }

            // buff motes: one quiet mote every 8 ticks cycles the active beneficial effects,
            // tinted by each effect's own color
            List<Integer> list = buffs(e);
            // Adding the entity id spreads the 8-tick cadence, so different entities fire on
            // different ticks.
            if (!list.isEmpty() && (now + e.getId()) % 8 == 0) {
                // Each firing moves to the next colour in the list. With two buffs, the colours
                // alternate every 8 ticks.
                int k = (int) (((now + e.getId()) / 8) % list.size());
                double a = (now + e.getId()) * 0.12;
                // (now / 4) % 8 steps the mote through eight heights over 32 ticks.
                GlowFx.drift(level, "spark", e.getX() + Math.cos(a) * radius,
                        e.getY() + 0.2 + ((now / 4) % 8) * e.getBbHeight() / 9f, e.getZ() + Math.sin(a) * radius,
                        0, 0.01, 0, list.get(k) & 0xFFFFFF, 0.09f, 0.03f, 14, 0.6f);
            }
        } finally {
            FxBudget.end();
        }
    }

    /**
     * Returns up to three colours of active beneficial effects from the quintessence namespace,
     * leaving out Arcane Shield.
     */
    private static List<Integer> buffs(LivingEntity e) {
        if (e.getActiveEffects().isEmpty()) return List.of();
        List<Integer> out = null;
        for (MobEffectInstance m : e.getActiveEffects()) {
            Holder<MobEffect> h = m.getEffect();
            if (h.value().getCategory() != MobEffectCategory.BENEFICIAL) continue;
            if (!h.getKey().location().getNamespace().equals("quintessence")) continue;
            if (h.is(QEffects.ARCANE_SHIELD)) continue;
            if (out == null) out = new ArrayList<>();
            if (out.size() < 3) out.add(h.value().getColor());
        }
        return out == null ? List.of() : out;
    }

    /**
     * A uniform y and angle give points spread evenly over the unit sphere.
     */
    private static double[] onSphere(RandomSource r) {
        double y = r.nextDouble() * 2.0 - 1.0;
        double a = r.nextDouble() * Math.PI * 2;
        double s = Math.sqrt(1.0 - y * y);
        return new double[]{Math.cos(a) * s, y, Math.sin(a) * s};
    }
}
