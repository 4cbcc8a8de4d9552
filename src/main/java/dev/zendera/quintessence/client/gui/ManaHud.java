package dev.zendera.quintessence.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.BloodDebt;
import dev.zendera.quintessence.magic.ManaCost;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.permanent.Auras;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * HUD layers for the mana row (orbs or a bar, tinted by the cost source, with
 * reserved mana dimmed and blood debt drawn underneath) and for the centered
 * experience level with the potential orb. Position, scale, style and the
 * number overlay come from {@link dev.zendera.quintessence.core.QClientConfig};
 * the row blinks red while the server reports a steering warning.
 */
public final class ManaHud {

  private static final ResourceLocation EMPTY = Quintessence.id("mana_orb_empty");
  private static final ResourceLocation HALF = Quintessence.id("mana_orb_half");
  private static final ResourceLocation FULL = Quintessence.id("mana_orb_full");

  /** Cost source of the selected spell — recomputed at most once per game tick. */
  private static ManaCost.Source source = ManaCost.Source.MANA;

  /**
   * Long.MIN_VALUE never equals a game time, so the first call always computes the source.
   */
  private static long sourceTick = Long.MIN_VALUE;

  /** Whether the hunger row was drawn during the previous frame. */
  private static boolean hungerShown = true;

  /** Set when the hunger layer is drawn during the current frame. */
  private static boolean hungerThisFrame;

  /** State from the last control payload sent by the server. */
  private static boolean steering;

  private static boolean warn;

  public static void receiveControl(dev.zendera.quintessence.network.ControlPayload payload) {
    steering = payload.active();
    // A warning is kept only while steering is active, so a payload that ends steering also clears
    // the blink.
    warn = payload.active() && payload.warn();
  }

  private ManaHud() {}

  public static void register(RegisterGuiLayersEvent event) {
    event.registerAbove(VanillaGuiLayers.FOOD_LEVEL, Quintessence.id("mana_bar"), ManaHud::renderMana);
    event.registerAbove(VanillaGuiLayers.EXPERIENCE_LEVEL, Quintessence.id("experience_level"), ManaHud::renderLevel);
  }

  @SubscribeEvent
  public static void onFrame(RenderGuiEvent.Pre event) {
    // Reset at frame start; the food layer's post event sets it again, and the frame end copies it
    // into hungerShown.
    hungerThisFrame = false;
  }

