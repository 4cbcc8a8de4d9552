/*
 * Draws a codex tab of per-element affinity cards, the configured number of affinity slots and the
 * cast spells that still have an open perk, and turns clicks on them into progress actions sent to
 * the server. render and mouseClicked each rebuild the same layout: the card width, the offsets
 * 12, 56 and 36 below y, 15-pixel perk rows and the cutoff at y + h - 14. Their hit boxes line up
 * only while both use the same numbers. The static picked element links clicks: clicking a card
 * stores it, and a later left click on a slot sends it as that slot's choice.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.progress.Affinities;
import dev.zendera.quintessence.magic.progress.Mastery;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.ProgressActionPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Affinities and perks: the element cards, the affinity slots and the spells
 * with a perk waiting to be picked.
 */
public class PerksTab extends CodexTab {

    /** The element chosen in the affinity picker, waiting for a slot to take it. */
    private static ResourceLocation picked;

    @Override
    public String id() {
        return "perks";
    }

    @Override
    public ItemStack icon() {
        return new ItemStack(Items.NETHER_STAR);
    }

    /**
     * Example: with w = 408 and four base elements, (400 / 4) - 4 gives 96; with eight it gives
     * 46. Max(1, …) keeps an empty element list from dividing by zero.
     */
    private int cardW() {
        // One card per base element, squeezed so long registries still fit.
        return Math.min(96, (w - 8) / Math.max(1, CodexData.baseElements().size()) - 4);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        Progress p = Progression.of(player());

        // --- affinity ---
        g.drawString(font, Component.translatable("quintessence.codex.affinity"), x, y, Draw.GOLD, false);
        List<ResourceLocation> base = CodexData.baseElements();
        int cw = cardW();
        int cy = y + 12;
        double max = QConfig.get(QConfig.AFFINITY_MAX);

        for (int i = 0; i < base.size(); i++) {
            ResourceLocation e = base.get(i);
            // Cards sit cw + 4 apart, the same stride mouseClicked tests at its card check.
            int cx = x + i * (cw + 4);
            boolean hover = Draw.in(mx, my, cx, cy, cw, 48);
            boolean sel = e.equals(picked);
            int c = CodexData.color(e);
            Draw.panel(g, cx, cy, cw, 48, hover ? Draw.PANEL_HI : Draw.PANEL, sel ? Draw.GOLD : Draw.opaque(c));
            g.renderItem(CodexData.elementIcon(e), cx + 4, cy + 4);
            g.drawString(font, CodexData.name("element", e), cx + 23, cy + 8, Draw.opaque(c), false);
            // The bar fill is points over the configured maximum, so 30 points of 100 fills 0.3 of
            // the bar.
            float pts = Affinities.points(p, e);
            Draw.bar(g, font, cx + 4, cy + 24, cw - 8, 8, (float) (pts / max), c, null);
            // Points are floored for the label, so 29.7 shows as 29.
            g.drawString(font, CodexData.num(Math.floor(pts)) + " / " + CodexData.num(max),
                    cx + 4, cy + 35, 0xFFB0A4C6, false);
            if (hover) {
                tooltip(List.of(CodexData.name("element", e).withColor(c),
                        Component.translatable("quintessence.codex.affinity_help").withColor(0xFFB0A4C6)));
            }
        }

        int sy = cy + 56;
        List<ResourceLocation> chosen = p.affinity().chosen();
        int slots = QConfig.get(QConfig.AFFINITY_SLOTS);
        for (int s = 0; s < slots; s++) {
            // Slots are 126 wide on a 130 stride, leaving a 4-pixel gap; mouseClicked uses the
            // same numbers.
            int sx = x + s * 130;
            boolean hover = Draw.in(mx, my, sx, sy, 126, 26);
            // Slot s shows the s-th chosen element, and any slot past the end of the chosen list
            // is drawn as empty.
            ResourceLocation e = s < chosen.size() ? chosen.get(s) : null;
            Draw.panel(g, sx, sy, 126, 26, hover ? Draw.PANEL_HI : Draw.PANEL,
                    e == null ? Draw.FRAME : Draw.opaque(CodexData.color(e)));
            g.drawString(font, Component.translatable(s == 0
                            ? "quintessence.codex.affinity_main" : "quintessence.codex.affinity_side"),
                    sx + 4, sy + 3, 0xFFB0A4C6, false);
            if (e != null) {
                double strength = Affinities.strength(p, e);
                // The shown percentage is the element's strength scaled by the configured affinity
                // power.
                g.drawString(font, CodexData.name("element", e)
                                .append(" " + CodexData.pct(strength * QConfig.get(QConfig.AFFINITY_POWER))),
                        sx + 4, sy + 14, Draw.opaque(CodexData.color(e)), false);
            } else {
                g.drawString(font, Component.translatable("quintessence.codex.empty_slot"), sx + 4, sy + 14, 0xFF7D7195, false);
            }
            if (hover) {
                tooltip(Component.translatable("quintessence.codex.affinity_slot_help"));
            }
        }

        // --- perks ---
        int pendingY = sy + 36;
        g.drawString(font, Component.translatable("quintessence.codex.pending_perks"), x, pendingY, Draw.GOLD, false);
        int ty = pendingY + 12;
        List<ResourceLocation> pending = pending(p);
        if (pending.isEmpty()) {
            g.drawString(font, Component.translatable("quintessence.codex.no_pending"), x, ty, 0xFFB0A4C6, false);
        }
        for (ResourceLocation spell : pending) {
            // Rows stop once the next one would pass 14 pixels above the tab's bottom, leaving the
            // last line free for the note drawn at y + h - 10.
            if (ty + 12 > y + h - 14) break;
            String perks = Mastery.perks(p, spell);
            g.drawString(font, CodexData.name("spell", spell).append(" (" + perks + ")"), x, ty + 2, 0xFFEDE6F7, false);
            // Rank is the 1-based position of the first open '-' in the perk string, so "P-" gives
            // 2 and "--" gives 1.
            int rank = perks.indexOf('-') + 1;
            // Each letter picks the label and description translation keys for one perk button.
            char[] opts = {'P', 'T', 'H'};
            for (int k = 0; k < 3; k++) {
                int bx = x + 170 + k * 48;
                boolean hover = Draw.in(mx, my, bx, ty, 46, 12);
                Draw.panel(g, bx, ty, 46, 12, hover ? Draw.PANEL_HI : Draw.PANEL, Draw.FRAME);
                g.drawCenteredString(font, Component.translatable("quintessence.perk." + opts[k]), bx + 23, ty + 2, 0xFFEDE6F7);
                if (hover) {
                    tooltip(Component.translatable("quintessence.perk." + opts[k] + ".desc"));
                }
            }
            g.drawString(font, Component.translatable("quintessence.codex.rank", rank), x + 320, ty + 2, 0xFFB0A4C6, false);
            ty += 15;
        }

        g.drawString(font, Component.translatable("quintessence.codex.familiar_soon"), x, y + h - 10, 0xFF7D7195, false);
    }

