package dev.zendera.quintessence.client.fx;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.network.RuneCirclesPayload;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Rune circles: the caster's runes drawn as small glowing circles, either in a turning rim around
 * a point or orbiting forward along a direction. Each rune is drawn with two textures: the ring of
 * its category, tinted in the rune's colour, and a white sigil generated from its id.
 *
 * <p>Sigils are generated from a hash of the rune id and registered as dynamic textures.</p>
 */
public final class RuneCircles {
    /** Ring texture per rune category. */
    private static final Map<Rune.Category, ResourceLocation> RINGS = new HashMap<>();
    /** Sigils, lazily registered as dynamic textures. */
    private static final Map<ResourceLocation, ResourceLocation> SIGILS = new HashMap<>();
    /** Rune lists received through {@link RuneCirclesPayload}, per caster entity id. */
    private static final Map<Integer, List<ResourceLocation>> SETS = new HashMap<>();

    static {
        // There is one ring texture per category, named after its serialized name.
        for (Rune.Category c : Rune.Category.values())
            RINGS.put(c, Quintessence.id("textures/effect/rune_ring_" + c.getSerializedName() + ".png"));
    }

    private RuneCircles() {
    }

    /* network input */

    public static void onPayload(RuneCirclesPayload payload) {
        // An empty list removes the caster, so SETS holds only casters with runes. near() relies
        // on this through containsKey.
        if (payload.runes().isEmpty()) SETS.remove(payload.caster());
        else SETS.put(payload.caster(), payload.runes());
    }

