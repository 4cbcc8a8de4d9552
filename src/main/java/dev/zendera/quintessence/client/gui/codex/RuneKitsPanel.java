package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.spells.RuneKits;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Popup panel listing the saved rune kits, drawn over the spell builder. Clicks are
 *  reported as {@link Click} results; save and close requests are exposed as flags
 *  for the builder to act on. */
final class RuneKitsPanel {

  private static final int W = 214;
  private static final int ROW = 16;
  private static final int VISIBLE = 7;
  private static final int PAD = 4;

  private final Font font;

  /** What a click on the open panel hit. */
  sealed interface Click
      permits Apply, Save, Delete, Handled, Outside {}

  /** Load this kit. */
  record Apply(RuneKits.Kit kit) implements Click {}

  /** Save under the typed name. */
  record Save(String name) implements Click {}

  /** Remove the stored kit at this index. */
  record Delete(int index) implements Click {}

  /** Inside the panel, on nothing actionable: the panel consumes it. */
  record Handled() implements Click {}

  /** Off the panel entirely. */
  record Outside() implements Click {}

  /** Typed kit name, list scroll and the last laid-out bounds. */
  private String name = "";
  private int scroll;
  private int px;
  private int py;
  private int ph;

  /** Requests raised by the panel for the builder to act on. */
  private boolean closeRequested;
  private boolean saveRequested;

  RuneKitsPanel(Font font) {
    this.font = font;
  }

  /** Resets the name, scroll and requests for a fresh opening. */
  void open() {
    name = "";
    scroll = 0;
    closeRequested = false;
    saveRequested = false;
  }

  boolean closeRequested() {
    return closeRequested;
  }

  /** The flag is consumed on read, so one keypress answers one request. */
  boolean takeSaveRequest() {
    boolean r = saveRequested;
    saveRequested = false;
    return r;
  }

  String name() {
    return name;
  }

  /** Places the panel around the given center, kept within the given bounds. */
  private void layout(int cx, int cy, int minX, int minY, int maxX, int maxY) {
    ph = 150;
    // If the bounds are narrower than the panel, minX wins. cx = 100 with minX = 0 gives px = 0,
    // not -7.
    px = Math.max(minX, Math.min(cx - W / 2, maxX - W));
    py = Math.max(minY, Math.min(cy - ph / 2, maxY - ph));
  }

  private int listY() {
    return py + 16;
  }

  private int footY() {
    // 16 + 7*16 + 4 puts the footer at py + 132, so its 14 px end at py + 146, inside ph = 150.
    return listY() + VISIBLE * ROW + PAD;
  }

