/*
 * Renders a codex tab with a scrollable list of nemesis cards on the left and a side column on the
 * right showing open rifts, then fallen nemeses. Server payloads arrive through receive and
 * receiveRifts, which replace static snapshots shared by every instance; each render reads
 * whatever was last stored. render sorts a copy of the nemesis list, clamps the scroll offset to
 * the rows that fit, then draws the visible cards. drawRifts returns the y below its section, so
 * the fallen list starts there. mouseScrolled only moves the offset; the upper bound is applied on
 * the next render.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.network.NemesisListPayload;
import dev.zendera.quintessence.network.RiftListPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Codex tab listing nemeses, with open rifts and the fallen in a side column. */
public class NemesesTab extends CodexTab {

    /**
     * Shared across all tab instances and replaced wholesale by receive; while null, render shows
     * only the "none" message and the rift column.
     */
    public static NemesisListPayload data;
    /**
     * Index of the first visible card. Scrolling down can push it past the valid range, and render
     * pulls it back before drawing.
     */
    private int scroll;

    /**
     * Static, so a network handler can deliver the payload without holding a tab instance.
     */
    public static void receive(NemesisListPayload payload) { data = payload; }

    @Override
    public String id() { return "nemeses"; }

    @Override
    public ItemStack icon() { return new ItemStack(Items.WITHER_SKELETON_SKULL); }

    /**
     * Only ranks 1 to 3 get their own colour; 0, negative or higher values fall to gray, which
     * lines up with rankKey's "scout" default.
     */
    private static ChatFormatting rankColour(int rank) {
        return switch (rank) {
            case 1 -> ChatFormatting.YELLOW;
            case 2 -> ChatFormatting.GOLD;
            case 3 -> ChatFormatting.RED;
            default -> ChatFormatting.GRAY;
        };
    }

    private static String rankKey(int rank) {
        return switch (rank) {
            case 1 -> "veteran";
            case 2 -> "champion";
            case 3 -> "warlord";
            default -> "scout";
        };
    }

    /**
     * Turns a trait token into a label. A token with a colon after index 0 splits at the first
     * colon: "resist:quintessence:fire" gives kind "resist" and element id "quintessence:fire".
     * The element is shown via "element.quintessence.fire" with "fire" as fallback, or raw if it
     * does not parse, and is passed as the argument of the kind's key. Without such a colon, the
     * whole token becomes the key suffix.
     */
    private static MutableComponent trait(String t) {
        if (t.equals("?")) return Component.empty().append(Component.literal("?").withStyle(ChatFormatting.DARK_GRAY));
        int colon = t.indexOf(':');
        if (colon > 0) {
            ResourceLocation rl = ResourceLocation.tryParse(t.substring(colon + 1));
            Component el = rl == null ? Component.literal(t.substring(colon + 1))
                    : Component.translatableWithFallback("element." + rl.getNamespace() + "." + rl.getPath(), rl.getPath());
            return Component.translatable("quintessence.nemesis.trait." + t.substring(0, colon), el);
        }
        return Component.translatable("quintessence.nemesis.trait." + t);
    }

