/*
 * Draws a rankings tab: a row of category buttons across the top, the client's cached rows for the
 * chosen category in a scrolling window, and the player's own place at the bottom. mouseClicked
 * picks a category and resets scroll, while mouseScrolled moves one row per notch and render caps
 * it against the row count. Data comes from ClientProgress, and a null result draws a loading line
 * instead.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.ClientProgress;
import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.progress.Ranking;
import dev.zendera.quintessence.network.RankingPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Codex tab listing player rankings, one category at a time. */
public class RankingTab extends CodexTab {

  /** The open category, kept between visits to the tab. */
  private static int category;

  /**
   * First row index shown; mouseScrolled keeps it at or above zero and render caps it from above.
   */
  private int scroll;

  @Override
  public String id() {
    return "ranking";
  }

  @Override
  public ItemStack icon() {
    return new ItemStack(Items.GOLD_INGOT);
  }

  @Override
  public void render(GuiGraphics g, int mx, int my, float pt) {
    Ranking.Category[] cats = Ranking.Category.values();
    // Tab width is shared among categories with 3 px gaps and capped at 70: four categories at
    // w=300 give (300-9)/4 = 72, so 70.
    int bw = Math.min(70, (w - (cats.length - 1) * 3) / cats.length);
    // The category row: one toggle per metric, the open one lit.
    for (int i = 0; i < cats.length; i++) {
      int bx = x + i * (bw + 3);
      boolean sel = i == category;
      boolean hover = Draw.in(mx, my, bx, y, bw, 14);
      Draw.panel(g, bx, y, bw, 14, sel ? Draw.PANEL_HI : (hover ? 0xE0241838 : Draw.PANEL), sel ? Draw.GOLD : Draw.FRAME);
      g.drawCenteredString(
          font, Component.translatable("quintessence.ranking." + cats[i].key()), bx + bw / 2, y + 3, sel ? Draw.GOLD : 0xFFEDE6F7);
    }
    RankingPayload data = ClientProgress.ranking(category);
    int ty = y + 22;
    if (data == null) {
      // Not loaded yet.
      g.drawString(font, Component.translatable("quintessence.codex.loading"), x, ty, 0xFFB0A4C6, false);
      return;
    }
    // The player's row is found by matching this name string; that row gets the tinted band and a
    // gold name.
    String me = player().getGameProfile().getName();
    // The rows that fit below the header and above the footer: h=200 gives 13, and with 20 entries
    // scroll is capped at 7 so the last page stays full.
    int rows = (h - 40) / 12;
    scroll = Math.min(scroll, Math.max(0, data.rows().size() - rows));
    for (int i = scroll; i < data.rows().size() && i < scroll + rows; i++) {
      RankingPayload.Entry row = data.rows().get(i);
      boolean mine = row.name().equals(me);
      int ry = ty + (i - scroll) * 12;
      if (mine) g.fill(x, ry - 1, x + w, ry + 10, 0x40E3B341);
      // The colour follows list position, so only the first three shown positions get distinct
      // colours.
      int medal = i == 0 ? Draw.GOLD : i == 1 ? 0xFFC8C8D8 : i == 2 ? 0xFFCD7F32 : 0xFFB0A4C6;
      g.drawString(font, (i + 1) + ".", x + 4, ry, medal, false);
      g.drawString(font, row.name(), x + 30, ry, mine ? Draw.GOLD : 0xFFEDE6F7, false);
      String v = String.valueOf(row.value());
      // The value is right-aligned 6 px inside the tab's edge.
      g.drawString(font, v, x + w - 6 - font.width(v), ry, 0xFFEDE6F7, false);
    }
    // The player's own standing, or a note that they are not ranked.
    Component mine =
        data.myPlace() > 0
            ? Component.translatable("quintessence.codex.my_place", data.myPlace(), data.myValue())
            : Component.translatable("quintessence.codex.not_ranked");
    g.drawString(font, mine, x, y + h - 10, Draw.GOLD, false);
  }

  @Override
  public boolean mouseClicked(double mx, double my, int button) {
    Ranking.Category[] cats = Ranking.Category.values();
    // Same width math as render, so clicks land on the drawn buttons.
    int bw = Math.min(70, (w - (cats.length - 1) * 3) / cats.length);
    for (int i = 0; i < cats.length; i++)
      if (Draw.in(mx, my, x + i * (bw + 3), y, bw, 14)) {
        category = i;
        // Scroll restarts because the new category's list may be shorter.
        scroll = 0;
        return true;
      }
    return false;
  }

  @Override
  public boolean mouseScrolled(double mx, double my, double sx, double sy) {
    // One row per notch whatever the delta's size; render applies the upper bound.
    scroll = Math.max(0, scroll - (int) Math.signum(sy));
    return true;
  }
}
