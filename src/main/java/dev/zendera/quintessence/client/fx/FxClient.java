package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.compat.Mods;
import dev.zendera.quintessence.compat.lodestone.client.LodestoneFxBackend;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.FxTier;
import dev.zendera.quintessence.network.FxPayload;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/** Client-side effect dispatch. Picks the active backend per call from config and mod presence. */
public final class FxClient {

    private FxClient() {}

    private static final FxBackend VANILLA = new VanillaFxBackend();
    /**
     * Created lazily on first use. lodestoneBroken latches after any linkage failure and is never
     * cleared, so vanilla serves for the rest of the session.
     */
    private static FxBackend lodestone;
    private static boolean lodestoneBroken;

    /** The effect packet's entry point. */
    public static void play(FxPayload fx) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        double density = QClientConfig.particleDensity();
        // At zero density nothing is drawn and no budget is begun.
        if (density <= 0) return;
        // Scale by the budget factor for this effect's source and distance.
        density *= FxBudget.begin(fx.source(), fx.x(), fx.y(), fx.z());
        // finally guarantees end even if drawing throws, so FxBudget's static state never leaks
        // into later draws.
        try {
            draw(fx, mc, density);
        } finally {
            FxBudget.end();
        }
    }

    private static void draw(FxPayload fx, Minecraft mc, double density) {
        // The kinds up to BARREL return early. CAST_CIRCLE, SHOCKWAVE and PILLAR only add an
        // overlay and then fall through to the normal draw below.
        if (fx.fxKind() == FxKind.RIFT) {
            // A rift draws regardless of the effect style.
            MagicCircles.rift(fx.x(), fx.y(), fx.z(), fx.ex() - fx.x(), fx.ey() - fx.y(), fx.ez() - fx.z(), fx.rgb(), fx.scale());
            return;
        }
        if (fx.fxKind() == FxKind.SEAL) {
            // Only drawn in the glow style.
            if (glow() && QClientConfig.get(QClientConfig.SPELL_LOOKS)) {
                GlowFx.seal(mc.level, fx, density);
            }
            return;
        }
        if (fx.fxKind() == FxKind.FINALE) {
            // Only drawn in the glow style.
            if (glow() && QClientConfig.get(QClientConfig.SPELL_LOOKS)) {
                GlowFx.finale(mc.level, fx, density);
            }
            return;
        }
        if (fx.fxKind() == FxKind.HIT) {
            // Only drawn in the glow style, gated by its config.
            if (glow() && QClientConfig.get(QClientConfig.HIT_FX)) {
                HitFx.play(mc.level, fx, density);
            }
            return;
        }
        if (fx.fxKind() == FxKind.FIELD) {
            // One frame of a running field effect.
            if (glow() && QClientConfig.get(QClientConfig.FIELD_FX)) {
                FieldFx.play(mc.level, fx, density);
            }
            return;
        }
        if (fx.fxKind() == FxKind.FLASH) {
            // Screen pulse only when the local player is within three blocks.
            if (mc.player != null && mc.player.distanceToSqr(fx.x(), fx.y(), fx.z()) < 9.0) {
                ScreenEffects.gatePulse(fx.rgb());
            }
            return;
        }
        if (fx.fxKind() == FxKind.BARREL) {
            // The scale packs ring count and size; the count is clamped to 1..5.
            MagicCircles.barrel(fx.x(), fx.y(), fx.z(), fx.ex() - fx.x(), fx.ey() - fx.y(), fx.ez() - fx.z(), fx.rgb(),
                    java.lang.Math.max(1, java.lang.Math.min(5, FxTier.unpackCount(fx.scale()))), FxTier.unpackSize(fx.scale()));
            return;
        }
        if (fx.fxKind() == FxKind.CAST_CIRCLE) {
            // Flash a circle unless a caster's circle is already drawn here; the particles thin out.
            if (!MagicCircles.casterAt(fx.x(), fx.y(), fx.z())) {
                MagicCircles.flash(fx.x(), fx.y(), fx.z(), FxBudget.tinted(fx.rgb(), fx.source()), fx.scale());
            }
            density *= 0.35;
        }
        // A shockwave of scale 9 or more triggers this and the travelling ring below, because both
        // checks run.
        if (fx.fxKind() == FxKind.SHOCKWAVE && fx.scale() >= 9.0f) {
            WorldAnswer.trigger(fx.x(), fx.y(), fx.z(), fx.rgb(), fx.scale());
        }
        if (fx.fxKind() == FxKind.SHOCKWAVE && fx.scale() >= 2.0f) {
            // The travelling ring draws whatever the backend.
            MagicCircles.wave(fx.x(), fx.y(), fx.z(), fx.rgb(), fx.scale() * 1.4f);
        }
        if (fx.fxKind() == FxKind.PILLAR && fx.scale() >= 3.0f) {
            MagicCircles.column(fx.x(), fx.y(), fx.z(), fx.rgb(), fx.scale());
        }
        // Kinds WorldFx handles never reach the particle backend.
        if (WorldFx.handles(fx.fxKind())) {
            // The glow renderer gets first try; otherwise the world renderer draws it.
            if (glow() && GlowFx.world(mc.level, fx, density)) {
                return;
            }
            WorldFx.play(mc.level, fx, density);
            return;
        }
        // The glow renderer gets first try before the particle backend.
        if (glow() && GlowFx.play(mc.level, fx, density)) {
            return;
        }
        FxBackend backend = backend();
        try {
            backend.play(mc.level, fx, density);
        } catch (LinkageError e) {
            if (backend == VANILLA) {
                throw e; // the fallback itself failing is a real bug, not a renderer mismatch
            }
            lodestoneBroken = true;
            Quintessence.LOG.warn("Quintessence: this Lodestone version has another API; using vanilla particles", e);
            VANILLA.play(mc.level, fx, density);
        }
    }

    /**
     * One trail segment at the given position. Segments within 1.5 blocks of the camera are
     * skipped. {@code style} picks the motion that offsets the segment; {@code age} phases it.
     */
    public static void trail(double x, double y, double z, int rgb, float size, int flightTier,
                             int age, double dx, double dy, double dz, int owner) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        double density = QClientConfig.particleDensity();
        if (density <= 0) return;
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        // Compared squared to avoid a square root: 1.5 blocks becomes 2.25.
        if (cam.distanceToSqr(x, y, z) < 1.5 * 1.5) return;
        // The trail's owner is the budget source.
        density *= FxBudget.begin(owner, x, y, z);
        try {
            drawTrail(mc, x, y, z, rgb, size, flightTier, age, dx, dy, dz, density);
        } finally {
            FxBudget.end();
        }
    }

    private static void drawTrail(Minecraft mc, double x, double y, double z, int rgb, float size,
                                  int flightTier, int age, double dx, double dy, double dz, double density) {
        // The glow renderer gets first try.
        if (glow() && GlowFx.trail(mc.level, x, y, z, rgb, size, flightTier, age, dx, dy, dz, density)) {
            return;
        }
        FxBackend backend = backend();
        // Offset the segment by the motion, with a secondary effect every fourth tick.
        double[] o = Motion.of(flightTier).trail(age, dx, dy, dz);
        // Fires at ages 0, 4, 8 and so on, at 60% of the trail density.
        if (age % 4 == 0) {
            Motion.secondary(mc.level, flightTier, x + o[0], y + o[1], z + o[2], 0.6 * density);
        }
        try {
            // The segment is drawn at the offset position; o[4] is passed as the backend's ticks
            // argument.
            backend.trail(mc.level, x + o[0], y + o[1], z + o[2], o[4], rgb, size, density);
        } catch (LinkageError e) {
            if (backend == VANILLA) {
                throw e;
            }
            lodestoneBroken = true;
            Quintessence.LOG.warn("Quintessence: this Lodestone version has another API; using vanilla particles", e);
        }
    }

    /** Whether the configured effect style is the glow style. */
    private static boolean glow() {
        return QClientConfig.get(QClientConfig.EFFECT_STYLE) == QClientConfig.EffectStyle.GLOW;
    }

    /** Name of the active effect renderer. */
    public static String active() {
        if (glow()) return "glow";
        return backend() == VANILLA ? "vanilla" : "lodestone";
    }

    private static FxBackend backend() {
        // Vanilla is used when Lodestone is latched broken, not the chosen style, or not loaded.
        if (lodestoneBroken || QClientConfig.get(QClientConfig.EFFECT_STYLE) != QClientConfig.EffectStyle.LODESTONE
                || !Mods.loaded("lodestone")) {
            return VANILLA;
        }
        if (lodestone == null) {
            // Construction sits inside the try so a class-loading failure falls back to vanilla
            // instead of crashing.
            try {
                // The reference keeps the load deferred until the compat branch actually runs.
                Supplier<FxBackend> factory = LodestoneFxBackend::new;
                lodestone = factory.get();
            } catch (LinkageError e) {
                lodestoneBroken = true;
                Quintessence.LOG.warn("Quintessence: could not start Lodestone effects; using vanilla particles", e);
                return VANILLA;
            }
        }
        return lodestone;
    }
}
