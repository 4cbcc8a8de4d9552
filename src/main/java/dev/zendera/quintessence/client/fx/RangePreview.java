package dev.zendera.quintessence.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.client.QKeys;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.ProjectileDrop;
import dev.zendera.quintessence.magic.spells.SpellPreview;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.DoubleUnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Previews the wand's selected spell while aiming.
 *
 * <p>Path spells draw a dotted line to the aimed point, bent down by their drop when the bolt
 * arcs (see {@link ProjectileDrop}), and end in a marker. Rays draw a dotted straight line, cones
 * a fan of lines, and area spells a ring on the ground around yourself or the aimed point.</p>
 *
 * <p>A text line under the crosshair shows the mana cost and the remaining (or full) cooldown.
 * The lines are grey without enough mana, red with a harmful spell on an enemy, green with a
 * friendly spell on a player, and the spell's own colour otherwise.</p>
 */
public final class RangePreview {
    // line colours: not enough mana, enemy under a harmful spell, player under a friendly spell
    private static final int GREY = 0x8A8A96;
    private static final int RED = 0xFF5050;
    private static final int GREEN = 0x60E08A;

    private RangePreview() {}

    /** Compiled thing worth previewing, if the settings and the situation allow it. */
    private static Optional<CompiledSpell> wanted(Minecraft mc) {
        Player p = mc.player;
        // The preview is skipped without a player or level, while a screen is open, or with the
        // GUI hidden. Later steps rely on mc.player and mc.level being set.
        if (p == null || mc.level == null || mc.screen != null || mc.options.hideGui) return Optional.empty();
        QClientConfig.PreviewMode mode = QClientConfig.get(QClientConfig.PREVIEW);
        // The && binds tighter than ||, so this stops on OFF, or on HOLD while the cast key is up.
        if (mode == QClientConfig.PreviewMode.OFF || mode == QClientConfig.PreviewMode.HOLD && !QKeys.CAST.isDown()) return Optional.empty();
        return ClientSpells.view(p, ClientSpells.selected(p)).spell();
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent e) {
        // The event fires once per stage, so this draws only once per frame, after translucent
        // blocks.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        Optional<CompiledSpell> spell = wanted(mc);
        if (spell.isEmpty()) return;
        SpellPreview.Plan plan = SpellPreview.plan(spell.get());
        if (plan.kind() == SpellPreview.Kind.NONE) return;

        Player p = mc.player;
        Level level = mc.level;
        Vec3 cam = e.getCamera().getPosition();
        // The eye is interpolated with the frame's partial tick so the line start follows the
        // smoothed camera.
        Vec3 eye = p.getEyePosition(e.getPartialTick().getGameTimeDeltaPartialTick(false));
        Vec3 look = p.getViewVector(1f);
        // This sits 0.5 blocks ahead of the eye and 0.3 below it.
        Vec3 hand = eye.add(look.scale(0.5)).add(0, -0.3, 0); // roughly where the wand is held

        // the first living body along the aim, else the first block or the end of the range
        Target target = aim(level, p, eye, look, plan.range());
        // The colour needs the target's entity, so it is worked out after aiming.
        int color = colour(spell.get(), p, target);

        PoseStack pose = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        PoseStack.Pose last = pose.last();

        switch (plan.kind()) {
            case PATH -> {
                // the line ends at the aimed point, at most the spell's range away
                double len = Math.max(1, Math.min(plan.range(), eye.distanceTo(target.point)));
                // drop only applies when the spell has no path shape of its own
                double accel = plan.path().isEmpty() ? spell.get().dropAccel() : 0;
                // A null drop means the path stays straight, and the marker then sits on the aimed
                // point.
                DoubleUnaryOperator drop = accel > 0
                        ? d -> ProjectileDrop.fallAt(d, plan.range(), spell.get().speed(),
                        QConfig.get(QConfig.DROP_START), accel)
                        : null;
                // The direction runs from the hand rather than the eye, so the line meets the
                // aimed point.
                Vec3 path = target.point.subtract(hand);
                for (List<Vec3> chain : SpellPreview.path(plan.path(), hand, path.normalize(),
                        len, drop)) {
                    // each line of the path is drawn dotted
                    for (List<Vec3> dash : SpellPreview.dotted(chain))
                        segment(lines, last, cam, dash.get(0), dash.get(1), color);
                }
                // with drop, the marker sits where the fall puts the end of the line
                Vec3 lead = drop == null ? target.point
                        : hand.add(path.normalize().scale(len))
                                .add(0, -drop.applyAsDouble(len), 0);
                // The marker uses the plan's radius when it is positive, else 0.45.
                marker(lines, last, cam, level, lead,
                        plan.radius() > 0 ? plan.radius() : 0.45, color);
            }
            case RAY -> {
                // a dotted straight line from the hand to the aimed point
                Vec3 path = target.point.subtract(hand);
                // The first chain of a shapeless path is used, at least 1 block long from the hand
                // to the aimed point.
                for (List<Vec3> dash : SpellPreview.dotted(
                        SpellPreview.path(Optional.empty(), hand, path.normalize(),
                                Math.max(1, hand.distanceTo(target.point))).get(0)))
                    segment(lines, last, cam, dash.get(0), dash.get(1), color);
                marker(lines, last, cam, level, target.point,
                        plan.radius() > 0 ? plan.radius() : 0.4, color);
            }
            case CONE -> {
                // The fan starts 0.4 below the eye with the aim's vertical part removed, so it
                // spreads flat. Its points are joined solid, not dotted.
                for (List<Vec3> chain : SpellPreview.fan(eye.add(0, -0.4, 0),
                        new Vec3(look.x, 0, look.z), plan.angle(), plan.range(), 5))
                    for (int i = 0; i + 1 < chain.size(); i++)
                        segment(lines, last, cam, chain.get(i), chain.get(i + 1), color);
            }
            // This ring is centred on the player's feet, not the aimed point.
            case RING_SELF -> ring(lines, last, cam, level, p.position(), plan.radius(), color);
            case RING_TARGET -> ring(lines, last, cam, level, target.point, plan.radius(), color);
            case MARKER -> marker(lines, last, cam, level, target.point, 0.5, color);
            default -> {}
        }
        // Flushing now draws the lines with this stage's pose, before the next stage reuses the
        // shared buffers.
        buffers.endBatch(RenderType.lines());
    }

