package dev.zendera.quintessence.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zendera.quintessence.client.gui.codex.CodexData;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.hex.HexKind;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.status.Statuses;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Draws status icons above nearby creatures: one icon per active status with a
 * draining arc around it. A Hound hex cast by you or by an ally is drawn through
 * walls.
 *
 * <p>Enabled/radius/max live in {@link QClientConfig}; per frame only the nearest
 * {@code max} creatures are drawn, and creatures outside the view frustum are
 * culled.
 */
public final class StatusIcons {
    private static final ResourceLocation WHITE =
        ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    /** Fallback mark for elemental statuses whose element has no item texture. */
    private static final ResourceLocation PLAIN_MARK =
        Quintessence.id("textures/status/marked.png");

    private StatusIcons() {
    }

    /**
     * distance is the squared distance to the camera. It is used for sorting, and its square root
     * is used for icon sizing.
     */
    private record Drawn(LivingEntity entity, double distance, List<Statuses.Entry> statuses) {
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // The event fires once per render stage; drawing only after entities keeps the icons to
        // one pass per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.options.hideGui || !QClientConfig.get(QClientConfig.STATUS_ICONS)) return;

        Vec3 cam = event.getCamera().getPosition();
        double radius = QClientConfig.get(QClientConfig.STATUS_RADIUS);
        double radiusSqr = radius * radius;
        long now = mc.level.getGameTime();
        // In first person the camera entity's own icons would sit in front of the
        // eyes, so it is skipped there; in third person it is drawn like any other.
        boolean firstPerson = mc.options.getCameraType().isFirstPerson();
        List<Drawn> shown = new ArrayList<>();
        // The list collects every candidate first, so that the nearest STATUS_MAX can be chosen
        // after sorting.
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living)) continue;
            if (living instanceof ArmorStand || living.isInvisible() || living.isSpectator()) continue;
            if (living == mc.getCameraEntity() && firstPerson) continue;
            double d = living.distanceToSqr(cam);
            // A creature you are hunting with a Hound is drawn out to twice the
            // normal radius, so it stays trackable from further away.
            boolean hunted = living != mc.player && Hexes.of(living).all().stream().anyMatch(h ->
                h.kind() == HexKind.HOUND && h.caster().equals(mc.player.getUUID()));
            if (d > (hunted ? radiusSqr * 4 : radiusSqr)) continue;
            // The box is inflated upward and sideways so a creature whose body is just off-screen
            // still counts when its icons, which float above the head, would be visible.
            if (!event.getFrustum().isVisible(living.getBoundingBoxForCulling().inflate(0.5, 1.2, 0.5))) continue;
            List<Statuses.Entry> statuses = Statuses.of(living, now);
            // Creatures with no active status take no slot in the STATUS_MAX budget.
            if (!statuses.isEmpty()) shown.add(new Drawn(living, d, statuses));
        }
        if (shown.isEmpty()) return;
        shown.sort(Comparator.comparingDouble(Drawn::distance));
        int max = QClientConfig.get(QClientConfig.STATUS_MAX);

        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // If there are more than max candidates, only the closest max are drawn, because the list
        // is sorted by distance.
        for (Drawn d : shown.subList(0, Math.min(max, shown.size()))) {
            LivingEntity e = d.entity;
            // Anchor above the head (higher when burning, to clear the flames).
            // Follow the entity's LERPED position — render runs every frame, so lerping
            // between ticks moves it smoothly along with the rendered mob.
            Vec3 at = new Vec3(
                Mth.lerp(partial, e.xo, e.getX()),
                Mth.lerp(partial, e.yo, e.getY()) + e.getBbHeight()
                    + (e.isOnFire() ? 0.35 + 0.45 * e.getBbHeight() : 0.8),
                Mth.lerp(partial, e.zo, e.getZ()));
            // Pull the anchor toward the camera so the icons sit in front of the
            // entity instead of inside it: by 30% of the distance, at most 0.9 blocks.
            Vec3 toCam = cam.subtract(at);
            // The floor of 0.01 avoids dividing by zero when the camera sits on the anchor.
            double away = Math.max(0.01, toCam.length());
            // For example, at 2 blocks away the pull is 0.6. From 3 blocks on, it is capped at
            // 0.9.
            double pull = Math.min(0.9, away * 0.3);
            at = at.add(toCam.scale(pull / away));
            // Keep the same angular size regardless of how far we pulled it in.
            float size = (0.36f * Math.max(1f, (float) Math.sqrt(d.distance) / 9f))
                * (float) ((away - pull) / away);
            pose.pushPose();
            pose.translate(at.x - cam.x, at.y - cam.y, at.z - cam.z);
            // Applying the camera rotation makes every quad face the viewer.
            pose.mulPose(event.getCamera().rotation());
            Matrix4f m = pose.last().pose();
            int n = d.statuses.size();
            for (int i = 0; i < n; i++) {
                // Icons are centred on the anchor and spaced 1.5 icon-widths apart. For example,
                // with n = 3 the offsets are +1.5, 0 and -1.5 times size.
                float cx = -(i - (n - 1) / 2f) * size * 1.5f;
                Statuses.Entry s = d.statuses.get(i);
                boolean hound = seeThrough(mc, s);
                // Two layers: the status icon, then the draining arc in the
                // element's colour (or the status's own colour when it has no element).
                quad(buffers.getBuffer(hound ? RenderType.textSeeThrough(icon(s)) : RenderType.text(icon(s))),
                    m, cx, 0, size / 2f, 0xFFFFFFFF);
                int rgb = s.element() != null ? CodexData.color(s.element()) : s.color();
                // The ring spans 0.55 to 0.62 of size, just outside the icon's half-size of 0.5.
                // Its alpha is fixed at 0xD0, and only the low 24 bits of the colour are kept.
                arc(buffers.getBuffer(hound ? RenderType.textSeeThrough(WHITE) : RenderType.text(WHITE)),
                    m, cx, 0, size * 0.55f, size * 0.62f, s.fraction(), 0xD0000000 | (rgb & 0xFFFFFF));
            }
            pose.popPose();
        }
        // This flushes the batched icon and arc quads before the frame moves on.
        buffers.endLastBatch();
    }

    private static boolean seeThrough(Minecraft mc, Statuses.Entry s) {
        if (s.hex() == null || s.hex().kind() != HexKind.HOUND) return false;
        if (s.hex().caster().equals(mc.player.getUUID())) return true; // mine
        // A caster who is not loaded on this client yields null, so that hex is drawn normally,
        // not through walls.
        Player caster = mc.level.getPlayerByUUID(s.hex().caster());
        return caster != null && caster.isAlliedTo(mc.player); // an ally's counts too
    }

    private static ResourceLocation icon(Statuses.Entry s) {
        if (s.element() == null) return s.icon(); // non-elemental statuses carry their own icon
        // Elemental statuses borrow their element's item texture, checked against the
        // resource manager so a missing texture falls back to the plain mark.
        return ELEMENT_ICONS.computeIfAbsent(s.element(), id -> {
            Element element = CodexData.elements().get(id);
            if (element == null) return PLAIN_MARK;
            ResourceLocation item = element.icon();
            ResourceLocation tex = ResourceLocation.fromNamespaceAndPath(item.getNamespace(),
                "textures/item/" + item.getPath() + ".png");
            return Minecraft.getInstance().getResourceManager().getResource(tex).isPresent() ? tex : PLAIN_MARK;
        });
    }

    /**
     * This is keyed by element id and holds either the item texture or PLAIN_MARK.
     */
    private static final Map<ResourceLocation, ResourceLocation> ELEMENT_ICONS =
        new HashMap<>();

    private static void vertex(VertexConsumer vc, Matrix4f m, float x, float y, float u, float v, int argb) {
        // 0xF000F0 is full block and sky light, so icons never darken at night or in caves.
        vc.addVertex(m, x, y, 0).setColor(argb).setUv(u, v).setLight(0xF000F0);
    }

    /** A camera-facing status quad (full brightness). */
    private static void quad(VertexConsumer vc, Matrix4f m, float cx, float cy, float h, int argb) {
        // Texture u runs from 1 at -h to 0 at +h, mirrored relative to x.
        vertex(vc, m, cx + h, cy - h, 0, 1, argb);
        vertex(vc, m, cx + h, cy + h, 0, 0, argb);
        vertex(vc, m, cx - h, cy + h, 1, 0, argb);
        vertex(vc, m, cx - h, cy - h, 1, 1, argb);
    }

    /**
     * A ring sweep around the icon covering {@code fraction} of a full turn, so
     * draining statuses read as timers. Built from thin quads over a white texture.
     */
    private static void arc(VertexConsumer vc, Matrix4f m, float cx, float cy,
                            float inner, float outer, float fraction, int argb) {
        // A full turn uses 24 segments, and shorter sweeps use proportionally fewer, with at least
        // one.
        int steps = Math.max(1, Math.round(24 * Mth.clamp(fraction, 0f, 1f)));
        if (fraction <= 0) return;
        float sweep = Mth.TWO_PI * Mth.clamp(fraction, 0f, 1f);
        for (int i = 0; i < steps; i++) {
            float a0 = sweep * i / steps;
            float a1 = sweep * (i + 1) / steps;
            // Starting at 12: (-sin a, cos a).
            float x0 = -Mth.sin(a0), y0 = Mth.cos(a0);
            float x1 = -Mth.sin(a1), y1 = Mth.cos(a1);
            // Every vertex samples the centre of the white texture, so the segment takes the
            // vertex colour alone.
            vertex(vc, m, cx + x0 * inner, cy + y0 * inner, 0.5f, 0.5f, argb);
            vertex(vc, m, cx + x0 * outer, cy + y0 * outer, 0.5f, 0.5f, argb);
            vertex(vc, m, cx + x1 * outer, cy + y1 * outer, 0.5f, 0.5f, argb);
            vertex(vc, m, cx + x1 * inner, cy + y1 * inner, 0.5f, 0.5f, argb);
        }
    }
}
