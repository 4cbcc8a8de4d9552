/*
 * Renders and edits the arcane magnet's settings inside the settings tab: a toggle, a text box
 * with buttons that add its text to the black or white list, and two scrolling list panels with a
 * remove mark on each row. Both lists are read from the local player's permanent-spell attachment
 * on every call. Each edit copies a list, changes the copy and sends the whole list to the server
 * in a MagnetListPayload, so nothing changes locally until the attachment is updated. init must
 * run before render, which uses the toggle it creates. Layout is derived from the tab's bounds on
 * every call, so render and clickList share the same geometry.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.permanent.Magnet;
import dev.zendera.quintessence.magic.permanent.PermanentSpells;
import dev.zendera.quintessence.network.MagnetListPayload;
import dev.zendera.quintessence.network.PermanentPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/** The arcane magnet's settings page: its toggle and its black and white lists of up to 64 entries each. */
final class MagnetPage {

    /**
     * Row height in pixels. It is also the wheel step and the divisor that turns a click position
     * into a list index.
     */
    private static final int ROW = 12;

    private final SettingsTab tab;
    private EditBox entry;
    private Button toggle;
    /**
     * Pixel offsets, one per list, kept only on this instance.
     */
    private int scrollBlack, scrollWhite;

    MagnetPage(SettingsTab tab) {this.tab = tab;}

    private int left() {return tab.x + 8;}
    private int top() {return tab.y + 26;}
    private int listTop() {return top() + 50;}
    /**
     * Runs from the list top to 10 pixels above the tab's bottom edge.
     */
    private int listHeight() {return tab.y + tab.h - 10 - listTop();}
    /**
     * Two equal columns side by side, separated by an 8-pixel gap.
     */
    private int listWidth() {return (tab.w - 24) / 2;}

    private static List<String> black() {return tab().getData(QAttachments.PERMANENT).black();}
    private static List<String> white() {return tab().getData(QAttachments.PERMANENT).white();}
    /**
     * The client player, which can be null; magnetOn and render check for that before using it.
     */
    private static LocalPlayer tab() {return Minecraft.getInstance().player;}

    private static boolean magnetOn() {
        var p = tab();
        return p != null && PermanentSpells.active(p, Magnet.ID);
    }

    void init() {
        int x = left(), y = top();
        // Sends the opposite of the state read at click time; the label follows once
        // PermanentSpells.active reports the new state.
        toggle = tab.screen.add(Button.builder(net.minecraft.network.chat.Component.empty(),
                        b -> PacketDistributor.sendToServer(new PermanentPayload(Magnet.ID, !magnetOn())))
                .bounds(x, y, 150, 14).build());
        entry = tab.screen.add(new EditBox(tab.font, x, y + 30, 150, 14, net.minecraft.network.chat.Component.translatable("quintessence.magnet.hint")));
        entry.setHint(net.minecraft.network.chat.Component.translatable("quintessence.magnet.hint").withColor(-8556139));
        entry.setMaxLength(100);
        tab.screen.add(Button.builder(net.minecraft.network.chat.Component.translatable("quintessence.magnet.add_black"), b -> add(false))
                .bounds(x + 154, y + 30, 100, 14).build());
        tab.screen.add(Button.builder(net.minecraft.network.chat.Component.translatable("quintessence.magnet.add_white"), b -> add(true))
                .bounds(x + 258, y + 30, 100, 14).build());
    }

    private void add(boolean white) {
        // Trims the text and drops it if Magnet.valid rejects it. A duplicate, or a list already
        // at 64, still resends the unchanged list and clears the box.
        String text = entry.getValue().trim();
        if (!Magnet.valid(text)) return;
        List<String> list = new ArrayList<>(white ? white() : black());
        if (!list.contains(text) && list.size() < 64) list.add(text);
        PacketDistributor.sendToServer(new MagnetListPayload(white, list));
        entry.setValue("");
    }

