/*
 * Lists every title from the TITLE datapack registry as a grid of cards, sorted by order and then
 * by id. The grid has one column, or two when the panel is at least 420 wide, and scrolls by whole
 * grid rows. An earned card shows its requirement, or a worn marker. An unearned card shows a
 * progress bar of Titles.value against the title's count, and hovering a card shows its bonuses.
 * Clicking an earned card sends a WEAR_TITLE payload that wears it, or clears it when it is
 * already worn. render and mouseClicked rebuild the sorted list and the card geometry on every
 * call and must stay in step.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.progress.ModifierSpec;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.progress.TitleDef;
import dev.zendera.quintessence.magic.progress.Titles;
import dev.zendera.quintessence.network.ProgressActionPayload;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/** Titles: the achievement-like pool, with progress toward each. */
public class TrophiesTab extends CodexTab {
    private static final int ROW = 30;

    /**
     * Counted in grid rows, not pixels.
     */
    private int scroll;

    @Override public String id() { return "trophies"; }

    @Override public ItemStack icon() { return new ItemStack(Items.GOLDEN_HELMET); }

    /**
     * Sorts a copy, so the registry's collection is left untouched. Comparing ids breaks ties
     * between equal orders, which keeps the card order stable.
     */
    private List<Map.Entry<ResourceLocation, TitleDef>> titles() {
        List<Map.Entry<ResourceLocation, TitleDef>> list = new ArrayList<>(
                CodexData.entries(QDatapackRegistries.TITLE));
        list.sort(Comparator.comparingInt((Map.Entry<ResourceLocation, TitleDef> e) -> e.getValue().order())
                .thenComparing(e -> e.getKey().toString()));
        return list;
    }

    private int cols() { return w >= 420 ? 2 : 1; }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        Progress p = Progression.of(player());
        g.drawString(font, Component.translatable("quintessence.codex.titles_earned",
                p.titles().size(), titles().size()), x, y, Draw.GOLD, false);
        int cols = cols();
        // e.g. w = 420 with 2 columns gives (420 - 6) / 2 = 207px per card.
        int cw = (w - (cols - 1) * 6) / cols;
        // 14px is reserved for the earned-count header.
        int rows = (h - 14) / ROW;
        List<Map.Entry<ResourceLocation, TitleDef>> list = titles();
        // Caps scroll at total grid rows minus visible rows: 7 titles in 2 columns make 4 rows, so
        // with 3 visible the max is 1. The lower bound of 0 comes from mouseScrolled.
        scroll = Math.min(scroll, Math.max(0, (list.size() + cols - 1) / cols - rows));
        // Runs from the first card of the top visible row to the last card of the bottom visible
        // row.
        for (int i = scroll * cols; i < list.size() && i < (scroll + rows) * cols; i++) {
            Map.Entry<ResourceLocation, TitleDef> e = list.get(i);
            TitleDef t = e.getValue();
            int cx = x + (i % cols) * (cw + 6);
            int cy = y + 14 + (i / cols - scroll) * ROW;
            boolean earned = p.titles().contains(e.getKey());
            boolean worn = p.title().map(e.getKey()::equals).orElse(false);
            boolean hover = Draw.in(mx, my, cx, cy, cw, ROW - 3);
            // Only earned cards highlight on hover. The frame is gold when worn, the title's color
            // when earned, and grey otherwise.
            Draw.panel(g, cx, cy, cw, ROW - 3,
                    hover && earned ? Draw.PANEL_HI : Draw.PANEL,
                    worn ? Draw.GOLD : earned ? Draw.opaque(t.color()) : 0xFF7D7195);
            g.drawString(font, Titles.tag(e.getKey(), t),
                    cx + 5, cy + 4, earned ? Draw.opaque(t.color()) : 0xFF7D7195, false);
            long value = Titles.value(player(), t);
            // The requirement text is keyed by requirement type, with the count and the element's
            // name, or empty, as arguments.
            Component req = Component.translatable("quintessence.requirement."
                            + t.requirement().getSerializedName(), t.count(),
                    t.element().map(el -> (Component) CodexData.name("element", el)).orElse(Component.empty()));
            if (earned) {
                g.drawString(font, worn ? Component.translatable("quintessence.codex.worn") : req,
                        cx + 5, cy + 15, worn ? Draw.GOLD : 0xFFB0A4C6, false);
            } else {
                // Math.max(1, count) prevents division by zero, and the fraction is capped at 1
                // when value exceeds count.
                Draw.bar(g, font, cx + 5, cy + 15, cw - 10, 8,
                        Math.min(1.0f, (float) value / Math.max(1, t.count())), 0x6B5A88, null);
            }
            if (hover) {
                List<Component> tip = new ArrayList<>();
                tip.add(Titles.tag(e.getKey(), t));
                tip.add(req.copy().withColor(0xFFB0A4C6));
                if (!earned) {
                    // The displayed progress is clamped so it never reads past the target.
                    tip.add(Component.literal(Math.min(value, t.count()) + " / " + t.count())
                            .withColor(0xFFB0A4C6));
                }
                for (ModifierSpec m : t.bonus()) {
                    tip.add(ShopTab.modifierText(m).withColor(0xFF7FE3B0));
                }
                if (earned) {
                    tip.add(Component.translatable(worn
                            ? "quintessence.codex.click_unwear" : "quintessence.codex.click_wear")
                            .withColor(0xFFB0A4C6));
                }
                tooltip(tip);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        Progress p = Progression.of(player());
        int cols = cols();
        int cw = (w - (cols - 1) * 6) / cols;
        int rows = (h - 14) / ROW;
        List<Map.Entry<ResourceLocation, TitleDef>> list = titles();
        // Mirrors render's loop and uses the scroll value it last clamped.
        for (int i = scroll * cols; i < list.size() && i < (scroll + rows) * cols; i++) {
            int cx = x + (i % cols) * (cw + 6);
            int cy = y + 14 + (i / cols - scroll) * ROW;
            if (!Draw.in(mx, my, cx, cy, cw, ROW - 3)) continue;
            ResourceLocation id = list.get(i).getKey();
            // Clicking an unearned card still consumes the click but sends nothing.
            if (p.titles().contains(id)) {
                boolean worn = p.title().map(id::equals).orElse(false);
                // Toggles the title: NONE takes off the worn one, otherwise this id is worn.
                PacketDistributor.sendToServer(new ProgressActionPayload(ProgressActionPayload.WEAR_TITLE,
                        worn ? ProgressActionPayload.NONE : id, 0));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // One grid row per notch, floored at 0. The upper bound is applied on the next render.
        scroll = Math.max(0, scroll - (int) Math.signum(sy));
        return true;
    }
}