    // --- targeting and colour ---------------------------------------------------------------

    private record Target(Vec3 point, LivingEntity entity) {}

    /** The first living body up to the first block hit, else that block hit or the end of the range. */
    private static Target aim(Level level, Player p, Vec3 eye, Vec3 look, double range) {
        // Without a hit, the aim ends a full range away.
        Vec3 to = eye.add(look.scale(range));
        HitResult block = level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, p));
        // The search is cut at the first block, so bodies behind walls are never picked.
        if (block.getType() != HitResult.Type.MISS) to = block.getLocation();
        // The search box is the segment grown by 1, and each entity's hitbox is grown by 0.3.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(level, p, eye, to,
                new AABB(eye, to).inflate(1), e -> e instanceof LivingEntity && e.isAlive()
                        && e.isPickable(), 0.3f);
        if (hit != null && hit.getEntity() instanceof LivingEntity le)
            return new Target(hit.getLocation(), le);
        // Without a living body, the target is the block hit point or the end of the range.
        return new Target(to, null);
    }

    private static int colour(CompiledSpell s, Player p, Target t) {
        // Mana is checked first, so grey wins over the red and green hints.
        if (p.getData(QAttachments.MANA).mana() < s.manaCost()) return GREY;
        if (t.entity != null) {
            if (t.entity instanceof Enemy && !s.friendly()) return RED;
            if (t.entity instanceof Player && s.friendly()) return GREEN;
        }
        // The alpha byte is masked off, leaving RGB only.
        return s.color() & 0xFFFFFF;
    }

    // --- drawing ----------------------------------------------------------------------------

    private static void segment(VertexConsumer vc, PoseStack.Pose last, Vec3 cam, Vec3 a, Vec3 b,
            int rgb) {
        Vec3 n = b.subtract(a);
        // A near-zero segment has no direction to use as its line normal, so it is dropped.
        if (n.lengthSqr() < 1e-8) return;
        n = n.normalize();
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, bl = rgb & 0xFF;
        // Vertices are relative to the camera, so the floats stay small far from the world origin.
        // Alpha is fixed at 235.
        vc.addVertex(last, (float) (a.x - cam.x), (float) (a.y - cam.y), (float) (a.z - cam.z))
                .setColor(r, g, bl, 235).setNormal(last, (float) n.x, (float) n.y, (float) n.z);
        vc.addVertex(last, (float) (b.x - cam.x), (float) (b.y - cam.y), (float) (b.z - cam.z))
                .setColor(r, g, bl, 235).setNormal(last, (float) n.x, (float) n.y, (float) n.z);
    }

    /** Puts a point onto the block surface below it (searched from 1.2 above to 4 below), or lifts it slightly if nothing is there. */
    private static Vec3 onGround(Level level, Vec3 p) {
        // The search runs from 1.2 above the point to 4 below it.
        Vec3 from = new Vec3(p.x, p.y + 1.2, p.z), to = new Vec3(p.x, p.y - 4, p.z);
        HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, Minecraft.getInstance().player));
        // With no surface found, the point is only lifted 0.05. Otherwise it sits 0.06 above the
        // hit so it draws over the block.
        return hit.getType() == HitResult.Type.MISS ? p.add(0, 0.05, 0)
                : new Vec3(p.x, hit.getLocation().y + 0.06, p.z);
    }

    private static void ring(VertexConsumer vc, PoseStack.Pose last, Vec3 cam, Level level, Vec3 centre,
            double radius, int rgb) {
        // Rings wider than 4 get 64 points, others 40.
        List<Vec3> ring = SpellPreview.ring(centre, radius, radius > 4 ? 64 : 40);
        Vec3 prev = null;
        for (int i = 0; i < ring.size(); i++) {
            Vec3 cur = onGround(level, ring.get(i));
            // Only even indices draw a segment back to the previous point, leaving gaps. With 40
            // points, (1,2), (3,4) … (37,38) give 19 dashes. Each point is grounded on its own, so
            // the ring follows the terrain.
            if (prev != null && i % 2 == 0) segment(vc, last, cam, prev, cur, rgb);
            prev = cur;
        }
        // The centre marker is not grounded.
        marker(vc, last, cam, level, centre, 0.25, rgb);
    }

    /** A small marker: a circle plus three axis lines. */
    private static void marker(VertexConsumer vc, PoseStack.Pose last, Vec3 cam, Level level, Vec3 at,
            double size, int rgb) {
        List<Vec3> circle = SpellPreview.ring(at, size, 14);
        for (int i = 0; i + 1 < circle.size(); i++)
            segment(vc, last, cam, circle.get(i), circle.get(i + 1), rgb);
        // The three axis lines are each 2 × size long, crossing at the point.
        segment(vc, last, cam, at.add(-size, 0, 0), at.add(size, 0, 0), rgb);
        segment(vc, last, cam, at.add(0, 0, -size), at.add(0, 0, size), rgb);
        segment(vc, last, cam, at.add(0, -size, 0), at.add(0, size, 0), rgb);
    }

    // --- the readout ------------------------------------------------------------------------

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // The cost readout has its own setting, separate from the preview mode.
        if (!(boolean) QClientConfig.get(QClientConfig.PREVIEW_COST)) return;
        Optional<CompiledSpell> spell = wanted(mc);
        // This uses the same gating as the world preview, so the text shows only when lines would.
        if (spell.isEmpty() || SpellPreview.plan(spell.get()).kind() == SpellPreview.Kind.NONE) return;
        Player p = mc.player;
        CompiledSpell s = spell.get();
        boolean noMana = p.getData(QAttachments.MANA).mana() < s.manaCost();
        // The remaining cooldown is in ticks, counted against the level's game time.
        long left = p.getData(QAttachments.COOLDOWNS).remaining(s.id(), p.level().getGameTime());
        Component line = Component.translatable("quintessence.preview.cost",
                String.format(Locale.ROOT, "%.1f", s.manaCost()),
                String.format(Locale.ROOT, "%.1f", (left > 0 ? left : s.cooldown()) / 20.0));
        GuiGraphics g = e.getGuiGraphics();
        // The text sits 12 pixels below the screen centre.
        int x = g.guiWidth() / 2, y = g.guiHeight() / 2;
        g.drawCenteredString(mc.font, line, x, y + 12,
                noMana ? 0xFFE06C6C : left > 0 ? 0xFFB0A4C6 : 0xFFEDE6F7);
    }
}