    /** Your own nemeses first, then by rank, highest first. */
    private List<NemesisListPayload.View> sorted() {
        // Copies into a new list, so sorting never reorders the payload's own list; a missing
        // payload sorts as empty.
        List<NemesisListPayload.View> out = new ArrayList<>(data == null ? List.of() : data.nemeses());
        String me = player().getUUID().toString();
        // The local player's nemeses go first, then higher rank first within each group. For
        // example, [rank 1 other, rank 3 other, rank 2 mine] becomes [2 mine, 3 other, 1 other].
        out.sort((a, b) -> a.target().equals(me) != b.target().equals(me)
                ? (a.target().equals(me) ? -1 : 1)
                : Integer.compare(b.rank(), a.rank()));
        return out;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        if (data == null || !data.enabled()) {
            g.drawString(font, Component.translatable("quintessence.nemesis.none"), x, y + 2, 0xFFB0A4C6, false);
            // x + w - 146 equals the hx used below (x + (w - 150) + 4), so the rift column keeps
            // its place in this early-return case.
            drawRifts(g, x + w - 146, y);
            return;
        }
        int listW = w - 150; // the side column sits beside the list
        List<NemesisListPayload.View> all = sorted();
        g.drawString(font, Component.translatable("quintessence.nemesis.title", all.size()), x, y, Draw.GOLD, false);
        // The empty message does not return early: the card loop then draws nothing, and the side
        // column is still drawn.
        if (all.isEmpty()) {
            Draw.wrapped(g, font, Component.translatable("quintessence.nemesis.empty"), x, y + 14, listW - 8, 0xFFB0A4C6);
        }
        // Each card is 42 tall with a 4-pixel gap, giving a 46-pixel stride below the 14-pixel
        // title. For example, h = 200 gives 186 / 46 = 4 rows.
        int rows = (h - 14) / 46;
        // Keeps the last page full. With 10 entries and 4 rows the offset tops out at 6; with
        // fewer entries than rows it becomes 0.
        scroll = Math.min(scroll, Math.max(0, all.size() - rows));
        String me = player().getUUID().toString();
        for (int i = scroll; i < all.size() && i < scroll + rows; i++) {
            NemesisListPayload.View v = all.get(i);
            int ry = y + 14 + (i - scroll) * 46;
            boolean mine = v.target().equals(me);
            Draw.panel(g, x, ry, listW - 6, 42, mine ? Draw.PANEL_HI : Draw.PANEL, mine ? 0xFFC0392B : Draw.FRAME);
            MutableComponent name = Component.literal(v.first() + " ")
                    .append(Component.translatable(v.epithet())).withStyle(rankColour(v.rank()));
            // The name is limited to listW - 110, leaving room for the right-aligned rank label
            // drawn on the same line.
            Draw.fit(g, font, name, x + 4, ry + 3, listW - 110, 0xFFEDE6F7);
            Component rank = Component.translatable("quintessence.nemesis.rank." + rankKey(v.rank()))
                    .withStyle(rankColour(v.rank()));
            g.drawString(font, rank, x + listW - 10 - font.width(rank), ry + 3, 0xFFEDE6F7, false);
            // An unknown entity id is shown as its raw string; an element id that does not parse
            // is shown as "?".
            Optional<EntityType<?>> type = EntityType.byString(v.type());
            ResourceLocation el = ResourceLocation.tryParse(v.element());
            Component sub = Component.empty()
                    .append(type.map(EntityType::getDescription).orElse(Component.literal(v.type())))
                    .append(" · ")
                    .append(el == null ? Component.literal("?") : Component.translatableWithFallback(
                            "element." + el.getNamespace() + "." + el.getPath(), el.getPath()))
                    .append(" · ").append(Component.translatable("quintessence.nemesis.lair_at", v.x(), v.z()));
            Draw.fit(g, font, sub, x + 4, ry + 13, listW - 14, 0xFFB0A4C6);
            MutableComponent traits = Component.empty();
            // Strengths in red, then weaknesses in green, separated by two spaces and drawn as one
            // line.
            for (String s : v.strengths()) traits.append(trait(s).withStyle(ChatFormatting.RED)).append("  ");
            for (String s : v.weaknesses()) traits.append(trait(s).withStyle(ChatFormatting.GREEN)).append("  ");
            Draw.fit(g, font, traits, x + 4, ry + 24, listW - 14, 0xFFEDE6F7);
            // The scars line shows the scar count together with the escape count, and only appears
            // when there is at least one scar.
            if (!v.scars().isEmpty()) {
                Draw.fit(g, font, Component.translatable("quintessence.nemesis.scars",
                        v.scars().size(), v.escapes()), x + 4, ry + 33, listW - 14, 0xFFB0A4C6);
            }
        }
        // Side column: open rifts, then the fallen.
        int hx = x + listW + 4;
        // drawRifts returns y itself when rifts are absent or disabled, so the fallen heading then
        // sits at the top.
        int top = drawRifts(g, hx, y);
        g.drawString(font, Component.translatable("quintessence.nemesis.fallen"), hx, top, Draw.GOLD, false);
        int fy = top + 14;
        // data is non-null here because of the early return. The bound is checked after each entry
        // is drawn, so the entry that pushes fy past y + h - 20 is still drawn before the loop
        // stops.
        for (NemesisListPayload.FallenView f : data.fallen()) {
            Draw.fit(g, font, Component.literal(f.first() + " ")
                    .append(Component.translatable(f.epithet())).withStyle(rankColour(f.rank())), hx, fy, 140, 0xFFEDE6F7);
            Draw.fit(g, font, Component.translatable("quintessence.nemesis.slain_by", f.slayer()),
                    hx + 6, fy + 10, 134, 0xFFB0A4C6);
            fy += 24;
            if (fy > y + h - 20) break;
        }
    }

