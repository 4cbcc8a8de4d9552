package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.spells.CastPose;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * The cast made visible around the caster: motes streaming to the hand while the
 * charge fills, a ground ring that widens with the charge, orbiting sparks while
 * channelling, a bloom when a new pose starts, and a camera kick for the local player.
 *
 * <p>The pose rides the {@link QAttachments#CAST_POSE} attachment. Players beyond
 * {@value #RANGE} blocks are skipped, and each caster's scene runs inside an
 * {@link FxBudget} quota.
 *
 * <p>The kick is skipped when the kick setting is zero or reduce-flashes is on.
 */
public final class CastChoreography {
    /**
     * Compared squared: 48² = 2304.
     */
    private static final double RANGE = 48.0;

    /** Seen pose start per caster; one-shot events (bloom, kick) fire on its
     *  change only; the continuous scene reads the live attachment each tick. */
    private static final Map<Integer, Long> SEEN = new HashMap<>();
    /** Wall-clock ms when the local player's latest kick started; -1 when idle. */
    private static long kickStart = -1;

    private CastChoreography() {
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        if (!GlowFx.on() || !QClientConfig.get(QClientConfig.CAST_CHOREO)) return;
        // Low effect quality or zero particle density skips the scene.
        double scale = QClientConfig.get(QClientConfig.EFFECT_QUALITY).scale;
        if (scale < 0.5 || QClientConfig.particleDensity() <= 0.0) return;

        // Pose timing uses game ticks. The kick below uses wall-clock ms so it plays out across
        // frames.
        long now = mc.level.getGameTime();
        for (AbstractClientPlayer p : mc.level.players()) {
            if (!p.hasData(QAttachments.CAST_POSE)) continue;
            if (p.distanceToSqr(mc.player) > RANGE * RANGE) continue;
            CastPose pose = p.getData(QAttachments.CAST_POSE);
            if (!pose.active(now)) continue;
            // An absent entry gives null, which never equals the start. The first sighting of a
            // caster therefore counts as fresh.
            boolean fresh = !Long.valueOf(pose.start()).equals(SEEN.get(p.getId()));
            // Recorded before drawing, so the bloom fires once per pose start.
            SEEN.put(p.getId(), pose.start());

            // The budget factor from FxBudget.begin scales density. end() sits in finally so the
            // quota always closes, even if draw throws.
            double density = QClientConfig.particleDensity()
                    * FxBudget.begin(p.getId(), p.getX(), p.getY(), p.getZ());
            try {
                draw(mc, p, pose, now, fresh, scale * density);
            } finally {
                FxBudget.end();
            }
        }
        if (now % 200 == 0) SEEN.keySet().removeIf(id -> mc.level.getEntity(id) == null);
    }

    private static void draw(Minecraft mc, AbstractClientPlayer p, CastPose pose,
                             long now, boolean fresh, double amount) {
        ClientLevel level = mc.level;
        // Drops the top byte, keeping 0xRRGGBB.
        int rgb = pose.color() & 0xFFFFFF;
        // Phase is sampled half a tick past the current tick.
        float time = now + 0.5f;
        Vec3 hand = handOf(p);

        switch (pose.pose()) {
            case CHARGE -> {
                float phase = pose.phase(time);
                int n = CastChoreoModel.count(CastChoreoModel.moteRate(phase, amount), level.random.nextDouble());
                for (int i = 0; i < n; i++) {
                    // Motes spawn on a shell around the hand and are drawn into it.
                    double a = level.random.nextDouble() * Math.PI * 2;
                    // Elevation spans -0.4π to 0.6π, so the shell leans above the hand.
                    double b = (level.random.nextDouble() - 0.4) * Math.PI;
                    // The shell radius runs from 0.9 to 1.7 blocks.
                    double r = 0.9 + level.random.nextDouble() * 0.8;
                    double x = hand.x + Math.cos(a) * Math.cos(b) * r;
                    double y = hand.y + Math.sin(b) * r;
                    double z = hand.z + Math.sin(a) * Math.cos(b) * r;
                    GlowFx.gather(level, x, y, z, hand.x, hand.y, hand.z,
                            0.012f + 0.020f * phase, rgb, 0.11f, 14, 0.9f);
                }
                // The seal: a ring under the caster that widens as the charge completes.
                if (now % 4 == 0) {
                    GlowFx.groundRing(level, p.getX(), p.getY() + 0.03, p.getZ(),
                            CastChoreoModel.sealRadius(phase, 1.1f) * 0.9f,
                            CastChoreoModel.sealRadius(phase, 1.1f),
                            rgb, 6, 0.55f, 0.06f);
                }
            }
            case CHANNEL -> {
                // The hum: two sparks orbiting the hand.
                if (now % 3 == 0) {
                    float a = time * 0.5f;
                    float r = CastChoreoModel.humRadius(time);
                    Vec3 side = Vec3.directionFromRotation(0, p.getYRot() + 90f);
                    Vec3 up = new Vec3(0, 1, 0);
                    for (int k = 0; k < 2; k++) {
                        double s = a + k * Math.PI;
                        Vec3 at = hand.add(side.scale(Math.cos(s) * r)).add(up.scale(Math.sin(s) * r));
                        GlowFx.drift(level, "spark", at.x, at.y, at.z, 0, 0.004, 0, rgb, 0.09f, 0.03f, 8, 0.9f);
                    }
                }
            }
            default -> {
                // One bloom when the pose first appears.
                if (fresh) {
                    GlowFx.bloom(level, hand.x, hand.y, hand.z, rgb, 0.10f, 0.9f, 7, 0.95f);
                    // Only the local player's fresh pose starts a kick.
                    if (p == mc.player) kickStart = System.currentTimeMillis();
                }
            }
        }
    }

    private static Vec3 handOf(AbstractClientPlayer p) {
        // The hand sits at 0.68 of body height, 0.55 forward and 0.32 sideways, with the sign
        // flipping on the main arm.
        float side = p.getMainArm() == HumanoidArm.RIGHT ? -1f : 1f;
        Vec3 fwd = Vec3.directionFromRotation(0, p.getYRot());
        Vec3 right = Vec3.directionFromRotation(0, p.getYRot() + 90f);
        return p.position().add(0, p.getBbHeight() * 0.68, 0)
                .add(fwd.scale(0.55)).add(right.scale(-side * 0.32));
    }

    /** The camera kick: a quick FOV dip, decaying smoothly. */
    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        if (kickStart < 0) return;
        int tenths = QClientConfig.get(QClientConfig.CAST_KICK);
        long elapsed = System.currentTimeMillis() - kickStart;
        // kickStart clears only once the window has passed. Turning the kick off mid-window only
        // suppresses it.
        if (elapsed >= CastChoreoModel.KICK_MS || tenths <= 0
                || QClientConfig.get(QClientConfig.REDUCE_FLASHES)) {
            if (elapsed >= CastChoreoModel.KICK_MS) kickStart = -1;
            return;
        }
        // The setting is in tenths of a degree: 15 gives a 1.5° peak.
        event.setFOV(event.getFOV() - CastChoreoModel.kick(elapsed, tenths / 10.0f));
    }
}