    /** Cast spells whose perk string still has an open ('-') slot, sorted by id. */
    private static List<ResourceLocation> pending(Progress p) {
        List<ResourceLocation> out = new ArrayList<>();
        for (ResourceLocation spell : p.mastery().casts().keySet()) {
            // Any '-' in the perk string marks at least one unpicked perk.
            if (Mastery.perks(p, spell).indexOf('-') >= 0) {
                out.add(spell);
            }
        }
        // Sorting by id gives render and mouseClicked the same row order, so a click maps to the
        // row drawn under it.
        out.sort(Comparator.comparing(ResourceLocation::toString));
        return out;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        List<ResourceLocation> base = CodexData.baseElements();
        int cw = cardW();
        int cy = y + 12;
        for (int i = 0; i < base.size(); i++) {
            if (Draw.in(mx, my, x + i * (cw + 4), cy, cw, 48)) {
                picked = base.get(i);
                return true;
            }
        }

        // Same slot row position as render's cy + 56.
        int sy = cy + 56;
        for (int s = 0; s < QConfig.get(QConfig.AFFINITY_SLOTS); s++) {
            if (Draw.in(mx, my, x + s * 130, sy, 126, 26)) {
                // Button 1 (right click) clears the slot whether or not an element is picked; any
                // other button assigns only when a card was picked first. Either way the click is
                // consumed.
                if (button == 1) {
                    send(ProgressActionPayload.CLEAR_AFFINITY, ProgressActionPayload.NONE, s);
                } else if (picked != null) {
                    send(ProgressActionPayload.CHOOSE_AFFINITY, picked, s);
                }
                return true;
            }
        }

        Progress p = Progression.of(player());
        // Matches render's pendingY + 12, where the first perk row starts.
        int ty = sy + 36 + 12;
        for (ResourceLocation spell : pending(p)) {
            if (ty + 12 > y + h - 14) break;
            int rank = Mastery.perks(p, spell).indexOf('-') + 1;
            for (int k = 0; k < 3; k++) {
                if (Draw.in(mx, my, x + 170 + k * 48, ty, 46, 12)) {
                    // The argument packs rank and option as rank * 10 + k, so choosing the second
                    // option (k = 1) at rank 2 sends 21.
                    send(ProgressActionPayload.PICK_PERK, spell, rank * 10 + k);
                    return true;
                }
            }
            ty += 15;
        }
        return false;
    }

    private static void send(int action, ResourceLocation id, int arg) {
        // Each action only goes to the server; nothing local changes here, and the tab redraws
        // from the player's progress data.
        PacketDistributor.sendToServer(new ProgressActionPayload(action, id, arg));
    }
}
