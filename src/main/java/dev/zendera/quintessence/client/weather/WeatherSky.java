/*
 * Draws the overworld's weather sky layers after the vanilla sky: tinted domes, aurora curtains
 * and a blood-moon halo, each scaled by a phenomenon intensity read from ClientWeather. render
 * checks the stage, dimension and config, works out each strength, builds three procedural
 * textures once through makeTextures, then sets blend, depth and cull state, draws the darkening
 * storm pass before the additive layers, and restores state. All geometry sits on a radius-R
 * sphere around the camera and is transformed by the event's view matrix. The aurora's band layout
 * and motion come from the seeded helpers mix, unit and noise, so the same seed and day give the
 * same bands.
 */
package dev.zendera.quintessence.client.weather;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.weather.Phenomenon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * The night-sky effects: the aurora's curtains, the blood moon's halo, and tinted sky domes for
 * storms and the other phenomena. Drawn right after the sky.
 */
public final class WeatherSky {
    private WeatherSky() {}

    private static final ResourceLocation AURORA  = Quintessence.id("dynamic/aurora");
    private static final ResourceLocation GLOW    = Quintessence.id("dynamic/sky_glow");
    private static final ResourceLocation HALO    = Quintessence.id("dynamic/moon_halo");

    private static final float R = 100f; // sky-space sphere
    private static final float BRIGHTNESS = 0.85f;
    private static final int SEGMENTS = 240;
    private static final int ROWS = 16 / 2;

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only the AFTER_SKY stage draws; every other stage of the same event returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || level.dimension() != Level.OVERWORLD) return;
        if (!QClientConfig.get(QClientConfig.WEATHER_SKY)) return;

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Night factor: star brightness doubled and clamped, then cut by rain; e.g. star
        // brightness 0.3 and rain 0.5 give 0.6 * 0.5 = 0.3, and full rain gives 0.
        float night = Mth.clamp(level.getStarBrightness(partialTick) * 2f, 0f, 1f)
                * (1f - level.getRainLevel(partialTick));

        float aurora = ClientWeather.intensity(Phenomenon.AURORA) * night;
        // The blood moon reaches full strength at half the night factor, so a night of 0.3 gives
        // 0.6; storm and ley are not scaled by night at all.
        float blood = ClientWeather.intensity(Phenomenon.BLOOD_MOON) * Mth.clamp(night * 2f, 0f, 1f);
        float storm = ClientWeather.storm();
        float ley = ClientWeather.intensity(Phenomenon.LEY_SURGE);
        float meteorShower = ClientWeather.intensity(Phenomenon.METEOR_SHOWER) * night;
        // Returning here, before makeTextures, means the textures are only built the first time
        // some effect reaches 0.01.
        if (aurora < 0.01f && blood < 0.01f && storm < 0.01f && ley < 0.01f && meteorShower < 0.01f) return;

        makeTextures();

        RenderSystem.enableBlend();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // Identity model view; positions go through the event's view matrix instead.
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        // The stack is pushed and cleared so that only the view matrix passed to addVertex
        // positions the geometry; the popMatrix and second applyModelViewMatrix below must both
        // run to give later rendering its original model view back.
        stack.pushMatrix();
        stack.identity();
        RenderSystem.applyModelViewMatrix();
        Matrix4f view = new Matrix4f(event.getModelViewMatrix());
        // Game ticks plus the partial tick, divided by 20, give seconds; this drives the aurora
        // drift, the noise scrolling and the halo pulse.
        float time = (level.getGameTime() + partialTick) / 20f;

        // The storm grey darkens the sky first; the other phenomena then add their light on top.
        if (storm >= 0.01f) {
            // ZERO / ONE_MINUS_SRC_COLOR multiplies what is already drawn by one minus the dome
            // colour (0.8 * storm times the tint and glow texture), so this pass can only darken;
            // it runs first so it does not dim the light added afterwards.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE_MINUS_SRC_COLOR);
            dome(view, 0x73804D, 0.80f * storm);
        }
        // From here on source is added to destination, so each later layer only brightens and
        // their order among themselves does not change the sum.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);
        // Blood moon crimson.
        if (blood >= 0.01f) dome(view, 0x8A0C18, 0.5f * blood);
        // Aurora green.
        if (aurora >= 0.01f) dome(view, 0x1E9A78, 0.18f * aurora);
        if (ley >= 0.01f) dome(view, 0x6A50D8, 0.25f * ley);
        if (meteorShower >= 0.01f) dome(view, 0xC05A22, 0.10f * meteorShower);
        if (aurora >= 0.01f) aurora(view, level, time, aurora);
        if (blood >= 0.01f) bloodHalo(view, level.getTimeOfDay(partialTick), blood, time);

        stack.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    // --- textures -----------------------------------------------------------

    private static int abgr(float r, float g, float b) {
        // Each channel is clamped to 0..1, truncated to 0..255 and packed with opaque alpha and
        // red in the lowest byte; e.g. (1, 0.5, 0) gives ri 255, gi 127, bi 0, so 0xFF007FFF.
        int ri = (int) (Mth.clamp(r, 0f, 1f) * 255f);
        int gi = (int) (Mth.clamp(g, 0f, 1f) * 255f);
        int bi = (int) (Mth.clamp(b, 0f, 1f) * 255f);
        return 0xFF000000 | (bi << 16) | (gi << 8) | ri; // NativeImage is ABGR
    }

    /**
     * Set by the first makeTextures call; the registered textures are then reused on every later
     * frame and never rebuilt.
     */
    private static boolean made;

    private static void makeTextures() {
        if (made) return;
        made = true;
        var textures = Minecraft.getInstance().getTextureManager();

        // Sky glow: a vertical ramp, dark at the top row and bright at the bottom.
        NativeImage glow = new NativeImage(4, 64, false);
        for (int y = 0; y < 64; y++) {
            // The 2.2 power keeps most of the ramp dark: row 0 is 0, row 63 is 1, and row 31 is
            // about 0.21.
            float v = (float) Math.pow(y / 63f, 2.2);
            for (int x = 0; x < 4; x++) glow.setPixelRGBA(x, y, abgr(v, v, v));
        }
        textures.register(GLOW, new DynamicTexture(glow));

        // Aurora curtain: violet top, green body, bright hem near the bottom, streaked by rays
        // and brightening downwards.
        int w = 128;
        int h = 64;
        NativeImage aurora = new NativeImage(w, h, false);
        for (int x = 0; x < w; x++) {
            float u = x / (float) w * (float) (Math.PI * 2.0);
            // Sums of sines in u give the vertical ray streaks; they depend only on x, and since u
            // covers one full turn across the width with whole-number frequencies, the pattern is
            // periodic in x.
            float rays = 0.55f + 0.25f * Mth.sin(u * 7f) * Mth.sin(u * 3f + 1f) + 0.20f * Mth.sin(u * 17f + 2f);
            for (int y = 0; y < h; y++) {
                float t = y / (float) (h - 1);          // 0 = top edge, 1 = bottom edge
                // top falls from 1 at t 0 to 0 near t 0.45, hem rises from 0 at t 0.55 to 1 at t
                // 0.95, and body takes the rest (0.4 at t 1), so the colour passes from the top
                // mix through the body mix to the hem mix.
                float top = 1f - Mth.clamp(t * 2.2f, 0f, 1f);
                float hem = Mth.clamp((t - 0.55f) * 2.5f, 0f, 1f);
                float body = 1f - top - hem * 0.6f;
                // From t 0.95 the row brightness ramps linearly to black at the last row; e.g. t
                // 0.975 gives 0.5.
                float fade = t < 0.95f ? 1f : (1f - t) / 0.05f;
                // Luminance grows from 0.25 at the top to 1 at the bottom, times the ray streak
                // clamped to at least 0.1.
                float l = (0.25f + 0.75f * t) * Mth.clamp(rays, 0.1f, 1f) * fade;
                float r = (0.50f * top + 0.10f * body + 0.40f * hem) * l;
                float g = (0.20f * top + 0.80f * body + 1.00f * hem) * l;
                float b = (0.80f * top + 0.60f * body + 0.50f * hem) * l;
                aurora.setPixelRGBA(x, y, abgr(r, g, b));
            }
        }
        textures.register(AURORA, new DynamicTexture(aurora));

        // Moon corona: a round soft disc.
        NativeImage halo = new NativeImage(64, 64, false);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // dx and dy map pixel centres to -1..1 around the image centre; brightness (1 -
                // d)^2 is near 1 at the centre and 0 from the unit circle outward, e.g. d = 0.5
                // gives 0.25.
                float dx = (x - 31.5f) / 31.5f;
                float dy = (y - 31.5f) / 31.5f;
                float d = Mth.sqrt(dx * dx + dy * dy);
                float v = d >= 1f ? 0f : (1f - d) * (1f - d);
                halo.setPixelRGBA(x, y, abgr(v, v, v));
            }
        }
        textures.register(HALO, new DynamicTexture(halo));

        // Linear filtering, no mipmaps.
        for (ResourceLocation loc : new ResourceLocation[] {GLOW, AURORA, HALO}) {
            textures.getTexture(loc).setFilter(true, false);
        }
    }

    // --- aurora: band placement ---------------------------------------------

    private record Band(float azimuth, float span, float elevation, float height, float lean,
                        float brightness, float drift, int seed) {}

    /**
     * Builds the aurora bands for the current day: the seed combines the ley seed from
     * ClientWeather data (0 when there is no data) with the day index, so the bands stay the same
     * within a day and change when the index steps. Each band field comes from its own hash
     * h+1..h+6, turned into 0..1 by unit and mapped into a range; the seed field keeps the top 24
     * bits of h for the noise calls.
     */
    private static Band[] bands(ClientLevel level, float strength) {
        // The +6000 offset moves where the day index steps: dayTime 17999 falls in day 0 and 18000
        // in day 1.
        long day = Math.floorDiv(level.getDayTime() + 6000L, 24000L);
        long leySeed = ClientWeather.data() == null ? 0L : ClientWeather.data().leySeed();
        long seed = leySeed * 31 + day * 0x9E3779B97F4A7C15L;
        // Band count grows with strength: 0 gives 4, 0.5 gives 4 + round(1.5) = 6, and 1 or more
        // gives 7.
        int count = 4 + Math.round(3f * Mth.clamp(strength, 0f, 1f));
        Band[] out = new Band[count];
        for (int i = 0; i < count; i++) {
            // Each band index has its own hash, independent of count, so the extra bands at higher
            // strength leave the first four unchanged.
            long h = mix(seed + i * 7146057691288625177L);
            out[i] = new Band(
                    unit(h) * (float) (Math.PI * 2),
                    0.017453292f * Mth.lerp(unit(mix(h + 1)), 160f, 340f),
                    0.017453292f * Mth.lerp(unit(mix(h + 2)), 8f, 48f),
                    0.017453292f * Mth.lerp(unit(mix(h + 3)), 10f, 22f),
                    0.017453292f * (unit(mix(h + 4)) - 0.5f) * 10f,
                    0.3f + 0.7f * unit(mix(h + 5)),
                    (unit(mix(h + 6)) - 0.5f) * 0.020f,
                    (int) (h >>> 40));
        }
        return out;
    }

    /**
     * Draws every band as a curved curtain into one quad buffer: each of SEGMENTS+1 columns along
     * the band gets an azimuth with drift, a noisy base elevation and height, and a brightness
     * from shimmer, end taper and slowly moving gaps; each of ROWS+1 rows in the column then gets
     * a point on the R sphere and a light value, and the grid is emitted cell by cell through
     * vertex.
     */
    private static void aurora(Matrix4f view, ClientLevel level, float time, float strength) {
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, AURORA);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR);

        for (Band band : bands(level, strength)) {
            // Points and light are indexed k = i * (ROWS + 1) + r, the same formula vertex uses;
            // 240 segments and 8 rows give 241 * 9 = 2169 entries per band.
            float[][] xyz = new float[(SEGMENTS + 1) * (ROWS + 1)][];
            float[] light = new float[xyz.length];
            float[] us = new float[SEGMENTS + 1];

            for (int i = 0; i <= SEGMENTS; i++) {
                float s = i / (float) SEGMENTS;
                // drift * time turns the whole band slowly round the sky; drift lies in
                // -0.01..0.01 radians per second.
                float azimuth = band.azimuth + (s - 0.5f) * band.span
                        + band.drift * time;
                float bottom = band.elevation
                        + (noise(band.seed, s * 6f + time * 0.03f) - 0.5f) * 0.017453292f * 14f;
                float curtainHeight = band.height * (0.7f + 0.6f * noise(band.seed + 7, s * 4f - time * 0.02f));
                float shimmer = 0.65f + 0.35f * noise(band.seed + 13, s * 9f + time * 0.12f);
                // ends tapers the first and last 18% of the band to zero; e.g. s = 0.09 gives 0.5
                // from the first factor.
                float ends = smooth(0f, 0.18f, s) * smooth(0f, 0.18f, 1f - s);
                // Slowly drifting gaps along the band.
                float pulse = 0.25f + 0.75f * smooth(0.1f, 0.55f, noise(band.seed + 21, s * 3.5f + time * 0.015f));
                // One texture width covers PI/4 of band span, and the time term scrolls the rays
                // along the band.
                float u = s * band.span / (float) (Math.PI / 4.0);
                u += time * 0.01f;
                us[i] = u;
                for (int r = 0; r <= ROWS; r++) {
                    float v = r / (float) ROWS;
                    // Math.min caps elevation at a fixed value below PI/2, so no row passes the
                    // zenith.
                    float elevation = Math.min(bottom + curtainHeight * v, 1.1868238f);
                    // lean shifts the azimuth in proportion to row height, slanting the curtain.
                    float worldAzimuth = azimuth + band.lean * v;
                    float ce = Mth.cos(elevation);
                    int k = i * (ROWS + 1) + r;
                    xyz[k] = new float[] {R * Mth.sin(worldAzimuth) * ce, R * Mth.sin(elevation), R * Mth.cos(worldAzimuth) * ce};
                    // Fade in off the horizon.
                    light[k] = BRIGHTNESS * strength * band.brightness * shimmer * ends * pulse
                            * smooth(0.034906585f, 0.2443461f, elevation);
                }
            }
            // Each cell (i, r) becomes one quad; culling is off in render, so its winding hides
            // neither side.
            for (int i = 0; i < SEGMENTS; i++) {
                for (int r = 0; r < ROWS; r++) {
                    // The texture's bottom (the hem) sits at the curtain's base.
                    float v0 = 1f - r / (float) ROWS;
                    float v1 = 1f - (r + 1) / (float) ROWS;
                    vertex(buffer, view, xyz, light, us, i, r, v0);
                    vertex(buffer, view, xyz, light, us, i + 1, r, v0);
                    vertex(buffer, view, xyz, light, us, i + 1, r + 1, v1);
                    vertex(buffer, view, xyz, light, us, i, r + 1, v1);
                }
            }
        }
        // All bands go into the one buffer begun above and are drawn in a single call.
        draw(buffer.build());
    }

    /**
     * Clamps the stored light to 0..1 and writes it as a grey vertex colour, which under additive
     * blending scales how much of the aurora texture is added; u comes from the column, v from the
     * caller's row.
     */
    private static void vertex(BufferBuilder buffer, Matrix4f view, float[][] xyz, float[] light, float[] us, int i, int r, float v) {
        int k = i * (ROWS + 1) + r;
        float l = Mth.clamp(light[k], 0f, 1f);
        buffer.addVertex(view, xyz[k][0], xyz[k][1], xyz[k][2]).setUv(us[i], v).setColor(l, l, l, 1f);
    }

    // --- atmosphere: a soft color dome ---------------------------------------

    private static void dome(Matrix4f view, int rgb, float strength) {
        // Draws a sphere band from below the horizon up to the zenith as 48 by 16 quads, all
        // tinted with rgb scaled by strength and textured with the glow ramp.
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, GLOW);
        // Strength scales the channels rather than alpha, because both blend modes used in render
        // ignore source alpha; e.g. red 0x8A at 0.5 gives 138 / 255 * 0.5, about 0.27.
        float r = ((rgb >> 16) & 0xFF) / 255f * strength;
        float g = ((rgb >> 8) & 0xFF) / 255f * strength;
        float b = (rgb & 0xFF) / 255f * strength;
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_TEX_COLOR);
        int segs = 48;
        int rows = 16;
        float low = -20f * 0.017453292f;
        float high = (float) (Math.PI / 2.0);
        for (int i = 0; i < segs; i++) {
            float a0 = (float) Math.PI * 2 * i / segs;
            float a1 = (float) Math.PI * 2 * (i + 1) / segs;
            for (int k = 0; k < rows; k++) {
                float e0 = low + (high - low) * k / rows;
                float e1 = low + (high - low) * (k + 1) / rows;
                // v runs from 1 at the lowest row to 0 at the zenith, so the glow ramp's bright
                // bottom sits at the horizon and the dome fades toward the top.
                float v0 = 1f - (float) k / rows;
                float v1 = 1f - (float) (k + 1) / rows;
                domeVertex(buffer, view, a0, e0, v0, r, g, b);
                domeVertex(buffer, view, a1, e0, v0, r, g, b);
                domeVertex(buffer, view, a1, e1, v1, r, g, b);
                domeVertex(buffer, view, a0, e1, v1, r, g, b);
            }
        }
        draw(buffer.build());
    }

    /**
     * Places a point on the radius-R sphere from azimuth and elevation (y up, azimuth 0 along +z)
     * and samples the ramp's middle column.
     */
    private static void domeVertex(BufferBuilder buffer, Matrix4f view, float azimuth, float elevation, float v, float r, float g, float b) {
        float ce = Mth.cos(elevation);
        buffer.addVertex(view, R * Mth.sin(azimuth) * ce, R * Mth.sin(elevation), R * Mth.cos(azimuth) * ce)
                .setUv(0.5f, v).setColor(r, g, b, 1f);
    }

    // --- blood moon halo -----------------------------------------------------

    private static void bloodHalo(Matrix4f view, float timeOfDay, float strength, float time) {
        // Rotate into the celestial frame; the moon sits at -Y.
        Matrix4f moon = new Matrix4f(view)
                .rotateY(-Mth.HALF_PI)
                .rotateX(timeOfDay * (float) (Math.PI * 2));
        // The halo is a disc of 48 triangles in the plane y = -100 of the rotated frame; each
        // triangle joins the centre to two rim points and maps them onto the texture's circle, so
        // the soft disc in the texture ends at the rim.
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, HALO);
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES,
                DefaultVertexFormat.POSITION_TEX_COLOR);
        // The radius pulses between 38 and 46 over time.
        float size = 42f + Mth.sin(time * 0.8f) * 4f;
        // A fixed red tint times 0.8 * strength; strength 1 gives (0.76, 0.08, 0.096).
        float k = strength * 0.8f;
        float r = 0.95f * k, g = 0.10f * k, b = 0.12f * k;
        int segs = 48;
        for (int i = 0; i < segs; i++) {
            float a0 = (float) Math.PI * 2 * i / segs;
            float a1 = (float) Math.PI * 2 * (i + 1) / segs;
            buffer.addVertex(moon, 0, -100f, 0).setUv(0.5f, 0.5f).setColor(r, g, b, 1f);
            buffer.addVertex(moon, Mth.cos(a0) * size, -100f, Mth.sin(a0) * size)
                    .setUv(0.5f + Mth.cos(a0) * 0.5f, 0.5f + Mth.sin(a0) * 0.5f).setColor(r, g, b, 1f);
            buffer.addVertex(moon, Mth.cos(a1) * size, -100f, Mth.sin(a1) * size)
                    .setUv(0.5f + Mth.cos(a1) * 0.5f, 0.5f + Mth.sin(a1) * 0.5f).setColor(r, g, b, 1f);
        }
        draw(buffer.build());
    }

    /**
     * Skips a null mesh; otherwise uploads and draws it with the shader and texture set just
     * before.
     */
    private static void draw(MeshData mesh) {
        if (mesh != null) BufferUploader.drawWithShader(mesh);
    }

    // --- noise ---------------------------------------------------------------

    private static float smooth(float a, float b, float x) {
        // Smoothstep: clamps (x - a) / (b - a) to 0..1 and eases it with t * t * (3 - 2t), so a
        // must differ from b; e.g. smooth(0.1, 0.55, 0.325) is 0.5.
        float t = Mth.clamp((x - a) / (b - a), 0f, 1f);
        return t * t * (3f - 2f * t);
    }

    /**
     * One-dimensional value noise: hashes the seed with lattice points floor(x) and floor(x) + 1
     * to two values in 0..1 and blends them with the same eased curve, so the result is continuous
     * in x and stays in 0..1.
     */
    private static float noise(int seed, float x) {
        int i = Mth.floor(x);
        float f = x - i;
        f = f * f * (3f - 2f * f);
        return Mth.lerp(f, unit(mix(seed * 0x9E3779B97F4A7C15L + i)), unit(mix(seed * 0x9E3779B97F4A7C15L + i + 1)));
    }

    /**
     * Keeps the top 24 bits of the hash and divides by 2^24, giving a value in [0, 1); e.g. top
     * bits 8388608 give 0.5.
     */
    private static float unit(long h) {
        return (h >>> 40) / 16777216f;
    }

    /**
     * Scrambles a 64-bit value with shift-xor and multiply steps, so neighbouring inputs such as
     * seed + i and seed + i + 1 give unrelated outputs.
     */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
