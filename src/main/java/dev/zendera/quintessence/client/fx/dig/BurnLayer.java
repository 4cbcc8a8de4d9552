package dev.zendera.quintessence.client.fx.dig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.dig.DigTiming;
import dev.zendera.quintessence.network.DigBurnPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Client view of burning blocks.
 *
 * <h3>What is drawn</h3>
 * <p>Four char stages crossfade on each burning block's faces, plus a second
 * rim pass tinted with the burn's colour. Each face is drawn at its own
 * progress, depending on how it faces the caster. See {@link DigTiming}.
 *
 * <p>When a burn ends, the solid neighbours' faces that bordered it keep a
 * fading rim glow for a short while.
 *
 * <h3>The guarantee</h3>
 * <p>Both layers are COSMETIC. Nothing here writes to the world - the burn set
 * lives in this file and is filled only from received packets.
 */
public final class BurnLayer {

    private static final int STAGES = 4;
    private static final ResourceLocation[] CHAR = new ResourceLocation[STAGES];
    private static final ResourceLocation[] RIM = new ResourceLocation[STAGES];

    static {
        for (int i = 0; i < STAGES; i++) {
            CHAR[i] = Quintessence.id("textures/dig/char_" + i + ".png");
            RIM[i] = Quintessence.id("textures/dig/rim_" + i + ".png");
        }
    }

    /**
     * Per-tick sprite budget, shared by every burn in its vapour phase and
     * scaled by {@link GlowFx#quantity()}.
     */
    private static final double SPRITE_BUDGET = 70;

    private static final int MAX_BURNS = 400;

    /** Ticks a neighbour's face keeps glowing after a burn next to it ends. */
    private static final int AFTERGLOW = 40;

    /**
     * Live burns, keyed by position. A burn received again for the same position
     * replaces the earlier one.
     */
    private static final Map<BlockPos, Burn> BURNS = new HashMap<>();

    /** Faces of solid neighbours left glowing after a burn ended. */
    private static final List<Glow> GLOWS = new ArrayList<>();

    /**
     * The level the burn set belongs to; compared by identity each tick.
     */
    private static ClientLevel seen;

    private static final class Burn {
        final BlockPos pos;
        final int look;
        final int rgb;
        final int total;
        final Vec3 caster;
        final boolean wet;
        /**
         * Counts whole client ticks; render adds the partial tick for smooth progress.
         */
        float age;
        boolean ended;

        Burn(BlockPos pos, int look, int rgb, int total, Vec3 caster, boolean wet) {
            this.pos = pos;
            this.look = look;
            this.rgb = rgb;
            this.total = total;
            this.caster = caster;
            this.wet = wet;
        }
    }

    private static final class Glow {
        final BlockPos pos;
        final Direction face;
        final int rgb;
        final int look;
        int ttl = AFTERGLOW;

        Glow(BlockPos pos, Direction face, int rgb, int look) {
            this.pos = pos;
            this.face = face;
            this.rgb = rgb;
            this.look = look;
        }
    }

    private BurnLayer() {
    }

    // ---- receipt -----------------------------------------------------------

