/*
 * Draws the player's tamed roster, read from the TAMED_ROSTER attachment, as a clipped, scrolling
 * list of 34px rows under a header that shows the roster size against Taming.limit and the reserve
 * held as a percentage. Each row shows the creature's spawn egg, its name, a bond bar, its
 * distance or dimension, and a release button. render and mouseClicked each work out the same
 * geometry (top, viewH, button x, row y), so a change to one must be made in both. Releasing takes
 * two clicks: the first stores the mob's UUID in asked, and a second click on that same button
 * sends TameActionPayload.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.taming.Roster;
import dev.zendera.quintessence.magic.taming.Taming;
import dev.zendera.quintessence.network.TameActionPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Tamed beasts: every entry of the player's roster as a scrolling list, with
 * bond, location and a release button that needs a second click to confirm.
 */
public class TamedTab extends CodexTab {
    private static final int ROW = 34;
    private static final int BUTTON_W = 54;

    /**
     * Pixel offset into the list. mouseScrolled can push it out of range, and the next render
     * clamps it back.
     */
    private int scroll;
    /**
     * UUID of the mob whose release is waiting for a confirming click, or null when none is.
     */
    private java.util.UUID asked;

    @Override public String id() { return "tamed"; }

    @Override public ItemStack icon() { return new ItemStack(Items.LEAD); }

