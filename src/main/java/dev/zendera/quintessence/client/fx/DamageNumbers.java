package dev.zendera.quintessence.client.fx;

import dev.zendera.quintessence.client.gui.ReactionFeed;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.network.DamageNumberPayload;
import dev.zendera.quintessence.network.ReactionCallPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector4f;

/**
 * Floating damage numbers and reaction callouts. They rise and fade
 * above the struck entity; the world pass projects them to the screen
 * and the GUI pass draws them.
 */
public final class DamageNumbers {
  private static final long LIFE_MS = 1100;
  /**
   * This caps the list; when full, the oldest entry is dropped to make room.
   */
  private static final int MAX_ALIVE = 40;
  // Numbers currently floating, oldest first.
  private static final List<Number> ALIVE = new ArrayList<>();

  private DamageNumbers() {}

  /**
   * A reaction just fired. If you are its source or its target, its
   * name goes to the reaction feed and floats above the target.
   */
  public static void onReaction(ReactionCallPayload p) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || mc.player == null
        || !QClientConfig.get(QClientConfig.REACTION_CALLOUTS)) return;
    // Callouts are shown only for reactions you caused or suffered, whatever the damage-number
    // mode.
    if (p.source() != mc.player.getId() && p.target() != mc.player.getId()) return;
    var name = Component.translatable(
        "reaction." + p.reaction().getNamespace() + "." + p.reaction().getPath());
    ReactionFeed.add(name, p.color());
    Entity e = mc.level.getEntity(p.target());
    if (e == null) return;
    if (ALIVE.size() >= MAX_ALIVE) ALIVE.remove(0);
    ALIVE.add(new Number(System.currentTimeMillis(),
        e.getX(), e.getY() + e.getBbHeight() + 0.35, e.getZ(),
        0, p.color(), 3, 0, name));
  }

  private record Number(
      long born,
      double x,
      double y,
      double z,
      float amount,
      int color,
      int kind,
      float drift,
      // Reaction name for kind 3; null otherwise.
      Component label) {}

  /** A damage number arrived from the server. */
  public static void onPayload(DamageNumberPayload p) {
    Minecraft mc = Minecraft.getInstance();
    QClientConfig.DamageMode mode = QClientConfig.get(QClientConfig.DAMAGE_NUMBERS);
    if (mc.level == null || mc.player == null || mode == QClientConfig.DamageMode.OFF) return;
    if (mode == QClientConfig.DamageMode.OWN
        && p.source() != mc.player.getId() && p.target() != mc.player.getId()) return;
    Entity e = mc.level.getEntity(p.target());
    if (e == null) return;
    if (ALIVE.size() >= MAX_ALIVE) ALIVE.remove(0);
    // Spread is between -0.3 and 0.3 sideways, halved on z, so hits on one entity do not stack.
    float spread = (mc.level.random.nextFloat() - 0.5F) * 0.6F;
    ALIVE.add(new Number(System.currentTimeMillis(),
        e.getX() + spread, e.getY() + e.getBbHeight() * 0.6, e.getZ() + spread * 0.5,
        p.amount(), p.color(), p.kind(), spread, null));
  }

  private static String text(Number n) {
    // Below 10, one decimal is shown (7.25 gives "7.3"). From 10 up it is rounded (12.6 gives
    // "13"). Kind 1 adds "!".
    String s = n.amount >= 10
        ? Integer.toString(Math.round(n.amount))
        : String.format(Locale.ROOT, "%.1f", n.amount);
    return n.kind == 1 ? s + "!" : s;
  }

  /**
   * The current screen position of one number (the world pass
   * projects it; the GUI pass draws from it).
   */
  private record Shown(Number n, float x, float y, float distance) {}

  private static final List<Shown> SHOWN = new ArrayList<>();

  /**
   * Prune the expired numbers and project the rest to the screen;
   * blocked or off-screen numbers never reach the GUI pass.
   */
  @SubscribeEvent
  public static void onWorld(RenderLevelStageEvent event) {
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
    // Cleared every world pass, so the GUI pass draws only this frame's projections. If the early
    // return below is taken, nothing is drawn.
    SHOWN.clear();
    Minecraft mc = Minecraft.getInstance();
    long now = System.currentTimeMillis();
    // Pruning uses each number's own lifetime, so callouts outlast damage numbers.
    ALIVE.removeIf(n -> now - n.born > life(n));
    if (ALIVE.isEmpty() || mc.level == null || mc.options.hideGui) return;

    net.minecraft.world.phys.Vec3 cam = event.getCamera().getPosition();
    int w = mc.getWindow().getGuiScaledWidth();
    int h = mc.getWindow().getGuiScaledHeight();
    org.joml.Matrix4f viewProjection =
        new org.joml.Matrix4f(event.getProjectionMatrix())
            .mul(event.getModelViewMatrix());
    for (Number n : ALIVE) {
      float age = (now - n.born) / (float) life(n);
      // Eased rise: fast at first, then slowing down.
      double rise = 0.7 * (1 - (1 - age) * (1 - age));
      Vector4f clip = viewProjection.transform(new Vector4f(
          (float) (n.x - cam.x), (float) (n.y + rise - cam.y), (float) (n.z - cam.z), 1));
      // w near or below zero means the point is at or behind the camera. It is skipped before the
      // divide.
      if (clip.w <= 0.05F) continue;
      float nx = clip.x / clip.w, ny = clip.y / clip.w;
      // The 1.1 margin keeps numbers just past the edge, which are still partly visible.
      if (Math.abs(nx) > 1.1F || Math.abs(ny) > 1.1F) continue;
      // Hidden behind a wall, it is not drawn.
      net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(
          n.x, n.y + rise, n.z);
      // The ray runs from the camera against visual block shapes, ignoring fluids and the player.
      if (mc.level.clip(new net.minecraft.world.level.ClipContext(cam, to,
              net.minecraft.world.level.ClipContext.Block.VISUAL,
              net.minecraft.world.level.ClipContext.Fluid.NONE,
              mc.player)).getType()
          == net.minecraft.world.phys.HitResult.Type.BLOCK) continue;
      // NDC to GUI pixels, with y flipped because NDC y points up. nx = 0 maps to w / 2.
      SHOWN.add(new Shown(n,
          (nx * 0.5F + 0.5F) * w,
          (1 - (ny * 0.5F + 0.5F)) * h,
          (float) cam.distanceTo(to)));
    }
  }

  /** Draws the projected numbers on top of the HUD. */
  @SubscribeEvent
  public static void onGui(RenderGuiEvent.Post event) {
    if (SHOWN.isEmpty()) return;
    Minecraft mc = Minecraft.getInstance();
    GuiGraphics g = event.getGuiGraphics();
    Font font = mc.font;
    long now = System.currentTimeMillis();
    for (Shown s : SHOWN) {
      Number n = s.n;

      float age = Mth.clamp((now - n.born) / (float) life(n), 0, 1);
      // Fully opaque for the first 60% of life, then fading over the last 40%: age 0.8 gives 127.
      int alpha = (int) (Mth.clamp((1 - age) / 0.4F, 0, 1) * 255);
      if (alpha < 8) continue;
      // Dark colors are brightened so the number stays legible.
      int rgb = lift(n.kind == 2 ? 0xFFD24A : n.color & 0xFFFFFF);

      if (n.kind == 3) {
        // Reaction callout: pops in, bold with a dark offset shadow,
        // scaled by distance within limits.
        float big = Mth.clamp(11F / Math.max(1F, s.distance), 0.9F, 2.2F)
            * (age < 0.12F ? 0.5F + age * 4.2F : 1F);
        g.pose().pushPose();
        // Z 210 puts callouts above plain numbers, which use 200.
        g.pose().translate(s.x, s.y, 210);
        g.pose().scale(big, big, 1F);
        var label = n.label.copy().withStyle(net.minecraft.ChatFormatting.BOLD);
        int w2 = font.width(label);
        // The shadow is the label color with each channel halved, offset by one pixel.
        g.drawString(font, label, -w2 / 2 + 1, -3, alpha << 24 | (n.color >> 1) & 0x7F7F7F, false);
        g.drawString(font, label, -w2 / 2, -4, alpha << 24 | lift(n.color & 0xFFFFFF), false);
        g.pose().popPose();
        continue;
      }
      float size = Mth.clamp(9F / Math.max(1F, s.distance), 0.8F, 1.8F)
          * (n.kind == 2 ? 1.6F : n.kind == 1 ? 1.3F : 1F)
          // Snap-in: a fresh number starts smaller and grows to full size.
          * (age < 0.10F ? 0.6F + age * 4F : 1F);
      String text = text(n);
      g.pose().pushPose();
      g.pose().translate(s.x, s.y, 200);
      g.pose().scale(size, size, 1F);
      g.drawString(font, text, -font.width(text) / 2, -4, (alpha << 24) | rgb, true);
      g.pose().popPose();
    }
  }

  private static long life(Number n) {
    // Callouts live 1.9 s, damage numbers 1.1 s.
    return n.kind == 3 ? 1900L : LIFE_MS;
  }

  /** Brighten a dark color so the number is legible. */
  private static int lift(int rgb) {
    int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
    int max = Math.max(r, Math.max(g, b));
    if (max >= 150) return rgb;
    // Scales the brightest channel up to 150: (60, 30, 0) becomes (150, 75, 0). Black stays black,
    // and Math.max avoids dividing by zero.
    float k = 150F / Math.max(1, max);
    return Math.min(255, (int) (r * k)) << 16
        | Math.min(255, (int) (g * k)) << 8
        | Math.min(255, (int) (b * k));
  }
}