    public static void receive(DigBurnPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }
        // The caster position is shared by every block in the payload and fixes which faces burn
        // first.
        Vec3 caster = new Vec3(payload.cx(), payload.cy(), payload.cz());
        for (long packed : payload.positions()) {
            BlockPos pos = BlockPos.of(packed);
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            // The cap is checked before the put, so once 400 burns are live even a resend for a
            // position already burning puffs instead of replacing it. A position listed twice in
            // one payload keeps the later burn, with its age restarted at zero.
            if (payload.puff() || payload.burnTicks() <= 0 || BURNS.size() >= MAX_BURNS) {
                // Puffs, burns without duration and anything past the residency
                // cap resolve at once as a single burst
                puff(level, pos, wet(state, payload.look()), payload.look(), payload.rgb(), caster);
                continue;
            }
            BURNS.put(pos, new Burn(pos, payload.look(), payload.rgb(),
                    payload.burnTicks(), caster, wet(state, payload.look())));
        }
    }

    // ---- ticking -----------------------------------------------------------

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Any change of level, including to or from null, drops every burn and glow, so positions
        // from one world never draw in another.
        if (level != seen) {
            BURNS.clear();
            GLOWS.clear();
            seen = level;
        }
        // While paused nothing ages, so burns and glows freeze rather than expire.
        if (level == null || mc.isPaused() || BURNS.isEmpty() && GLOWS.isEmpty()) {
            return;
        }

        // One budget shared by every burn this tick, or twenty simultaneous burns
        // would pay for twenty each.
        int vapour = 0;
        for (Burn b : BURNS.values()) {
            // Phases are counted on the age before this tick's increment, while the emit check
            // below uses the new age.
            if (DigTiming.phase((int) b.age, b.total) == DigTiming.Phase.VAPOUR) {
                vapour++;
            }
        }
        // Expected sprites per tick stay near SPRITE_BUDGET times quantity however many burns are
        // vapouring: each passing burn emits two sprites, hence the factor of two. At
        // quantity 1.0 with 70 vapouring burns the chance is 70 / 140 = 0.5, so 70 × 0.5 × 2 = 70
        // sprites. With 10 burns, 70 / 20 = 3.5 is capped at 1.0, so each fires every tick.
        double chance = vapour == 0
                ? 0.0
                : Math.min(1.0, SPRITE_BUDGET * GlowFx.quantity() / (vapour * 2.0));
        RandomSource r = level.random;

        Iterator<Burn> it = BURNS.values().iterator();
        List<Burn> done = new ArrayList<>();
        while (it.hasNext()) {
            Burn b = it.next();
            b.age += 1;

            BlockState state = level.getBlockState(b.pos);
            // A burn ends once its block is gone or it runs 30 ticks past its time
            if (state.isAir() || b.age > b.total + 30) {
                b.ended = true;
                done.add(b);
                it.remove();
                continue;
            }
            if (DigTiming.phase((int) b.age, b.total) == DigTiming.Phase.VAPOUR) {
                vapourTick(level, r, b, state, chance);
            }
        }

        // Ended burns are finished only after every ended burn has left the map, so finish's
        // neighbour check sees only burns that are still live after this tick.
        for (Burn b : done) {
            finish(level, b);
        }

        Iterator<Glow> g = GLOWS.iterator();
        while (g.hasNext()) {
            Glow gl = g.next();
            // Pre-decrement: a glow lives at most AFTERGLOW ticks. With ttl 40 it is dropped on
            // its 40th tick, or as soon as its block turns to air.
            if (--gl.ttl <= 0 || level.getBlockState(gl.pos).isAir()) {
                g.remove();
                continue;
            }
            // Fire glows throw the occasional spark off their face
            if (gl.look == DigBurnPayload.FIRE && gl.ttl % 9 == 0 && r.nextInt(3) == 0 && GlowFx.on()) {
                edgeSpark(level, r, gl);
            }
        }
    }

    /** A burn has ended - puff, then light the faces of the solid neighbours that bordered it. */
    private static void finish(ClientLevel level, Burn b) {
        puff(level, b.pos, b.wet, b.look, b.rgb, b.caster);
        for (Direction d : Direction.values()) {
            BlockPos nb = b.pos.relative(d);
            if (BURNS.containsKey(nb)) {
                continue;
            }
            BlockState s = level.getBlockState(nb);
            if (!s.isAir() && s.isSolidRender(level, nb) && GLOWS.size() < 600) {
                // The face stored is the neighbour's side that looked onto the burn. Glows stop
                // being added at 600; further faces are skipped.
                GLOWS.add(new Glow(nb, d.getOpposite(), b.rgb, b.look));
            }
        }
    }

    /**
     * Whether a burn gives off steam: always for look 2, otherwise for icy, snowy,
     * muddy or damp blocks.
     */
    private static boolean wet(BlockState s, int look) {
        // The water look always counts as wet. Otherwise the block tags and listed blocks decide, as read
        // when the burn was received.
        return look == DigBurnPayload.WATER
                || s.is(BlockTags.ICE) || s.is(BlockTags.SNOW)
                || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.POWDER_SNOW)
                || s.is(Blocks.MUD) || s.is(Blocks.CLAY)
                || s.is(Blocks.WET_SPONGE) || s.is(Blocks.MOSS_BLOCK);
    }

    // ---- particles ---------------------------------------------------------

    /** Sprites rising from inside a block in its vapour phase, at the shared chance. */
    private static void vapourTick(ClientLevel level, RandomSource r, Burn b, BlockState state, double chance) {
        if (r.nextDouble() > chance) {
            return;
        }
        // Two sprites per pass, matching the factor of two in the shared chance; quantity
        // already scales the chance.
        for (int i = 0; i < 2; i++) {
            double x = b.pos.getX() + 0.15 + r.nextDouble() * 0.7;
            double y = b.pos.getY() + 0.10 + r.nextDouble() * 0.8;
            double z = b.pos.getZ() + 0.15 + r.nextDouble() * 0.7;
            sprite(level, r, b.look, b.rgb, x, y, z, b.caster, b.wet, false);
        }
    }

    /** One-shot burst of sprites across a block. */
    private static void puff(ClientLevel level, BlockPos pos, boolean wet, int look, int rgb, Vec3 caster) {
        RandomSource r = level.random;
        double amount = GlowFx.quantity();
        // At least two sprites per puff. At quantity 1.0, round(6) gives 6; at 0.25, round(1.5)
        // gives 2.
        int n = (int) Math.max(2, Math.round(6 * amount));
        for (int i = 0; i < n; i++) {
            double x = pos.getX() + 0.1 + r.nextDouble() * 0.8;
            double y = pos.getY() + 0.1 + r.nextDouble() * 0.8;
            double z = pos.getZ() + 0.1 + r.nextDouble() * 0.8;
            sprite(level, r, look, rgb, x, y, z, caster, wet, true);
        }
    }

    /**
     * One sprite in the style of the given look; some looks drift towards the
     * caster. Puff sprites are drawn somewhat larger.
     */
    private static void sprite(ClientLevel level, RandomSource r, int look, int rgb,
                               double x, double y, double z, Vec3 caster, boolean wet, boolean puff) {
        double toX = caster.x - x;
        double toY = caster.y - y;
        double toZ = caster.z - z;
        // The floor of 0.5 keeps the division finite when a sprite sits on the caster. Within half
        // a block the direction comes out shorter than unit length, so the drift there is weaker.
        double len = Math.max(0.5, Math.sqrt(toX * toX + toY * toY + toZ * toZ));
        toX /= len;
        toY /= len;
        toZ /= len;

        // Direction towards the caster is computed before this check but used only by the styled
        // sprites below.
        if (!GlowFx.on()) {
            // With the layer off, fall back to vanilla flame or smoke
            // rather than emitting nothing
            level.addParticle(look == DigBurnPayload.FIRE ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
                    x, y, z, 0.0, 0.03, 0.0);
            return;
        }

        // Puff sprites are 20% larger; the scale applies only to the main size arguments, not to
        // rock, drop or steam.
        float k = puff ? 1.2f : 1.0f;
        switch (look) {
            case DigBurnPayload.EARTH -> {
                if (r.nextInt(4) == 0) {
                    GlowFx.drift(level, "rock", x, y, z,
                            r.nextGaussian() * 0.02, -0.04, r.nextGaussian() * 0.02,
                            0xB89060, 0.07f, 0.05f, 16, 1.0f);
                } else {
                    GlowFx.drift(level, "mote", x, y, z,
                            r.nextGaussian() * 0.01, -0.025, r.nextGaussian() * 0.01,
                            rgb, 0.12f * k, 0.05f, 20, 0.9f);
                }
            }
            case DigBurnPayload.FIRE -> {
                if (r.nextInt(3) == 0) {
                    GlowFx.drift(level, "spark", x, y, z,
                            r.nextGaussian() * 0.04, 0.05 + r.nextDouble() * 0.05, r.nextGaussian() * 0.04,
                            rgb, 0.10f * k, 0.03f, 14, 1.0f);
                } else {
                    GlowFx.drift(level, "ember", x, y, z,
                            r.nextGaussian() * 0.02, 0.04 + r.nextDouble() * 0.04, r.nextGaussian() * 0.02,
                            rgb, 0.12f * k, 0.04f, 18, 0.9f);
                }
            }
            case DigBurnPayload.WATER -> {
                if (r.nextInt(3) == 0) {
                    GlowFx.drift(level, "drop", x, y, z,
                            toX * 0.05, 0.03 + toY * 0.03, toZ * 0.05,
                            rgb, 0.08f, 0.04f, 20, 0.9f);
                } else {
                    GlowFx.drift(level, "smoke", x, y, z,
                            toX * 0.02, 0.05, toZ * 0.02,
                            0xE8F4FF, 0.18f * k, 0.38f, 24, 0.55f);
                }
            }
            case DigBurnPayload.AIR -> {
                GlowFx.drift(level, r.nextInt(3) == 0 ? "wind" : "mote", x, y, z,
                        toX * 0.12, 0.02 + toY * 0.06, toZ * 0.12,
                        0xF4FAFF, 0.14f * k, 0.05f, 16, 0.8f);
            }
            case DigBurnPayload.AETHER -> {
                GlowFx.drift(level, r.nextInt(3) == 0 ? "shine" : "mote", x, y, z,
                        r.nextGaussian() * 0.01, 0.03, r.nextGaussian() * 0.01,
                        rgb, 0.16f * k, 0.04f, 26, 0.9f);
            }
            default -> {
                GlowFx.drift(level, "glow", x, y, z,
                        r.nextGaussian() * 0.015, 0.035, r.nextGaussian() * 0.015,
                        rgb, 0.16f * k, 0.04f, 20, 0.8f);
            }
        }

        // Wet blocks also give off steam.
        if (wet && look != 2 && r.nextInt(2) == 0) {
            GlowFx.drift(level, "smoke", x, y, z,
                    0, 0.05, 0,
                    0xE8F4FF, 0.16f, 0.34f, 22, 0.45f);
        }
    }

    private static void edgeSpark(ClientLevel level, RandomSource r, Glow g) {
        // 0.52 puts the spark origin just outside the face. The spread of ±0.35 covers most of the
        // face.
        Vec3 c = Vec3.atCenterOf(g.pos).add(
                g.face.getStepX() * 0.52, g.face.getStepY() * 0.52, g.face.getStepZ() * 0.52);
        GlowFx.drift(level, "spark",
                c.x + (r.nextDouble() - 0.5) * 0.7, c.y + (r.nextDouble() - 0.5) * 0.7,
                c.z + (r.nextDouble() - 0.5) * 0.7,
                g.face.getStepX() * 0.02, 0.02, g.face.getStepZ() * 0.02,
                g.rgb, 0.07f, 0.02f, 10, 0.8f);
    }

    // ---- drawing -----------------------------------------------------------

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // Drawn after translucent blocks, so the translucent char and rim layers lie over water
        // and glass already in the frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        if (BURNS.isEmpty() && GLOWS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) {
            return;
        }

        Vec3 cam = event.getCamera().getPosition();
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        boolean low = QClientConfig.get(QClientConfig.EFFECT_QUALITY) == QClientConfig.EffectQuality.LOW;
        boolean emissive = GlowFx.additive();

        // Each stage's render types are flushed once, after every face has been
        // emitted, rather than once per block.
        boolean[] usedChar = new boolean[STAGES];
        boolean[] usedRim = new boolean[STAGES];
        boolean outlines = false;
        // Squared distance to compare against distToCenterSqr: 72 blocks gives 5184.
        double far = 72.0 * 72.0;

        for (Burn b : BURNS.values()) {
            if (b.pos.distToCenterSqr(cam) > far) {
                continue;
            }
            BlockState state = level.getBlockState(b.pos);
            VoxelShape shape = state.getShape(level, b.pos);
            if (shape.isEmpty()) {
                continue;
            }
            AABB box = shape.bounds();
            float age = b.age + pt;
            float progress = DigTiming.progress(age, b.total);
            Vec3 centre = Vec3.atCenterOf(b.pos);
            Vec3 toCaster = b.caster.subtract(centre).normalize();

            for (Direction d : Direction.values()) {
                if (!faceShows(level, b.pos, d, box)) {
                    continue;
                }
                float facing = (float) (d.getStepX() * toCaster.x
                        + d.getStepY() * toCaster.y + d.getStepZ() * toCaster.z);
                // Low quality skips the per-face offset: every face shows the block's overall
                // progress.
                float fp = low ? progress : DigTiming.faceProgress(progress, facing);
                int stage = DigTiming.stage(fp);
                // A negative stage means this face is not yet reached; nothing is drawn and no
                // batch is marked.
                if (stage < 0) {
                    continue; // this face has not been reached yet
                }
                // Light is sampled from the cell the face looks onto, which is where the face is
                // seen from.
                int light = LevelRenderer.getLightColor(level, b.pos.relative(d));

                if (low) {
                    // Low quality draws only the last char stage, faded in by progress.
                    face(pose, buffers.getBuffer(RenderType.entityTranslucent(CHAR[STAGES - 1])),
                            cam, b.pos, box, d, 255, 255, 255,
                            (int) (255 * Mth.clamp(progress * 1.1f, 0f, 1f)), light, b.pos.hashCode());
                    usedChar[STAGES - 1] = true;
                    continue;
                }

                float blend = DigTiming.blend(fp);
                // The same seed goes to every layer of a face, so the crossfaded char and rim
                // textures stay aligned.
                int seed = b.pos.hashCode();
                face(pose, buffers.getBuffer(RenderType.entityTranslucent(CHAR[stage])), cam, b.pos, box, d,
                        255, 255, 255, 255, light, seed);
                usedChar[stage] = true;
                if (stage + 1 < STAGES && blend > 0.02f) {
                    face(pose, buffers.getBuffer(RenderType.entityTranslucent(CHAR[stage + 1])), cam, b.pos, box, d,
                            255, 255, 255, (int) (255 * blend), light, seed);
                    usedChar[stage + 1] = true;
                }

                float rim = DigTiming.rim(progress);
                if (rim > 0.02f) {
                    int[] c = lift(b.rgb);
                    // 0xF000F0 is the packed full-bright light value, so emissive rims ignore
                    // local lighting.
                    int rimLight = emissive ? 0xF000F0 : light;
                    face(pose, rimType(buffers, stage, emissive), cam, b.pos, box, d,
                            c[0], c[1], c[2], (int) (255 * rim * (1f - blend)), rimLight, seed);
                    usedRim[stage] = true;
                    if (stage + 1 < STAGES && blend > 0.02f) {
                        face(pose, rimType(buffers, stage + 1, emissive), cam, b.pos, box, d,
                                c[0], c[1], c[2], (int) (255 * rim * blend), rimLight, seed);
                        usedRim[stage + 1] = true;
                    }
                }
            }
            // Outlines are drawn in a separate pass after every burn and glow is flushed. The
            // pulse is re-evaluated there for each burn.
            if (DigTiming.markPulse(age, b.total) > 0f) {
                outlines = true;
            }
        }

        for (Glow g : GLOWS) {
            if (g.pos.distToCenterSqr(cam) > far) {
                continue;
            }
            BlockState state = level.getBlockState(g.pos);
            VoxelShape shape = state.getShape(level, g.pos);
            if (shape.isEmpty()) {
                continue;
            }
            // Squared fade eases the glow out. At ttl 20, fade is 0.5 and alpha is 150 × 0.25 =
            // 37.
            float fade = Mth.clamp(g.ttl / (float) AFTERGLOW, 0f, 1f);
            int[] c = lift(g.rgb);
            face(pose, rimType(buffers, 1, emissive), cam, g.pos, shape.bounds(), g.face,
                    c[0], c[1], c[2], (int) (150 * fade * fade),
                    emissive ? 0xF000F0 : LevelRenderer.getLightColor(level, g.pos.relative(g.face)),
                    g.pos.hashCode());
            // Afterglows always use the second rim stage.
            usedRim[1] = true;
        }

        // Only the render types actually written this frame are flushed. The rim type must match
        // the one rimType chose for the same emissive flag.
        for (int i = 0; i < STAGES; i++) {
            if (usedChar[i]) {
                buffers.endBatch(RenderType.entityTranslucent(CHAR[i]));
            }
            if (usedRim[i]) {
                buffers.endBatch(emissive ? RenderType.eyes(RIM[i]) : RenderType.entityTranslucent(RIM[i]));
            }
        }
        if (outlines) {
            drawOutlines(pose, buffers, cam, pt, level);
        }
    }

    private static VertexConsumer rimType(MultiBufferSource buffers, int stage, boolean emissive) {
        return buffers.getBuffer(emissive
                ? RenderType.eyes(RIM[stage])
                : RenderType.entityTranslucent(RIM[stage]));
    }

    /**
     * A line box in the burn's colour around each burning block whose mark
     * pulse is positive, its alpha following the pulse.
     */
    private static void drawOutlines(PoseStack pose, MultiBufferSource.BufferSource buffers,
                                     Vec3 cam, float pt, ClientLevel level) {
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        for (Burn b : BURNS.values()) {
            float pulse = DigTiming.markPulse(b.age + pt, b.total);
            if (pulse <= 0f || level.getBlockState(b.pos).isAir()) {
                continue;
            }
            int[] c = lift(b.rgb);
            // Inflated by 0.004, slightly more than the 0.003 face offset, so the lines sit
            // outside the drawn quads. The box is moved into camera-relative space like the faces.
            AABB box = new AABB(b.pos).inflate(0.004).move(-cam.x, -cam.y, -cam.z);
            LevelRenderer.renderLineBox(pose, lines, box,
                    c[0] / 255.0f, c[1] / 255.0f, c[2] / 255.0f, Mth.clamp(pulse, 0f, 1f));
        }
        buffers.endBatch(RenderType.lines());
    }

    /** Washes a colour towards white: each channel is raised by 45, capped at 255. */
    private static int[] lift(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Example: 0xFF2010 becomes (255, 77, 61).
        return new int[]{Math.min(255, r + 45), Math.min(255, g + 45), Math.min(255, b + 45)};
    }

    private static boolean faceShows(ClientLevel level, BlockPos pos, Direction d, AABB box) {
        boolean onEdge = switch (d) {
            // The 1e-6 tolerance absorbs floating error in shape bounds that are meant to touch
            // the cell edge.
            case DOWN -> box.minY <= 1.0e-6;
            case UP -> box.maxY >= 1.0 - 1.0e-6;
            case NORTH -> box.minZ <= 1.0e-6;
            case SOUTH -> box.maxZ >= 1.0 - 1.0e-6;
            case WEST -> box.minX <= 1.0e-6;
            case EAST -> box.maxX >= 1.0 - 1.0e-6;
        };
        if (!onEdge) {
            // A face inset from the cell edge cannot be covered by a neighbour, so it is drawn
            // whenever it faces the caster.
            return true; // a face set in from the block edge is always visible
        }
        BlockPos nb = pos.relative(d);
        BlockState s = level.getBlockState(nb);
        return !s.isSolidRender(level, nb);
    }

    /**
     * One quad on a face of the box, pushed a hair outward along the face so it
     * sits above the block's own surface. The UVs are turned by the seed.
     */
    private static void face(PoseStack pose, VertexConsumer vc, Vec3 cam, BlockPos pos, AABB box,
                             Direction d, int r, int g, int b, int a, int light, int seed) {
        // Alphas of 2 or less are skipped, as they would be invisible.
        if (a <= 2) {
            return;
        }
        // Only the coordinate along the face's own normal is pushed out by e; the other edges stay
        // on the box.
        double e = 0.003;
        double x0 = pos.getX() + box.minX - cam.x - (d == Direction.WEST ? e : 0);
        double x1 = pos.getX() + box.maxX - cam.x + (d == Direction.EAST ? e : 0);
        double y0 = pos.getY() + box.minY - cam.y - (d == Direction.DOWN ? e : 0);
        double y1 = pos.getY() + box.maxY - cam.y + (d == Direction.UP ? e : 0);
        double z0 = pos.getZ() + box.minZ - cam.z - (d == Direction.NORTH ? e : 0);
        double z1 = pos.getZ() + box.maxZ - cam.z + (d == Direction.SOUTH ? e : 0);

        float[][] c = switch (d) {
            case DOWN -> new float[][]{
                    {(float) x0, (float) y0, (float) z1}, {(float) x0, (float) y0, (float) z0},
                    {(float) x1, (float) y0, (float) z0}, {(float) x1, (float) y0, (float) z1}};
            case UP -> new float[][]{
                    {(float) x0, (float) y1, (float) z0}, {(float) x0, (float) y1, (float) z1},
                    {(float) x1, (float) y1, (float) z1}, {(float) x1, (float) y1, (float) z0}};
            case NORTH -> new float[][]{
                    {(float) x1, (float) y1, (float) z0}, {(float) x1, (float) y0, (float) z0},
                    {(float) x0, (float) y0, (float) z0}, {(float) x0, (float) y1, (float) z0}};
            case SOUTH -> new float[][]{
                    {(float) x0, (float) y1, (float) z1}, {(float) x0, (float) y0, (float) z1},
                    {(float) x1, (float) y0, (float) z1}, {(float) x1, (float) y1, (float) z1}};
            case WEST -> new float[][]{
                    {(float) x0, (float) y1, (float) z0}, {(float) x0, (float) y0, (float) z0},
                    {(float) x0, (float) y0, (float) z1}, {(float) x0, (float) y1, (float) z1}};
            case EAST -> new float[][]{
                    {(float) x1, (float) y1, (float) z1}, {(float) x1, (float) y0, (float) z1},
                    {(float) x1, (float) y0, (float) z0}, {(float) x1, (float) y1, (float) z0}};
        };

        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        // floorMod keeps the turn in 0..3 even for a negative hash. Adding the ordinal turns the
        // six faces of one block differently.
        int turn = Math.floorMod(seed + d.ordinal(), 4);

        PoseStack.Pose last = pose.last();
        Matrix4f m = last.pose();
        for (int i = 0; i < 4; i++) {
            float[] p = c[i];
            // Shifting the UV index rotates the texture by a quarter turn per step without
            // changing the corner order.
            float[] t = uv[(i + turn) % 4];
            vc.addVertex(m, p[0], p[1], p[2])
                    .setColor(r, g, b, a)
                    .setUv(t[0], t[1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(last, d.getStepX(), d.getStepY(), d.getStepZ());
        }
    }
}