    private Roster roster() {
        return player().getData(QAttachments.TAMED_ROSTER);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        Roster roster = roster();
        Draw.panel(g, x, y, w, h);
        int limit = Taming.limit(player());
        // Fraction capped at 1, so the header never shows more than 100.
        double held = Math.min(1.0, roster.reserved() * Thralls.reserveFactor(player()));
        g.drawString(font, Component.translatable("quintessence.tamed.title", roster.size(), limit),
                x + 6, y + 5, Draw.GOLD, false);
        Component held$ = Component.translatable("quintessence.tamed.held", Math.round(held * 100));
        g.drawString(font, held$, x + w - 6 - font.width(held$), y + 5,
                held > 0 ? 0xFFEDE6F7 : 0xFFB0A4C6, false);
        int top = y + 20;
        int viewH = y + h - top - 3;
        if (roster.entries().isEmpty()) {
            Draw.wrapped(g, font, Component.translatable("quintessence.tamed.none"),
                    x + 8, top + 4, w - 16, 0xFFB0A4C6);
            return;
        }
        // The highest offset is the full list height minus the viewport, e.g. 5 rows × 34 = 170
        // with viewH 120 gives 50. A list that fits is pinned to 0.
        scroll = Mth.clamp(scroll, 0, Math.max(0, roster.size() * ROW - viewH));
        // Clips rows that are only partly scrolled into view. The empty-roster return above
        // happens before this call, so enable and disable stay paired.
        g.enableScissor(x + 1, top, x + w - 1, top + viewH);
        double max = QConfig.get(QConfig.TAME_BOND_MAX);
        for (int i = 0; i < roster.size(); i++) {
            int ry = top + i * ROW - scroll;
            // Skips rows lying wholly above or below the viewport.
            if (ry + ROW < top || ry > top + viewH) continue;
            Roster.Entry e = roster.entries().get(i);
            EntityType<?> type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(e.type());
            // Also requires the cursor inside the viewport, so the clipped-off part of a row never
            // shows hover.
            boolean hover = Draw.in(mx, my, x + 3, ry, w - 6, ROW - 3)
                    && my >= top && my < top + viewH;
            Draw.panel(g, x + 3, ry, w - 6, ROW - 3, hover ? Draw.PANEL_HI : Draw.PANEL, Draw.FRAME);
            // Types without a spawn egg fall back to a lead icon.
            SpawnEggItem egg = SpawnEggItem.byId(type);
            g.renderItem(egg == null ? new ItemStack(Items.LEAD) : new ItemStack(egg), x + 6, ry + 4);
            int bw = BUTTON_W;
            int bx = x + w - 6 - bw;
            Draw.fit(g, font, type.getDescription(), x + 28, ry + 3,
                    bx - x - 34, 0xFFEDE6F7);
            // The bar is at most 120px wide and is narrower on tight panels. The bond value is
            // drawn 4px past its right end.
            Draw.bar(g, font, x + 28, ry + 13, Math.min(120, bx - x - 90), 5,
                    (float) Math.min(1.0, e.bond() / max), 0x7FCB6A, null);
            g.drawString(font, Component.translatable("quintessence.tamed.bond",
                    Math.round(e.bond())), x + 32 + Math.min(120, bx - x - 90), ry + 12,
                    0xFFB0A4C6, false);
            // In the player's dimension this shows the rounded block distance. Elsewhere it shows
            // a localized dimension name, falling back to the raw path.
            Component where = e.dimension().equals(player().level().dimension().location())
                    ? Component.translatable("quintessence.tamed.here",
                    Math.round(Math.sqrt(e.pos().distSqr(player().blockPosition()))))
                    : Component.translatable("quintessence.tamed.elsewhere",
                    net.minecraft.network.chat.Component.translatableWithFallback(
                            "quintessence.tamed.dimension." + e.dimension().getPath(),
                            e.dimension().getPath()).getString());
            Draw.fit(g, font, where, x + 28, ry + 20 - 1, bx - x - 34, 0xFF7D7195);
            boolean over = Draw.in(mx, my, bx, ry + 8, bw, ROW - 18) && my >= top && my < top + viewH;
            // The row awaiting confirmation gets a red frame and the confirm label.
            boolean sure = e.mob().equals(asked);
            Draw.panel(g, bx, ry + 8, bw, ROW - 18, over ? Draw.PANEL_HI : Draw.PANEL,
                    sure ? 0xFFE06C6C : Draw.FRAME);
            g.drawCenteredString(font, Component.translatable(sure
                    ? "quintessence.tamed.release.sure" : "quintessence.tamed.release"),
                    bx + bw / 2, ry + 12, sure ? 0xFFE06C6C : 0xFFEDE6F7);
            // The button's tooltip wins over the row's tooltip.
            if (over) {
                tooltip(Component.translatable("quintessence.tamed.release.desc"));
            } else if (hover) {
                // Reserve is shown as a percentage to one decimal: 0.1234 × 1000 rounds to 123,
                // then / 10.0 gives 12.3.
                tooltip(List.of(
                        type.getDescription().copy().withColor(Draw.GOLD),
                        Component.translatable("quintessence.tamed.reserve",
                                Math.round(e.reserve() * 1000) / 10.0).withColor(0xFFB0A4C6)));
            }
        }
        g.disableScissor();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        Roster roster = roster();
        int top = y + 20;
        int viewH = y + h - top - 3;
        int bx = x + w - 6 - BUTTON_W;
        // Clicks above or below the viewport are ignored and leave any pending confirmation in
        // place.
        if (my < top || my >= top + viewH) return false;
        for (int i = 0; i < roster.size(); i++) {
            // Uses the scroll value as last clamped by render.
            int ry = top + i * ROW - scroll;
            if (Draw.in(mx, my, bx, ry + 8, BUTTON_W, ROW - 18)) {
                java.util.UUID id = roster.entries().get(i).mob();
                // A second click on the same mob sends the release. A click on another mob's
                // button re-arms confirmation for that mob.
                if (id.equals(asked)) {
                    PacketDistributor.sendToServer(new TameActionPayload(id));
                    asked = null;
                } else {
                    asked = id;
                }
                return true;
            }
        }
        // A click inside the list that misses every button cancels the pending release.
        asked = null;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // One wheel notch moves one row (34px). Positive sy scrolls toward the top, and the clamp
        // is left to render.
        scroll -= (int) (sy * ROW);
        return true;
    }
}