  @SubscribeEvent
  public static void onLayerPre(RenderGuiLayerEvent.Pre event) {
    // The vanilla level number is replaced by the centered one drawn in renderLevel.
    if (event.getName().equals(VanillaGuiLayers.EXPERIENCE_LEVEL) && QClientConfig.get(QClientConfig.CENTER_LEVEL)) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent
  public static void onLayerPost(RenderGuiLayerEvent.Post event) {
    if (event.getName().equals(VanillaGuiLayers.FOOD_LEVEL)) {
      hungerThisFrame = true;
    }
  }

  @SubscribeEvent
  public static void onFrameEnd(RenderGuiEvent.Post event) {
    // rowY reads this value on the next frame, so the row follows the hunger row one frame late.
    hungerShown = hungerThisFrame;
  }

  /** The y of the mana row for the configured mode, or Integer.MIN_VALUE when
   *  the bar is off. The automatic mode moves one row up when the hunger row
   *  was drawn last frame or the player rides a living mount. */
  static int rowY(int guiHeight) {
    var mode = QClientConfig.get(QClientConfig.MANA_BAR);
    if (mode == QClientConfig.ManaBar.OFF) {
      return Integer.MIN_VALUE;
    }
    boolean above = switch (mode) {
      case ABOVE_HUNGER -> true;
      case HUNGER_ROW -> false;
      default -> hungerShown || (Minecraft.getInstance().player != null
          && Minecraft.getInstance().player.getVehicle() instanceof LivingEntity);
    };
    // 39 px from the bottom is the hunger row. With guiHeight 240 and offset 0 that is 201, or 191
    // one row up.
    return guiHeight - 39 - (above ? 10 : 0) + QClientConfig.get(QClientConfig.MANA_BAR_Y);
  }

  private static void renderMana(GuiGraphics g, DeltaTracker delta) {
    Minecraft mc = Minecraft.getInstance();
    Player player = mc.player;
    // Nothing is drawn where the game mode cannot hurt the player.
    if (player == null || mc.options.hideGui || mc.gameMode == null || !mc.gameMode.canHurtPlayer()) {
      return;
    }
    int y = rowY(g.guiHeight());
    if (y == Integer.MIN_VALUE) {
      return;
    }
    if (!Paths.awakened(player)) {
      return;
    }
    ManaPool pool = player.getData(QAttachments.MANA);
    float max = pool.max();
    // With a blood pact the row is still shown without any mana pool.
    if (max <= 0 && !ManaCost.bloodPact(player)) {
      return;
    }
    float mana = pool.mana();
    int right = g.guiWidth() / 2 + 91 + QClientConfig.get(QClientConfig.MANA_BAR_X);
    float scale = QClientConfig.get(QClientConfig.MANA_BAR_SCALE) / 100.0f;
    // Scaled around the row's bottom-right corner.
    g.pose().pushPose();
    // Translating to the bottom-right corner, scaling, then translating back keeps that corner
    // fixed while the row grows or shrinks.
    g.pose().translate(right, y + 9, 0);
    g.pose().scale(scale, scale, 1);
    g.pose().translate(-right, -(y + 9), 0);
    // While warned, the row is tinted for 5 ticks and plain for the next 5.
    boolean blink = warn && steering && mc.level != null && mc.level.getGameTime() / 5 % 2 == 0;
    if (blink) {
      // Red tint over the whole readout while the server warns during steering.
      RenderSystem.setShaderColor(1.0f, 0.35f, 0.35f, 1.0f);
    }
    try {
      drawMana(g, mc, player, pool, max, mana, right, y);
    } finally {
      if (blink) {
        RenderSystem.setShaderColor(1, 1, 1, 1);
      }
      g.pose().popPose();
    }
  }

  private static void drawMana(GuiGraphics g, Minecraft mc, Player player, ManaPool pool, float max, float mana,
      int right, int y) {
    // Mana reserved by thralls and auras lowers the max-mana attribute; the
    // row is measured against the unreserved maximum and the reserved tail
    // is drawn dimmed.
    AttributeInstance reservation = player.getAttribute(QAttributes.MAX_MANA);
    AttributeModifier held = reservation == null ? null : reservation.getModifier(Thralls.RESERVATION_ID);
    AttributeModifier aura = reservation == null ? null : reservation.getModifier(Auras.RESERVATION_ID);
    // Each reservation is a negative modifier clamped to 0..0.95, and they combine
    // multiplicatively. Thralls -0.2 and aura -0.3 leave 0.8 × 0.7 = 0.56 unreserved.
    double left = (1.0 - (held == null ? 0 : net.minecraft.util.Mth.clamp(-held.amount(), 0, 0.95)))
        * (1.0 - (aura == null ? 0 : net.minecraft.util.Mth.clamp(-aura.amount(), 0, 0.95)));
    // Combined reserved fraction of the whole row.
    double share = net.minecraft.util.Mth.clamp(1.0 - left, 0, 0.95);
    // This is the unreserved maximum: max 56 with share 0.44 gives 100.
    float whole = (float) (max / (1.0 - share));
    // Counts half-orbs out of 20, rounding up so any mana shows at least half an orb. Mana 28 of
    // 100 gives 5.6, which becomes 6, or 3 full orbs.
    int units = max <= 0 ? 0 : net.minecraft.util.Mth.clamp((int) Math.ceil(mana / whole * 20), 0, 20);
    // Share 0.44 reserves round(8.8) = 9 half-orbs, so orbs with i*2 >= 11 (i = 6..9, the left
    // end) are dimmed.
    int darkFrom = 20 - (int) Math.round(share * 20);
    // Without a mana pool, the row only exists through a blood pact and is always tinted as blood.
    ManaCost.Source src = max <= 0 ? ManaCost.Source.BLOOD : source(player);
    String tint = switch (src) {
      case BLOOD -> "_blood";
      case ITEM -> "_item";
      default -> "";
    };
    ResourceLocation empty = tint.isEmpty() ? EMPTY : Quintessence.id("mana_orb_empty" + tint);
    ResourceLocation half = tint.isEmpty() ? HALF : Quintessence.id("mana_orb_half" + tint);
    ResourceLocation full = tint.isEmpty() ? FULL : Quintessence.id("mana_orb_full" + tint);
    RenderSystem.enableBlend();
    if (QClientConfig.get(QClientConfig.MANA_STYLE) == QClientConfig.ManaStyle.BAR) {
      // The same fill drawn as a single bar, with the reserved part dimmed.
      int width = 80;
      int x0 = right - width - 1;
      int fill = max <= 0 ? 0 : net.minecraft.util.Mth.clamp(Math.round(mana / whole * width), 0, width);
      int base = switch (src) {
        case BLOOD -> 0xFFC0182E;
        case ITEM -> 0xFF35D8C0;
        default -> 0xFF7A4CF0;
      };
      g.fill(x0 - 1, y, x0 + width + 1, y + 9, 0xFF0A0614);
      g.fill(x0, y + 1, x0 + width, y + 8, 0xFF22163C);
      if (fill > 0) {
        g.fill(x0, y + 1, x0 + fill, y + 8, base);
        g.fill(x0, y + 1, x0 + fill, y + 3, 0x60FFFFFF); // the glass sheen
      }
      if (share > 0) {
        // Dims the last share of the bar's width, up to its right end.
        g.fill(x0 + Math.round(width * (1.0f - (float) share)), y + 1, x0 + width, y + 8, 0xB0100818);
      }
    } else {
      for (int i = 0; i < 10; i++) {
        // Orb 0 is the rightmost. The 8 px step makes the 9 px sprites overlap by 1 px.
        int x = right - i * 8 - 9;
        g.blitSprite(empty, x, y, 9, 9);
        // The empty sprite is always drawn first, and the full or half sprite goes on top of it.
        if (units >= i * 2 + 2) {
          g.blitSprite(full, x, y, 9, 9);
        } else if (units == i * 2 + 1) {
          g.blitSprite(half, x, y, 9, 9);
        }
        if (share > 0 && i * 2 >= darkFrom) {
          g.fill(x, y, x + 9, y + 9, 0xB0100818); // reserved orb, dimmed
        }
      }
    }
    float debt = player.getData(QAttachments.BLOOD_DEBT).debt();
    if (debt > 0) {
      // At least 1 px, reaching the full 79 px once debt reaches BloodDebt.max(). Half the max
      // gives 40.
      int w = Math.max(1, Math.round(79f * Math.min(1f, debt / BloodDebt.max())));
      g.fill(right - 80, y + 9, right - 1, y + 10, 0x90200008); // debt track
      g.fill(right - 1 - w, y + 9, right - 1, y + 10, 0xFFC0182E); // debt fill, growing from the right
    }
    if (QClientConfig.get(QClientConfig.MANA_NUMBERS)) {
      // Above the row, one more row up while air bubbles or a mount's health
      // take that place.
      int ty = y - 9;
      if (player.getAirSupply() < player.getMaxAirSupply() || player.getVehicle() instanceof LivingEntity) {
        ty -= 10;
      }
      // Mana is floored and max is truncated, so 12.9/20.0 shows as 12/20.
      String text = (int) Math.floor(mana) + "/" + (int) max;
      int color = switch (src) {
        case BLOOD -> 0xFFFF6B6B;
        case ITEM -> 0xFF6BFFE0;
        default -> 0xFF8FD0FF;
      };
      outlined(g, mc.font, text, right - mc.font.width(text), ty, color);
    }
  }

  /** Which pool the selected spell currently costs from, used to tint the
   *  row. Recompiles the spell at most once per game tick. */
  private static ManaCost.Source source(Player player) {
    long now = player.level().getGameTime();
    if (now == sourceTick) {
      return source;
    }
    sourceTick = now;
    // Falls back to MANA when the selected slot is empty or does not compile to a spell.
    source = ManaCost.Source.MANA;
    int slot = ClientSpells.selected(player);
    player.getData(QAttachments.GRIMOIRE).get(slot).ifPresent(m -> Casting
        .compile(player.level().registryAccess(), m, slot, player)
        .spell()
        .ifPresent(s -> source = ManaCost.source(player, s.manaCost())));
    return source;
  }

  /** Draws the potential orb and, if configured, the centered experience level. */
  private static void renderLevel(GuiGraphics g, DeltaTracker delta) {
    Minecraft mc = Minecraft.getInstance();
    Player player = mc.player;
    if (player == null || mc.options.hideGui || mc.gameMode == null || !mc.gameMode.hasExperience()) {
      return;
    }
    PotentialOrb.render(g, player, delta.getGameTimeDeltaPartialTick(false));
    // The orb still draws at level 0; only the number is skipped.
    if (!QClientConfig.get(QClientConfig.CENTER_LEVEL) || player.experienceLevel <= 0) {
      return;
    }
    String text = String.valueOf(player.experienceLevel);
    Font font = mc.font;
    int x = (g.guiWidth() - font.width(text)) / 2;
    int y = g.guiHeight() - 39 + 1;
    outlined(g, font, text, x, y, 0xFF80FF20);
  }

  private static void outlined(GuiGraphics g, Font font, String text, int x, int y, int color) {
    // A 1 px black copy in four directions forms the outline behind the colored text.
    for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
      g.drawString(font, text, x + d[0], y + d[1], 0xFF000000, false);
    }
    g.drawString(font, text, x, y, color, false);
  }
}
