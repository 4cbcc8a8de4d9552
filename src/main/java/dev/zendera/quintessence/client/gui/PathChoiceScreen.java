/*
 * Shows a panel of the paths the server offers, with one card per recognised id and a button that
 * sends that id back to the server and closes the screen. receive either opens a new screen or
 * swaps the new offer into the open one and rebuilds it. init lays out the cards, with offsets
 * measured from the panel top, and creates the buttons. renderBackground then draws the frame,
 * intro text, cards and hint from the stored cards, left, top and panelH. The game keeps running
 * while the screen is open.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.magic.path.ManaPath;
import dev.zendera.quintessence.network.PathOfferPayload;
import dev.zendera.quintessence.network.PathPickPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Choice panel for the Roads offered by the server. Each Road is a card with
 * its description and a button that sends the pick back; taking another Road
 * may show a switch cost. The payload tells whether the offer comes from the
 * altar and whether to show the Spark hint.
 */
public class PathChoiceScreen extends Screen {

  /**
   * Panel width in GUI pixels. The card text width and the button positions are derived from it.
   */
  private static final int W = 330;

  private static final int CARD_PAD = 6;

  private static final int BUTTON_W = 70;

  /**
   * Not final, because receive replaces it on an open screen.
   */
  private PathOfferPayload offer;

  /**
   * Screen position of the panel's top-left corner, recomputed on every init from the current
   * screen size.
   */
  private int left;

  private int top;

  private int panelH;

  /**
   * Rebuilt on every init. Each card's y is relative to top, not an absolute screen coordinate.
   */
  private final List<Card> cards = new ArrayList<>();

  /** One Road's row: path, wrapped description, and its band on screen. */
  private record Card(ManaPath path, List<FormattedCharSequence> text, int y, int h) {}

  private PathChoiceScreen(PathOfferPayload offer) {
    super(Component.translatable("quintessence.roads.title"));
    this.offer = offer;
  }

  /** An offer arriving while the panel is already open updates it in place. */
  public static void receive(PathOfferPayload p) {
    Minecraft mc = Minecraft.getInstance();
    if (mc.screen instanceof PathChoiceScreen open) {
      open.offer = p;
      // Rebuilding reruns init, so the cards and buttons match the new offer.
      open.rebuildWidgets();
    } else {
      mc.setScreen(new PathChoiceScreen(p));
    }
  }

  @Override
  protected void init() {
    // Cleared first so a rebuild does not append duplicate cards.
    cards.clear();
    // With the constants above, text gets 330 - 12 - 70 - 10 = 238 px beside the button.
    int textW = W - 2 * CARD_PAD - BUTTON_W - 10;
    List<Component> intro = new ArrayList<>();
    intro.add(Component.translatable(offer.altar() ? "quintessence.roads.intro_altar" : "quintessence.roads.intro"));
    // The first card starts below the 24 px header and the wrapped intro lines at 10 px each, plus
    // 4 px. Two intro lines give 48.
    int y = 24 + font.split(intro.get(0), W - 16).size() * 10 + 4;
    int first = y;
    for (String id : offer.roads()) {
      var path = ManaPath.byId(id);
      // Unknown ids are skipped, so they get neither a card nor a button.
      if (path.isEmpty()) {
        continue;
      }
      var text = font.split(Component.translatable(path.get().key() + ".desc"), textW);
      // Card height is the 16 px title area, 10 px per description line, 6 px padding, and 10 px
      // more for the cost line when a cost exists, with a minimum of 34. Three lines with a cost
      // give 62.
      int h = Math.max(34, 16 + text.size() * 10 + 6 + (offer.switchCost() > 0 ? 10 : 0));
      cards.add(new Card(path.get(), text, y, h));
      y += h + 4;
    }
    // Optional Spark hint below the cards.
    int hint = offer.sparkHint()
        ? font.split(Component.translatable("quintessence.roads.spark_hint"), W - 16).size() * 10 + 4 : 0;
    // The extra 26 px at the bottom hold the Close button, which is placed at panelH - 22.
    panelH = y + hint + 26;
    left = (width - W) / 2;
    // Clamped so a panel taller than the screen stays 4 px below the top edge instead of going
    // off-screen.
    top = Math.max(4, (height - panelH) / 2);
    for (var c : cards) {
      boolean current = c.path().id().equals(offer.current());
      Button b = Button.builder(Component.translatable(
          current ? "quintessence.roads.current" : "quintessence.roads.choose"),
          button -> {
            net.neoforged.neoforge.network.PacketDistributor
                .sendToServer(new PathPickPayload(c.path().id()));
            onClose();
          }).bounds(left + W - CARD_PAD - BUTTON_W - 4, top + c.y() + (c.h() - 18) / 2, BUTTON_W, 18).build();
      // The current road's button stays visible but cannot be clicked.
      b.active = !current;
      addRenderableWidget(b);
    }
    addRenderableWidget(Button.builder(Component.translatable("quintessence.roads.close"),
        button -> onClose()).bounds(left + W / 2 - 40, top + panelH - 22, 80, 18).build());
    // Close button in the top-right corner.
    addRenderableWidget(Button.builder(Component.literal("x"),
        button -> onClose()).bounds(left + W - 20, top + 4, 14, 14).build());
  }

  @Override
  public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
    renderTransparentBackground(g);
    Draw.panel(g, left, top, W, panelH, Draw.BG, Draw.FRAME);
    g.drawString(font, title, left + 8, top + 8, Draw.GOLD, false);
    int ty = top + 22;
    for (var line : font.split(
        Component.translatable(offer.altar() ? "quintessence.roads.intro_altar" : "quintessence.roads.intro"),
        W - 16)) {
      g.drawString(font, line, left + 8, ty, 0xFFB0A4C6, false);
      ty += 10;
    }
    for (var c : cards) {
      int cy = top + c.y();
      boolean current = c.path().id().equals(offer.current());
      Draw.panel(g, left + CARD_PAD, cy, W - 2 * CARD_PAD, c.h(),
          current ? Draw.PANEL_HI : Draw.PANEL, Draw.opaque(c.path().color()));
      g.drawString(font, Component.translatable(c.path().key())
          .withStyle(s -> s.withBold(true)),
          left + CARD_PAD + 6, cy + 5, Draw.opaque(c.path().color()), false);
      int ly = cy + 16;
      for (var line : c.text()) {
        g.drawString(font, line, left + CARD_PAD + 6, ly, 0xFFEDE6F7, false);
        ly += 10;
      }
      // The switch cost is shown only on the other roads, in the 10 px row that init reserved at
      // the card bottom.
      if (offer.switchCost() > 0 && !current) {
        g.drawString(font, Component.translatable("quintessence.roads.cost", offer.switchCost()),
            left + CARD_PAD + 6, cy + c.h() - 10, 0xFF7D7195, false);
      }
    }
    if (offer.sparkHint() && !cards.isEmpty()) {
      // Placed 6 px below the last card, so it is drawn only when at least one card exists.
      int hy = top + cards.get(cards.size() - 1).y() + cards.get(cards.size() - 1).h() + 6;
      for (var line : font.split(Component.translatable("quintessence.roads.spark_hint"), W - 16)) {
        g.drawString(font, line, left + 8, hy, 0xFF7D7195, false);
        hy += 10;
      }
    }
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }
}