    /** Open rifts as last sent by the server. */
    public static RiftListPayload rifts;

    public static void receiveRifts(RiftListPayload payload) { rifts = payload; }

    /**
     * Levels 1 to 3 map to yellow, gold and red; every other value is green.
     */
    private static ChatFormatting levelColour(int level) {
        return switch (level) { case 1 -> ChatFormatting.YELLOW; case 2 -> ChatFormatting.GOLD;
            case 3 -> ChatFormatting.RED; default -> ChatFormatting.GREEN; };
    }
    /**
     * Indexed with the level clamped to 0..3, so a negative level reads "easy" and a level above 3
     * reads "catastrophe".
     */
    private static final String[] LEVELS = {"easy", "medium", "hard", "catastrophe"};

    /** @return the y after the section. */
    private int drawRifts(GuiGraphics g, int hx, int fy) {
        // Returns the incoming y unchanged, so the caller lays out the following section as if
        // this one were absent.
        if (rifts == null || !rifts.enabled()) return fy;
        g.drawString(font, Component.translatable("quintessence.rift.title", rifts.rifts().size()), hx, fy, Draw.GOLD, false); fy += 12;
        if (rifts.rifts().isEmpty()) {
            Draw.fit(g, font, Component.translatable("quintessence.rift.none_open"), hx, fy, 140, 0xFFB0A4C6);
            return fy + 16;
        }
        // The distance is shown only while the player is in the overworld; elsewhere only
        // coordinates are shown.
        boolean overworld = player().level().dimension() == Level.OVERWORLD;
        for (RiftListPayload.View r : rifts.rifts()) {
            ResourceLocation el = ResourceLocation.tryParse(r.element());
            Component name = Component.empty()
                    .append(el == null ? Component.literal(r.element()) : Component.translatableWithFallback(
                            "element." + el.getNamespace() + "." + el.getPath(), el.getPath()))
                    .append(" · ").append(Component.translatable("quintessence.rift.level." + LEVELS[Math.min(3, Math.max(0, r.level()))]))
                    .withStyle(levelColour(r.level()));
            Draw.fit(g, font, name, hx, fy, 140, 0xFFEDE6F7);
            // The distance is horizontal: the player's own Y is used, and +0.5 targets the block
            // centre. A player at (30.5, 64, 40.5) and a rift at x = 0, z = 0 gives sqrt(900 +
            // 1600) = 50.
            Component where = overworld
                    ? Component.translatable("quintessence.rift.codex_where", r.x(), r.z(),
                    (int) Math.sqrt(player().distanceToSqr(r.x() + 0.5, player().getY(), r.z() + 0.5)))
                    : Component.translatable("quintessence.rift.where_far", r.x(), r.z());
            Draw.fit(g, font, where, hx + 6, fy + 10, 134, 0xFFB0A4C6);
            // A wave of 0 means waiting. A wave above the wave count means the guardian phase, for
            // example wave 6 of 5. Anything else shows "wave n of m".
            Component wave = r.wave() == 0 ? Component.translatable("quintessence.rift.codex_waiting")
                    : r.wave() > r.waves() ? Component.translatable("quintessence.rift.codex_guardian")
                    : Component.translatable("quintessence.rift.codex_wave", r.wave(), r.waves());
            Draw.fit(g, font, wave, hx + 6, fy + 20, 134, 0xFFB0A4C6);
            // Each rift takes 32 pixels. The optional guardian line is drawn at fy - 2, 30 pixels
            // below the entry top, and adds 10 more.
            fy += 32;
            // Guardian line only when the guardian type id resolves.
            EntityType<?> guardian = r.guardian().isEmpty() ? null
                    : EntityType.byString(r.guardian()).orElse(null);
            if (guardian != null) {
                Draw.fit(g, font, Component.translatable("quintessence.rift.codex_guardian_is", guardian.getDescription()),
                        hx + 6, fy - 2, 134, 0xFFB0A4C6);
                fy += 10;
            }
        }
        // Leaves a 4-pixel gap before the next section.
        return fy + 4;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Moves one row per event whatever the scroll magnitude; scrolling up (positive sy) lowers
        // the offset. The event is always reported as handled.
        scroll = Math.max(0, scroll - (int) Math.signum(sy));
        return true;
    }
}
