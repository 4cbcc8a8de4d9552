package dev.zendera.quintessence.client.fx.glow;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;

/**
 * Configurable glowing particle: colour, alpha and size over life, spin, drag, homing,
 * wobble, flicker, pulse, flat and streak rendering.
 *
 * <p>Renders additive only if {@link GlowFx#additive()} allows it; otherwise the
 * vanilla translucent sheet is used.
 */
public class QParticle extends TextureSheetParticle {
    final SpriteSet sprites;

    boolean additive = true;
    /**
     * Lies flat in the horizontal plane instead of billboarding to the camera. The
     * vertices are rotated around the particle's own {@link #roll}, which the
     * per-particle {@code spin} turns.
     */
    boolean flat = false;
    /**
     * Particles are self-luminous and drawn at full brightness. When {@code false} the
     * world lightmap is sampled as for vanilla particles.
     */
    boolean glows = true;
    /**
     * Sprite animation: when {@code true} the particle steps through the frames of its
     * sprite set across its life.
     */
    boolean animate = false;

    // core appearance
    float r0, g0, b0, r1, g1, b1;   // colour over life: start -> end
    float alpha0 = 1f, fadeIn = 0.08f, fadeOut = 0.55f; // alpha peak; in/out ramps are 0..1 life fractions
    float size0 = 0.1f, size1 = 0.1f;     // size over life
    float spin;                      // visual roll added per tick
    float drag = 0.96f;              // velocity damping per tick
    float pull;                      // magnetism/homing: acceleration toward centre, blocks/tick^2
    float wobbleAmp, wobbleFreq = 0.4f, wobblePhase; // sinusoidal side-to-side jitter
    float flicker;                   // 0..1 brightness flicker strength (fire flicker)
    float pulseAmp, pulseFreq = 0.5f; // size throb over life (breathing orb)

    // motion
    double cx, cy, cz;               // magnet centre
    boolean hasCentre;
    double gravityY;                 // extra gravity (maybe <0 = floats up)

    /** Stretch-rendered "light line": oriented along the motion vector. */
    boolean streak;
    float streakLength = 8f;         // streak length in multiples of the quad size

    QParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        // Collisions are off. tick() below moves the particle itself and never calls the vanilla
        // update.
        this.hasPhysics = false; // we handle motion ourselves
        // Neutral, since damping comes from drag in tick().
        this.friction = 1f;
        this.lifetime = 20;
        // This phase, uniform in 0..2π, also offsets pulse and flicker, so neighbouring particles
        // don't throb in step.
        this.wobblePhase = this.random.nextFloat() * 6.283f;
    }

    @Override
    public void tick() {
        // Previous position and roll are saved first, because render interpolates from them. This
        // must come before any movement this tick.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        this.oRoll = this.roll;

        // The compare uses the old age, so a lifetime of 20 gives 20 moving ticks before removal.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // A negative gravityY makes the particle rise.
        this.yd -= this.gravityY;

        if (this.hasCentre && this.pull != 0f) {
            double dx = this.cx - this.x, dy = this.cy - this.y, dz = this.cz - this.z;
            // The 0.05 floor avoids dividing by zero at the centre. Inside that radius the pull
            // weakens in proportion to distance.
            double len = Math.max(0.05, Math.sqrt(dx * dx + dy * dy + dz * dz));
            this.xd += dx / len * this.pull;
            this.yd += dy / len * this.pull;
            this.zd += dz / len * this.pull;
        }

        // sinusoidal side-to-side drift perpendicular to horizontal motion
        if (this.wobbleAmp != 0f) {
            // The wobble shifts position, not velocity, so drag never damps it. With no horizontal
            // motion the perpendicular is zero, and so is the wobble.
            float w = net.minecraft.util.Mth.sin(this.age * this.wobbleFreq + this.wobblePhase) * this.wobbleAmp;
            double len = Math.max(1.0E-4, Math.sqrt(this.xd * this.xd + this.zd * this.zd));
            this.x += (-this.zd / len) * w;
            this.z += (this.xd / len) * w;
        }

        this.x += this.xd;
        this.y += this.yd;
        this.z += this.zd;
        // Keeps the bounding box on the new position.
        this.setPos(this.x, this.y, this.z);

        // Drag is applied after the move, so the first tick travels at the full initial velocity.
        this.xd *= this.drag;
        this.yd *= this.drag;
        this.zd *= this.drag;

        this.roll += this.spin;

        if (this.animate) this.setSpriteFromAge(this.sprites);
    }

    private float life01(float partial) {
        // The floor of 1 keeps a zero lifetime from dividing by zero.
        return net.minecraft.util.Mth.clamp((this.age + partial) / Math.max(1f, this.lifetime), 0f, 1f);
    }

    /** Base size of the quad in world blocks, interpolated over life. */
    @Override
    public float getQuadSize(float partialTick) {
        float t = life01(partialTick);
        float size = net.minecraft.util.Mth.lerp(t, this.size0, this.size1);
        // throb: scale oscillates around the base size over the particle's life
        if (this.pulseAmp != 0f) {
            // pulseFreq is in cycles per tick, and 6.283 turns it into radians. A pulseAmp of 0.2
            // swings size by ±20%.
            size *= 1f + this.pulseAmp * net.minecraft.util.Mth.sin((this.age + partialTick) * this.pulseFreq * 6.283f + this.wobblePhase);
        }
        // The floor keeps a large pulseAmp from producing a zero or inverted quad.
        return Math.max(0.001f, size);
    }

    private void shade(float partialTick) {
        float t = life01(partialTick);
        this.rCol = net.minecraft.util.Mth.lerp(t, this.r0, this.r1);
        this.gCol = net.minecraft.util.Mth.lerp(t, this.g0, this.g1);
        this.bCol = net.minecraft.util.Mth.lerp(t, this.b0, this.b1);
        float a = this.alpha0;
        // Linear ramps. With the defaults, alpha rises over the first 8% of life and falls over
        // the last 55%. If the ramps overlap, both factors apply.
        if (t < this.fadeIn) a *= t / Math.max(0.001f, this.fadeIn);
        if (t > 1f - this.fadeOut) a *= (1f - t) / Math.max(0.001f, this.fadeOut);
        // organic flicker (fire): brightness jitter driven by two phase-offset sines,
        // deterministic per particle without per-tick allocations
        if (this.flicker > 0f) {
            // f lies in 0..1, so a flicker of 0.3 dims alpha by at most 30%.
            float f = (0.5f + 0.5f * net.minecraft.util.Mth.sin((this.age + partialTick) * 2.7f + this.wobblePhase * 3f))
                    * (0.5f + 0.5f * net.minecraft.util.Mth.sin((this.age + partialTick) * 5.3f + this.wobblePhase));
            a *= 1f - this.flicker * f;
        }
        this.alpha = net.minecraft.util.Mth.clamp(a, 0f, 1f);
    }

    @Override
    public void render(VertexConsumer buf, Camera camera, float partialTicks) {
        // Runs first, because every render path reads the colour and alpha it sets.
        shade(partialTicks);
        if (this.streak) { renderStreak(buf, camera, partialTicks); return; }
        if (!this.flat) { super.render(buf, camera, partialTicks); return; }

        net.minecraft.world.phys.Vec3 cam = camera.getPosition();
        float px = (float) (net.minecraft.util.Mth.lerp((double) partialTicks, this.xo, this.x) - cam.x);
        float py = (float) (net.minecraft.util.Mth.lerp((double) partialTicks, this.yo, this.y) - cam.y);
        float pz = (float) (net.minecraft.util.Mth.lerp((double) partialTicks, this.zo, this.z) - cam.z);
        float s = getQuadSize(partialTicks);
        float ang = net.minecraft.util.Mth.lerp(partialTicks, this.oRoll, this.roll);
        float c = net.minecraft.util.Mth.cos(ang) * s, sn = net.minecraft.util.Mth.sin(ang) * s;

        float u0 = getU0(), u1 = getU1(), v0 = getV0(), v1 = getV1();
        int light = getLightColor(partialTicks);
        // Horizontal quad in the XZ plane, corners rotated by the roll angle.
        buf.addVertex(px - c - sn, py, pz + sn - c).setUv(u1, v1).setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
        buf.addVertex(px - c + sn, py, pz + sn + c).setUv(u1, v0).setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
        buf.addVertex(px + c + sn, py, pz - sn + c).setUv(u0, v0).setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
        buf.addVertex(px + c - sn, py, pz - sn - c).setUv(u0, v1).setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
    }

    /** Elongated quad along the world motion vector; falls back to the velocity when the
     *  particle didn't move this tick. */
    private void renderStreak(VertexConsumer consumer, Camera camera, float partialTicks) {
        net.minecraft.world.phys.Vec3 cam = camera.getPosition();
        float px = (float) (net.minecraft.util.Mth.lerp((double) partialTicks, this.xo, this.x) - cam.x);
        float py = (float) (net.minecraft.util.Mth.lerp((double) partialTicks, this.yo, this.y) - cam.y);
        float pz = (float) (net.minecraft.util.Mth.lerp((double) partialTicks, this.zo, this.z) - cam.z);
        // Direction comes from last tick's displacement, so pull and wobble bend the streak too.
        float dx = (float) (this.x - this.xo), dy = (float) (this.y - this.yo), dz = (float) (this.z - this.zo);
        float len = net.minecraft.util.Mth.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1.0e-5f) {
            dx = (float) this.xd; dy = (float) this.yd; dz = (float) this.zd;
            len = net.minecraft.util.Mth.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 1.0e-5f) return;
        }
        dx /= len; dy /= len; dz /= len;
        // side = motion x camera offset; nothing is drawn when they are aligned
        float sx = dy * pz - dz * py, sy = dz * px - dx * pz, sz = dx * py - dy * px;
        float sl = net.minecraft.util.Mth.sqrt(sx * sx + sy * sy + sz * sz);
        if (sl < 1.0e-5f) return;
        float s = getQuadSize(partialTicks);
        // The side vector becomes length s, so the streak is 2s wide and s × streakLength long.
        // For example, s = 0.05 and the default length give 0.4 blocks.
        float half = s * this.streakLength * 0.5f, wide = s / sl;
        // Fade out close to the camera, where a streak seen along the view line would
        // cover the nearest pixels with a flat bright cap.
        float dist = net.minecraft.util.Mth.sqrt(px * px + py * py + pz * pz);
        // Invisible within 1.2 blocks and fully shown from 3.2. shade() resets alpha every frame,
        // so this never compounds.
        this.alpha *= net.minecraft.util.Mth.clamp((dist - 1.2f) / 2.0f, 0f, 1f);
        if (this.alpha <= 0.003f) return;
        sx *= wide; sy *= wide; sz *= wide;
        float hx = dx * half, hy = dy * half, hz = dz * half;
        float u0 = getU0(), u1 = getU1(), v0 = getV0(), v1 = getV1();
        int light = getLightColor(partialTicks);
        float[][] c = {
                {-hx - sx, -hy - sy, -hz - sz, u0, v1},
                {-hx + sx, -hy + sy, -hz + sz, u0, v0},
                {hx + sx, hy + sy, hz + sz, u1, v0},
                {hx - sx, hy - sy, hz - sz, u1, v1},
        };
        // emit both windings so the streak shows from either side
        for (int i = 0; i < 8; i++) {
            // Indices 4 to 7 read corners 3 down to 0, which reverses the winding.
            float[] q = c[i < 4 ? i : 7 - i];
            consumer.addVertex(px + q[0], py + q[1], pz + q[2]).setUv(q[3], q[4])
                    .setColor(this.rCol, this.gCol, this.bCol, this.alpha).setLight(light);
        }
    }

    /** Self-luminous: drawn at full brightness, ignoring the world lightmap (see {@link #glows}). */
    @Override
    protected int getLightColor(float partialTick) {
        // Packed lightmap value with maximum block and sky light.
        return this.glows ? 0xF000F0 : super.getLightColor(partialTick);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Additive rendering needs both this particle's flag and the global switch.
        return this.additive && GlowFx.additive()
                ? QRenderTypes.ADDITIVE
                : ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    void colour(int rgbStart, int rgbEnd) {
        // Expects 0xRRGGBB. Any bits above the red byte are ignored.
        this.r0 = (rgbStart >> 16 & 0xFF) / 255f;
        this.g0 = (rgbStart >> 8 & 0xFF) / 255f;
        this.b0 = (rgbStart & 0xFF) / 255f;
        this.r1 = (rgbEnd >> 16 & 0xFF) / 255f;
        this.g1 = (rgbEnd >> 8 & 0xFF) / 255f;
        this.b1 = (rgbEnd & 0xFF) / 255f;
    }

    void motion(double vx, double vy, double vz) {
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
    }
}