    void render(GuiGraphics g, int mx, int my) {
        int x = left(), y = top();
        // The toggle and the title both depend on the magnet being unlocked for this player.
        boolean unlocked = tab() != null && PermanentSpells.unlocked(tab(), PermanentSpells.get(Magnet.ID));
        toggle.active = unlocked;
        toggle.setMessage(net.minecraft.network.chat.Component.translatable("quintessence.permanent.arcane_magnet").append(": ").append(net.minecraft.network.chat.Component.translatable(magnetOn() ? "quintessence.pocket.ui.on" : "quintessence.pocket.ui.off")));
        Draw.fit(g, tab.font, net.minecraft.network.chat.Component.translatable(unlocked ? "quintessence.magnet.title" : "quintessence.magnet.locked"), x + 156, y + 3, tab.w - 180, -5200698);
        Draw.wrapped(g, tab.font, net.minecraft.network.chat.Component.translatable("quintessence.magnet.help"), x, y + 18 - 2, tab.w - 24, -8556139);

        list(g, mx, my, x, listTop(), "quintessence.magnet.black", black(), scrollBlack, -2069396);
        list(g, mx, my, x + listWidth() + 8, listTop(), "quintessence.magnet.white", white(), scrollWhite, -8395856);
    }

    private void list(GuiGraphics g, int mx, int my, int x, int y, String title, List<String> entries, int scroll, int color) {
        int w = listWidth(), h = listHeight();
        Draw.panel(g, x, y, w, h);
        g.drawString(tab.font, net.minecraft.network.chat.Component.translatable(title).append("  " + entries.size() + "/64"), x + 4, y - 10, color, false);
        // Clips rows to the panel's interior so scrolled rows do not spill over its frame.
        g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);
        if (entries.isEmpty()) g.drawString(tab.font, net.minecraft.network.chat.Component.translatable("quintessence.magnet.empty"), x + 6, y + 4, -8556139, false);
        for (int i = 0; i < entries.size(); i++) {
            // Rows move up by the pixel scroll; rows lying wholly outside the panel are skipped.
            int ry = y + 3 + i * ROW - scroll;
            if (ry + ROW < y || ry > y + h) continue;
            boolean hover = Draw.in(mx, my, x + 2, ry, w - 4, ROW);
            if (hover) g.fill(x + 2, ry, x + w - 2, ry + ROW, Draw.alpha(Draw.FRAME, 70));
            Draw.fit(g, tab.font, net.minecraft.network.chat.Component.literal(entries.get(i)), x + 6, ry + 2, w - 24, -1186057);
            // The mark turns highlighted only in the last 16 pixels of a hovered row, the same
            // strip clickList accepts.
            g.drawString(tab.font, "x", x + w - 12, ry + 2, hover && mx >= x + w - 16 ? -2069396 : -5200698, false);
        }
        g.disableScissor();
    }

    boolean click(double mx, double my, int button) {
        // Left button only; the black list is tried first, and each list checks its own bounds.
        if (button != 0) return false;
        return clickList((int) mx, (int) my, left(), false, black(), scrollBlack)
                || clickList((int) mx, (int) my, left() + listWidth() + 8, true, white(), scrollWhite);
    }

    private boolean clickList(int mx, int my, int x, boolean white, List<String> entries, int scroll) {
        int y = listTop(), w = listWidth();
        // Only clicks inside the list and within the 16-pixel strip at its right edge remove an
        // entry.
        if (!Draw.in(mx, my, x, y, w, listHeight()) || mx < x + w - 16) return false;
        // Maps the pixel to a row: with my = y + 40 and scroll 12, (40 - 3 + 12) / 12 gives 4, the
        // fifth entry.
        int i = (my - y - 3 + scroll) / ROW;
        if (i < 0 || i >= entries.size()) return false;
        List<String> list = new ArrayList<>(entries);
        list.remove(i);
        PacketDistributor.sendToServer(new MagnetListPayload(white, list));
        return true;
    }

    boolean scrolled(double mx, double my, double sy) {
        // The side is chosen by whether the pointer lies left of the gap's middle, so every scroll
        // is consumed.
        boolean leftSide = mx < left() + listWidth() + 4;
        // The maximum lets the last row clear the bottom: 20 entries in a 150-pixel list give 240
        // - 150 + 6 = 96. A positive sy moves up one row per step.
        if (leftSide) scrollBlack = Mth.clamp(scrollBlack - (int) (sy * ROW), 0, Math.max(0, black().size() * ROW - listHeight() + 6));
        else scrollWhite = Mth.clamp(scrollWhite - (int) (sy * ROW), 0, Math.max(0, white().size() * ROW - listHeight() + 6));
        return true;
    }
}
