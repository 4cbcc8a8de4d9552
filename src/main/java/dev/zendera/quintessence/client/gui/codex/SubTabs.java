package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A sub-tab bar: icon + name + optional {@code known/total} count per entry,
 * sized to its labels. When the row doesn't fit, entries fall back to
 * icon-only slots, keeping the active entry full-width if it still fits.
 *
 * <p>The width decision is {@link #layout}, pure and render-free. Counts are
 * drawn in a dim color; an entry with a zero total is drawn dimmed.</p>
 */
public final class SubTabs {
    public static final int HEIGHT = 16;
    public static final int GAP = 2;
    public static final int ICON_ONLY = 18;

    /** One sub-tab: selectable id, display name, icon, bar accent, and
     *  {@code known/total} completion ({@code total < 0} shows only
     *  {@code known}, {@code known < 0} hides the count). */
    public record Entry(String id, Component label, ItemStack icon, int color, int known, int total) {
        String count() {
            // Produces the text drawn right after the label, with its own leading space: known 3
            // and total 7 give " 3/7", total -1 gives " 3", and a negative known gives "".
            return known < 0 ? "" : total < 0 ? " " + known : " " + known + "/" + total;
        }

        /** The full "name known/total", used as the tooltip of an icon-only slot. */
        Component shown() {
            return Component.empty().append(label).append(Component.literal(count()));
        }
    }

    /** One slot on the bar: x offset and width, and whether it draws as a
     *  bare icon (its tooltip then carries the name and count). */
    public record Slot(int x, int w, boolean iconOnly) {}

    private SubTabs() {}

    /**
     * Assigns slot widths for entries of {@code fullWidths} (full = icon +
     * label + count). Everything is full when the whole row fits; otherwise
     * every entry becomes {@code iconOnlyWidth}, except the active entry,
     * which keeps its full width if the row still fits that way.
     */
    public static List<Slot> layout(List<Integer> fullWidths, int iconOnlyWidth, int available, int gap,
            int activeIndex) {
        int n = fullWidths.size();
        // The row's full width is the sum of the entry widths plus one gap between each pair. For
        // widths 40, 50 and 30 with gap 2 that is 124. The max(0, ...) makes an empty list give 0
        // rather than -gap.
        int total = fullWidths.stream().mapToInt(Integer::intValue).sum() + gap * Math.max(0, n - 1);
        boolean[] icon = new boolean[n];
        if (total > available) {
            java.util.Arrays.fill(icon, true);
            boolean hasActive = activeIndex >= 0 && activeIndex < n;
            // Width of the row with only the active entry at full width.
            int withActive = iconOnlyWidth * (n - 1)
                    + (hasActive ? fullWidths.get(activeIndex) : iconOnlyWidth) + gap * Math.max(0, n - 1);
            // If the active id matched no entry, every slot stays icon-only. For 3 entries with
            // icon width 18, an active full width of 60 and gap 2, the row is 18*2 + 60 + 2*2 =
            // 100.
            if (hasActive && withActive <= available) {
                icon[activeIndex] = false;
            }
        }
        List<Slot> out = new ArrayList<>();
        int x = 0;
        for (int i = 0; i < n; i++) {
            int w = icon[i] ? iconOnlyWidth : fullWidths.get(i);
            out.add(new Slot(x, w, icon[i]));
            // A gap follows every slot, including the last, but that trailing gap never counts
            // toward the width.
            x += w + gap;
        }
        return out;
    }

    private static List<Slot> slots(Font font, int w, List<Entry> entries, String active) {
        List<Integer> widths = new ArrayList<>();
        int activeIndex = -1;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (e.id().equals(active)) {
                activeIndex = i;
            }
            // The full width is the label-and-count text plus 16 for the icon area (text starts at
            // +16 in render) plus 8 of padding.
            widths.add(font.width(e.shown()) + 16 + 8);
        }
        return layout(widths, ICON_ONLY, w, GAP, activeIndex);
    }

    public static int render(GuiGraphics g, Font font, int mx, int my, int x, int y, int w,
            List<Entry> entries, String active) {
        // render, hoverTooltip and hit all rebuild the slots from the same inputs, so drawing,
        // tooltip and click areas line up.
        List<Slot> slots = slots(font, w, entries, active);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            Slot s = slots.get(i);
            boolean on = e.id().equals(active);
            // An entry is dimmed only when its count is shown and its total is exactly 0. A
            // negative total or a hidden count never dims it.
            boolean dead = e.total == 0 && e.known >= 0;
            boolean hover = Draw.in(mx, my, x + s.x(), y, s.w(), HEIGHT);
            int color = dead ? 0xFF7D7195 : Draw.opaque(e.color());
            Draw.panel(g, x + s.x(), y, s.w(), HEIGHT,
                    on ? Draw.alpha(e.color(), 112) : hover ? Draw.PANEL_HI : Draw.alpha(e.color(), 32),
                    on ? color : Draw.FRAME);
            if (on) {
                g.fill(x + s.x() + 1, y + HEIGHT - 2, x + s.x() + s.w() - 1, y + HEIGHT - 1, color);
            }
            g.pose().pushPose();
            g.pose().translate(x + s.x() + 3, y + 2, 0);
            // The 16px item is drawn at 0.75 scale, so it is 12px and fits inside the 16px-high
            // bar with its 2px top offset.
            g.pose().scale(0.75F, 0.75F, 1);
            g.renderItem(e.icon(), 0, 0);
            g.pose().popPose();
            if (!s.iconOnly()) {
                int tx = x + s.x() + 16;
                g.drawString(font, e.label(), tx, y + 4, on ? 0xFFEDE6F7 : dead ? 0xFF7D7195 : 0xFFB0A4C6, false);
                g.drawString(font, e.count(), tx + font.width(e.label()), y + 4, 0xFF7D7195, false);
            }
        }
        return HEIGHT;
    }

    /** The icon-only entry under the cursor, if any, for the caller's tooltip. */
    public static Optional<Component> hoverTooltip(double mx, double my, int x, int y, int w, Font font,
            List<Entry> entries, String active) {
        List<Slot> slots = slots(font, w, entries, active);
        for (int i = 0; i < entries.size(); i++) {
            // Only icon-only slots get a tooltip, because full slots already show the name and
            // count.
            if (slots.get(i).iconOnly() && Draw.in(mx, my, x + slots.get(i).x(), y, slots.get(i).w(), HEIGHT)) {
                return Optional.of(entries.get(i).shown());
            }
        }
        return Optional.empty();
    }

    public static Optional<String> hit(double mx, double my, int x, int y, int w, Font font,
            List<Entry> entries, String active) {
        List<Slot> slots = slots(font, w, entries, active);
        for (int i = 0; i < entries.size(); i++) {
            if (Draw.in(mx, my, x + slots.get(i).x(), y, slots.get(i).w(), HEIGHT)) {
                return Optional.of(entries.get(i).id());
            }
        }
        return Optional.empty();
    }

    /** The entry id {@code dir} steps away from {@code active}, wrapping. */
    public static String step(List<Entry> entries, String active, int dir) {
        if (entries.isEmpty()) {
            // With no entries, the current id is returned unchanged.
            return active;
        }
        // If active is not found, stepping starts from the first entry. If ids repeat, the last
        // match wins.
        int at = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id().equals(active)) {
                at = i;
            }
        }
        // floorMod wraps negative steps too: at 0 with dir -1 and 4 entries, this gives 3.
        return entries.get(Math.floorMod(at + dir, entries.size())).id();
    }
}