  void render(
      GuiGraphics g,
      int mx,
      int my,
      int cx,
      int cy,
      int minX,
      int minY,
      int maxX,
      int maxY,
      RuneKits kits,
      List<Component> tip) {
    layout(cx, cy, minX, minY, maxX, maxY);
    // Drawn above the builder's own widgets.
    g.pose().pushPose();
    // Pushes the panel forward in depth so it draws over the builder's widgets. popPose at the end
    // must pair with this push.
    g.pose().translate(0.0F, 0.0F, 300.0F);
    Draw.panel(g, px, py, W, ph, 0xF8120A1E, Draw.FRAME_HI);
    g.drawString(font, Component.translatable("quintessence.kits.title"), px + PAD, py + PAD, Draw.GOLD, false);
    Component count = Component.literal(kits.size() + "/16");
    g.drawString(font, count, px + W - PAD - font.width(count), py + PAD, 0xFFB0A4C6, false);
    List<RuneKits.Kit> all = kits.all();
    // Clamped every frame because the kit list can shrink between frames, for example after a
    // delete.
    scroll = RuneTrayModel.clampScroll(scroll, all.size(), VISIBLE);
    if (all.isEmpty())
      Draw.wrapped(g, font, Component.translatable("quintessence.kits.none"), px + PAD + 2, listY() + 4, W - 12, 0xFFB0A4C6);
    for (int i = 0; i < VISIBLE; i++) {
      int index = scroll + i;
      if (index >= all.size()) break;
      var kit = all.get(index);
      int ry = listY() + i * ROW;
      // The hover area stops 12 px short of the right edge, so it does not overlap the delete
      // cross, and click uses the same split.
      boolean over = Draw.in(mx, my, px + PAD, ry, W - 2 * PAD - 12, ROW - 1);
      Draw.panel(g, px + PAD, ry, W - 2 * PAD, ROW - 1, over ? Draw.PANEL_HI : Draw.PANEL, Draw.FRAME);
      Draw.fit(g, font, Component.literal(kit.name()), px + PAD + 3, ry + 4, 80, 0xFFEDE6F7);
      // The kit's runes as colored squares, the focus trailing them.
      int sx = px + PAD + 88;
      // Five slots 10 px apart. Empty or unknown slots are drawn in the dark fill, and the focus
      // sits at sx + 54, after the fifth.
      for (int s = 0; s < 5; s++) {
        Optional<Rune> rune = kit.runes().get(s).flatMap(CodexData::rune);
        g.fill(sx + s * 10, ry + 3, sx + s * 10 + 8, ry + 11, rune.map(r -> Draw.opaque(r.color())).orElse(0xFF2A1C46));
      }
      kit.focus().ifPresent(f -> g.fill(sx + 54, ry + 5, sx + 60, ry + 11, Draw.opaque(f.color())));
      // Delete cross at the row's right end.
      int xx = px + W - PAD - 11;
      boolean cross = Draw.in(mx, my, xx, ry + 2, 10, 11);
      g.drawString(font, "x", xx + 2, ry + 4, cross ? 0xFFE06C6C : 0xFF7D7195, false);
      if (over) {
        tip.add(Component.literal(kit.name()).withColor(Draw.GOLD));
        for (int s = 0; s < 5; s++)
          kit.runes().get(s).ifPresent(r -> tip.add(CodexData.name("rune", r).withColor(CodexData.rune(r).map(Rune::color).orElse(0xE06C6C)))
          );
        kit.focus().ifPresent(f -> tip.add(Component.translatable("quintessence.codex.focus").append(": ").append(Component.translatable("quintessence.focus." + f.getSerializedName())).withColor(f.color())));
        tip.add(Component.translatable("quintessence.kits.apply_help").withColor(0xFFB0A4C6));
      }
    }
    if (all.size() > VISIBLE) {
      int trackH = VISIBLE * ROW - 1;
      // The bar size is proportional to the share shown, at least 8 px. 14 kits give 111*7/14 = 55
      // px, moving over the remaining 56 px across 7 scroll steps.
      int barH = Math.max(8, trackH * VISIBLE / all.size());
      int barY = listY() + (trackH - barH) * scroll / Math.max(1, all.size() - VISIBLE);
      g.fill(px + W - 3, listY(), px + W - 2, listY() + trackH, 0x40FFFFFF);
      g.fill(px + W - 3, barY, px + W - 2, barY + barH, Draw.GLOW);
    }
    // 214 - 12 - 50 = 152 px for the field. The 52 px button then ends exactly PAD from the right
    // edge.
    int fw = W - 3 * PAD - 50;
    Draw.panel(g, px + PAD, footY(), fw, 14, Draw.PANEL, Draw.FRAME);
    // The cursor underscore toggles every 400 ms.
    boolean blink = System.currentTimeMillis() / 400 % 2 == 0;
    Component shown =
        name.isEmpty()
            ? Component.translatable("quintessence.kits.name_hint")
            : Component.literal(name + (blink ? "_" : ""));
    g.drawString(font, shown, px + PAD + 4, footY() + 3, name.isEmpty() ? 0xFF7D7195 : 0xFFEDE6F7, false);
    int bx = px + PAD + fw + 2;
    boolean saveOver = Draw.in(mx, my, bx, footY(), 52, 14);
    Draw.panel(g, bx, footY(), 52, 14, saveOver ? Draw.PANEL_HI : Draw.PANEL, saveOver ? Draw.GOLD : Draw.FRAME);
    Component save = Component.translatable("quintessence.kits.save");
    g.drawString(font, save, bx + 26 - font.width(save) / 2, footY() + 3, Draw.GOLD, false);
    if (saveOver)
      tip.add(Component.translatable("quintessence.kits.save_help").withColor(0xFFB0A4C6));
    g.pose().popPose();
  }

  /**
   * Hit-tests against the bounds from the last render. Before the first render these are all 0.
   */
  Click click(double mx, double my, RuneKits kits) {
    if (!Draw.in(mx, my, px, py, W, ph))
      return new Outside();
    List<RuneKits.Kit> all = kits.all();
    for (int i = 0; i < VISIBLE; i++) {
      int index = scroll + i;
      if (index >= all.size()) break;
      int ry = listY() + i * ROW;
      // The cross is checked before the row body of the same row.
      if (Draw.in(mx, my, px + W - PAD - 11, ry + 2, 10, 11)) return new Delete(index);
      if (Draw.in(mx, my, px + PAD, ry, W - 2 * PAD - 12, ROW - 1)) return new Apply(all.get(index));
    }
    int fw = W - 3 * PAD - 50;
    // The name is passed as it is, possibly empty. Deciding what to do with that is left to the
    // caller.
    if (Draw.in(mx, my, px + PAD + fw + 2, footY(), 52, 14)) return new Save(name);
    // Inside the frame, but on none of the rows or widgets a click acts on: consume it.
    return new Handled();
  }

  /** True when the char was added to the name. */
  boolean charTyped(char c) {
    // Accepts printable chars only, excluding control chars below 32 and DEL, up to 24 chars.
    if (c >= 32 && c != 127 && name.length() < 24) {
      name = name + c;
      return true;
    }
    return false;
  }

  /** True when the key was consumed. Backspace edits the name, Enter requests a save,
   *  Escape clears the name or, when it is already empty, requests closing. */
  boolean keyPressed(int key) {
    // GLFW key codes. Backspace on an empty name is not consumed, 335 is keypad Enter, and 256 is
    // Escape.
    if (key == 259 && !name.isEmpty()) {
      name = name.substring(0, name.length() - 1);
      return true;
    }
    if (key == 257 || key == 335) {
      saveRequested = true;
      return true;
    }
    if (key == 256) {
      if (!name.isEmpty()) name = "";
      else closeRequested = true;
      return true;
    }
    return false;
  }

  /** Scrolls the list when the cursor is over the panel; false otherwise. */
  boolean scrolled(double mx, double my, double dy, int total) {
    if (!Draw.in(mx, my, px, py, W, ph))
      return false;
    // One row per notch, clamped by the caller-supplied total, which should equal the kit count.
    scroll = RuneTrayModel.clampScroll(scroll - (int) Math.signum(dy), total, VISIBLE);
    return true;
  }
}