    /** Forgets every known rune list. */
    public static void clear() {
        SETS.clear();
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /* lookup */

    /** Needs rune circles on and effect quality above low; other players' circles need their own setting too. */
    private static boolean wanted(Player p) {
        // Low effect quality turns off every circle, your own included.
        if (!(boolean) QClientConfig.get(QClientConfig.RUNE_CIRCLES)
                || QClientConfig.get(QClientConfig.EFFECT_QUALITY) == QClientConfig.EffectQuality.LOW)
            return false;
        Minecraft mc = Minecraft.getInstance();
        // Your own circles always pass. Other players' circles also need their own setting.
        return p == mc.player || (boolean) QClientConfig.get(QClientConfig.RUNE_CIRCLES_OTHERS);
    }

    /** The caster's current rune list, or empty. */
    public static List<ResourceLocation> of(Player p) {
        // Lists are keyed by entity id.
        return wanted(p) ? SETS.getOrDefault(p.getId(), List.of()) : List.of();
    }

    /** The rune list of the nearest player within range that has one, or empty. */
    public static List<ResourceLocation> near(Vec3 at, double range) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || SETS.isEmpty()) return List.of();
        Player best = null;
        // Squared distances are compared, and starting at range² keeps only players within range.
        // Ties go to the later player.
        double bestD = range * range;
        for (Player p : mc.level.players()) {
            double d = p.distanceToSqr(at);
            if (d <= bestD && SETS.containsKey(p.getId())) {
                best = p;
                bestD = d;
            }
        }
        // This can still be empty when the settings hide that player's circles.
        return best == null ? List.of() : of(best);
    }

    /** Flushes the buffered glow quads of every ring and sigil texture. */
    public static void endBatches(MultiBufferSource.BufferSource buffers) {
        // Each texture has its own render type and buffer, so each is flushed. Sigils not yet
        // generated have nothing to flush.
        for (ResourceLocation ring : RINGS.values()) buffers.endBatch(RenderType.eyes(ring));
        for (ResourceLocation sigil : SIGILS.values()) buffers.endBatch(RenderType.eyes(sigil));
    }

    /* rune art */

    /** A rune's category and colour. */
    private record Look(Rune.Category category, int rgb) {
    }

    private static Look look(ResourceLocation id) {
        Minecraft mc = Minecraft.getInstance();
        // Callers skip runes that come back null here, and so do runes missing from the registry.
        if (mc.level == null) return null;
        Rune r = mc.level.registryAccess().registryOrThrow(QDatapackRegistries.RUNE).get(id);
        return r == null ? null : new Look(r.category(), r.color());
    }

    /** The 16x16 sigil of one rune: a mirrored 5x5 pattern generated from the id hash. */
    private static ResourceLocation sigil(ResourceLocation rune) {
        // Each rune's sigil is generated and registered once, then reused.
        return SIGILS.computeIfAbsent(rune, id -> {
            NativeImage img = new NativeImage(16, 16, false);
            // The eyes render type blends additively, so the black background adds nothing and
            // shows as empty.
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++) img.setPixelRGBA(x, y, 0xFF000000);
            // Only the low 15 bits are read below. The mixing spreads the rest of the string hash
            // into them.
            int h = id.toString().hashCode();
            h ^= h >>> 15;
            h *= 0x2C1B3C6D; // bit mixing of the hash
            h ^= h >>> 12;
            for (int y = 0; y < 5; y++)
                for (int x = 0; x < 3; x++) {
                    // Bits 0 to 14 choose 3 columns by 5 rows. The centre cell is always on, so no
                    // sigil is blank.
                    boolean on = ((h >>> (y * 3 + x)) & 1) != 0 || x == 2 && y == 2; // center dot
                    if (!on) continue;
                    // Column x is mirrored to 4 - x, and column 2 maps to itself. Each cell is 2x2
                    // pixels, covering pixels 3 to 12 and leaving a 3-pixel margin.
                    for (int px : new int[]{x, 4 - x}) fill(img, 3 + px * 2, 3 + y * 2);
                }
            // texture id under the mod's namespace, with the rune path reduced to valid characters
            ResourceLocation tex = Quintessence.id(
                    "dynamic/rune_sigil/" + id.getNamespace() + "/"
                            + id.getPath().replaceAll("[^a-z0-9/._-]", "_"));
            Minecraft.getInstance().getTextureManager().register(tex, new DynamicTexture(img));
            return tex;
        });
    }

    private static void fill(NativeImage img, int x, int y) {
        for (int dy = 0; dy < 2; dy++)
            for (int dx = 0; dx < 2; dx++) img.setPixelRGBA(x + dx, y + dy, 0xFFFFFFFF);
    }

    /** One rune: the tinted category ring and the white sigil, turning opposite ways. */
    private static void circle(PoseStack pose, MultiBufferSource buffers, ResourceLocation rune,
                               Look look, float radius, float alpha, float degrees) {
        if (radius <= 0.01F || alpha <= 0.02F) return;
        // ring tint: the rune colour, brightened
        int r = Math.min(255, (look.rgb() >> 16 & 0xFF) + 50);
        int g = Math.min(255, (look.rgb() >> 8 & 0xFF) + 50);
        int b = Math.min(255, (look.rgb() & 0xFF) + 50);
        // Alpha is clamped to 0..1 before scaling to 0..255.
        int a = (int) (255 * Mth.clamp(alpha, 0, 1));
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(degrees));
        quad(pose, buffers.getBuffer(RenderType.eyes(RINGS.get(look.category()))),
                radius, r, g, b, a);
        pose.popPose();
        pose.pushPose();
        pose.translate(0, 0.004, 0); // just above the ring to avoid z-fighting
        pose.mulPose(Axis.YP.rotationDegrees(-degrees * 0.6f));
        // The sigil is 0.46 of the ring's size and turns at 0.6 of its speed, the other way.
        quad(pose, buffers.getBuffer(RenderType.eyes(sigil(rune))),
                radius * 0.46f, 255, 255, 255, a);
        pose.popPose();
    }

    /** A flat square at the pose, both windings so culling never hides it. */
    private static void quad(PoseStack pose, VertexConsumer vc, float s, int r, int g,
                             int b, int a) {
        PoseStack.Pose last = pose.last();
        Matrix4f m = last.pose();
        // Each corner holds x, z, u, v. The square is 2s wide in the pose's XZ plane.
        float[][] c = {{-s, -s, 0, 0}, {-s, s, 0, 1}, {s, s, 1, 1}, {s, -s, 1, 0}};
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < 4; i++) {
                // The second pass reverses the corner order for the other winding.
                float[] v = c[pass == 0 ? i : 3 - i];
                vc.addVertex(m, v[0], 0, v[1]).setColor(r, g, b, a).setUv(v[2], v[3])
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(last, 0, 1, 0);
            }
    }

    /** Pop-in curve: fast grow with a small overshoot, then settle; linear with reduced flashes. */
    private static float pop(float t) {
        // Inputs outside 0..1 are clamped to 0 or 1.
        if (t <= 0) return 0;
        if (t >= 1) return 1;
        if ((boolean) QClientConfig.get(QClientConfig.REDUCE_FLASHES)) return t;
        // With c = 1.9, t = 0.5 gives about 1.11, which settles to 1 at t = 1.
        float c = 1.9f;
        float x = t - 1;
        return 1 + (c + 1) * x * x * x + c * x * x; // easeOutBack
    }

    /* the three poses */

    /** Rune rim of the player's runes around {@code at}; {@code held} drives the pop-in. */
    public static boolean ground(PoseStack pose, MultiBufferSource buffers, Player p, Vec3 at, float held,
                                 float radius, float alpha, float time) {
        List<ResourceLocation> runes = of(p);
        // Rims under radius 0.2 are not drawn.
        if (runes.isEmpty() || radius < 0.2F) return false;
        return rim(pose, buffers, runes, at, held, radius, alpha, time);
    }

    /** Rune rim of the given runes around {@code at}; {@code age} drives the pop-in. */
    public static boolean flash(PoseStack pose, MultiBufferSource buffers, List<ResourceLocation> runes, Vec3 at,
                                float age, float radius, float alpha, float time) {
        if (runes.isEmpty()) return false;
        return rim(pose, buffers, runes, at, age, radius, alpha, time);
    }

    /** Runes spaced around a circle, each popping in a little after the previous one. */
    private static boolean rim(PoseStack pose, MultiBufferSource buffers, List<ResourceLocation> runes,
                               Vec3 at, float held, float radius, float alpha, float time) {
        int n = runes.size();
        boolean drew = false;
        boolean calm = (boolean) QClientConfig.get(QClientConfig.REDUCE_FLASHES);
        for (int i = 0; i < n; i++) {
            Look look = look(runes.get(i));
            if (look == null) continue;
            // Each rune starts 1.6 later and grows over 5. For example, rune 2 starts at 3.2 and
            // is full at 8.2.
            float t = (held - i * 1.6f) / 5f;
            float scale = pop(t);
            if (scale <= 0) continue;
            // The first rune starts at -π/2, and runes are spaced evenly. With reduced flashes the
            // rim turns a third as fast.
            double angle = -Math.PI / 2 + 2 * Math.PI * i / n + time * (calm ? 0.01 : 0.03); // slowly turning
            float size = 0.20F + 0.04F * Mth.sin(time * 0.2f + i); // gently pulsing size
            pose.pushPose();
            // Runes sit at 0.98 of the radius, 0.05 above the centre.
            pose.translate(at.x + Math.cos(angle) * radius * 0.98, at.y + 0.05,
                    at.z + Math.sin(angle) * radius * 0.98);
            // Reduced flashes cap the alpha at 0.7.
            circle(pose, buffers, runes.get(i), look, size * scale, calm ? Math.min(alpha, 0.7f) : alpha, time * 4 + i * 60);
            pose.popPose();
            drew = true;
        }
        return drew;
    }

    /**
     * Runes orbiting along {@code dir} from {@code origin}: they gather, then speed forward over
     * {@code span}. Returns the point 3.45 blocks along {@code dir} once they have arrived, or
     * null while they are still moving.
     */
    public static Vec3 barrel(PoseStack pose, MultiBufferSource buffers, List<ResourceLocation> runes,
                              Vec3 origin, Vec3 dir, long age, long span, float time) {
        if (runes.isEmpty()) return null;
        // This turns the quads' up axis onto dir, so the circles face along it.
        Quaternionf face = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f((float) dir.x, (float) dir.y, (float) dir.z));
        // For example, with span 20 the orbit opens by 3.6, the runes move from 8 and arrive at
        // 18.
        float gather = 0.4F * span; // runes start moving forward after this
        float ride = 0.9F * span; // and have arrived after this
        Vec3 arrived = null;
        int n = runes.size();
        for (int i = 0; i < n; i++) {
            Look look = look(runes.get(i));
            if (look == null) continue;
            float open = Mth.clamp(age / (0.18F * span), 0, 1);
            float s = Mth.clamp((age - gather) / (ride - gather), 0, 1);
            // Arrived runes are no longer drawn. 3.45 is the reach at s = 1 (0.25 + 3.2).
            if (age >= ride) {
                arrived = origin.add(dir.scale(3.45));
                continue;
            }
            double reach = 0.25 + s * s * 3.2; // ease-in acceleration along the path
            // The orbit opens over the first 18% of the span and closes to zero on arrival.
            double orbit = 0.55 * (1 - s) * open;
            double angle = 2 * Math.PI * i / n + time * 0.12;
            // Later runes are slightly larger. Size shrinks to 40% on arrival and pops in over the
            // first 20% of the span.
            float size = (0.17F + 0.03F * i / Math.max(1, n)) * (1 - 0.6F * s)
                    * pop(age / (0.2F * span));
            pose.pushPose();
            pose.translate(origin.x + dir.x * reach, origin.y + dir.y * reach,
                    origin.z + dir.z * reach);
            pose.mulPose(face);
            pose.translate(Math.cos(angle) * orbit, 0, Math.sin(angle) * orbit);
            // Alpha falls from 1 to 0.2 as the runes arrive.
            circle(pose, buffers, runes.get(i), look, size, 1 - s * s * 0.8F, time * 6 + i * 50);
            pose.popPose();
        }
        return arrived;
    }

    /* glow echo */

    /** A glow echo for each known rune, on high effect quality only. */
    public static void echo(List<ResourceLocation> runes, Vec3 at, Vec3 dir) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || runes.isEmpty()) return;
        // Echoes need high effect quality. Unknown runes are skipped.
        if (QClientConfig.get(QClientConfig.EFFECT_QUALITY) != QClientConfig.EffectQuality.HIGH) return;
        for (ResourceLocation id : runes) {
            Look look = look(id);
            if (look != null) GlowFx.echo(mc.level, look.category(), at, dir, look.rgb());
        }
    }
}
