/*
 * Builds the list of forms the player can borrow, sorts it, draws it as a scrollable list and
 * sends the clicked form to the server. Creature rows come from the player's bestiary kill counts,
 * sorted by kills from most to fewest and then by name, and player rows from the morph-players
 * attachment follow them. Both render and mouseClicked rebuild the list each time and use the same
 * layout: a 20-pixel title band, a 22-pixel hint and 26-pixel rows. This keeps each click on the
 * row drawn beneath it. The scroll field is shared by all three handlers, but only render clamps
 * it.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.morph.MorphForm;
import dev.zendera.quintessence.magic.morph.MorphPlayers;
import dev.zendera.quintessence.magic.morph.Morphs;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.MorphChoosePayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The bodies open to borrowing: every mob in the bestiary, and every player killed.
 * Click one to choose it.
 */
public class FormsTab extends CodexTab {
    /**
     * Pixel offset into the list; mouseScrolled may push it out of range until the next render
     * clamps it.
     */
    private int scroll;

    /**
     * kills holds the bestiary count for creature rows and 0 for player rows, which show a player
     * label instead.
     */
    private record Row(MorphForm form, Component name, int kills) {
    }

    @Override
    public String id() {
        return "forms";
    }

    @Override
    public ItemStack icon() {
        return new ItemStack(Items.ZOMBIE_HEAD);
    }

    private List<Row> rows() {
        List<Row> out = new ArrayList<>();
        for (var e : Progression.of(player()).bestiary().entrySet()) {
            if (e.getValue() <= 0)
                continue;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(e.getKey()).orElse(null);
            // Skips ids the registry doesn't know, the player type (players come from the
            // attachment below) and types with no default attributes.
            if (type == null || type == EntityType.PLAYER || !DefaultAttributes.hasSupplier(type))
                continue;
            out.add(new Row(MorphForm.creature(e.getKey()), type.getDescription(), e.getValue()));
        }
        // Example: skeleton 30, zombie 12 and creeper 12 give skeleton first, then creeper and
        // zombie ordered by their name strings.
        out.sort(java.util.Comparator.comparingInt(Row::kills).reversed()
                .thenComparing(r -> r.name().getString()));
        MorphPlayers mp = player().getData(QAttachments.MORPH_PLAYERS);
        for (UUID id : mp.killed().keySet()) {
            // Killed ids for which form returns null get no row.
            MorphForm f = mp.form(id);
            if (f != null)
                out.add(new Row(f, Component.literal(f.name()), 0));
        }
        return out;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        Draw.panel(g, x, y, w, h);

        List<Row> rows = rows();
        // The chosen form is marked with gold, while the form currently worn only appears in the
        // header.
        MorphForm chosen = player().getData(QAttachments.MORPH_CHOICE).form().orElse(null);
        MorphForm wearing = Morphs.active(player()).orElse(null);
        g.drawString(font, Component.translatable("quintessence.forms.title", rows.size()), x + 6, y + 5, Draw.GOLD, false);
        if (wearing != null) {
            Component now = Component.translatable("quintessence.forms.wearing", Morphs.name(wearing));
            g.drawString(font, now, x + w - 6 - font.width(now), y + 5, 0xFF7FE3B0, false);
        }

        int top = y + 20;
        int viewH = y + h - top - 3;
        // With no rows only the empty message is drawn, and scroll is left unchanged.
        if (rows.isEmpty()) {
            Draw.wrapped(g, font, Component.translatable("quintessence.forms.none"), x + 8, top + 4, w - 16, 0xFFB0A4C6);
            return;
        }
        Draw.wrapped(g, font, Component.translatable("quintessence.forms.hint"), x + 8, top, w - 16, 0xFFB0A4C6);
        // After the hint the list starts at y + 42, the top that mouseClicked also assumes.
        top += 22;
        viewH -= 22;

        int rowH = 26;
        // Example: 10 rows give 260 pixels of content, and with a viewH of 150 the scroll stays
        // within 0 to 110; if the content is shorter than the view, it stays at 0.
        scroll = net.minecraft.util.Mth.clamp(scroll, 0, Math.max(0, rows.size() * rowH - viewH));
        g.enableScissor(x + 1, top, x + w - 1, top + viewH);
        for (int i = 0; i < rows.size(); i++) {
            int ry = top + i * rowH - scroll;
            // Rows that lie fully outside the view are skipped, and the scissor clips rows that
            // are partly outside.
            if (ry + rowH < top || ry > top + viewH)
                continue;
            Row r = rows.get(i);
            // The pointer must also be inside the visible band, so a clipped row doesn't highlight
            // from outside it.
            boolean hover = Draw.in(mx, my, x + 3, ry, w - 6, rowH - 3) && my >= top && my < top + viewH;
            boolean picked = chosen != null && chosen.same(r.form());
            Draw.panel(g, x + 3, ry, w - 6, rowH - 3, hover ? Draw.PANEL_HI : Draw.PANEL, picked ? Draw.GOLD : Draw.FRAME);

            // Creature rows show their spawn egg, or a zombie head if the type has none.
            ItemStack icon = new ItemStack(Items.PLAYER_HEAD);
            if (!r.form().isPlayer()) {
                var egg = net.minecraft.world.item.SpawnEggItem.byId(BuiltInRegistries.ENTITY_TYPE.get(r.form().kind()));
                icon = egg == null ? new ItemStack(Items.ZOMBIE_HEAD) : new ItemStack(egg);
            }
            g.renderItem(icon, x + 6, ry + 3);
            Draw.fit(g, font, r.name(), x + 28, ry + 4, w - 130, picked ? Draw.GOLD : 0xFFEDE6F7);
            Component detail = r.form().isPlayer()
                    ? Component.translatable("quintessence.forms.player")
                    : Component.translatable("quintessence.forms.kills", r.kills());
            g.drawString(font, detail, x + 28, ry + 14, 0xFFB0A4C6, false);
            if (picked) {
                Component mark = Component.translatable("quintessence.forms.picked");
                g.drawString(font, mark, x + w - 8 - font.width(mark), ry + 9, Draw.GOLD, false);
            }
            if (hover) tooltip(Component.translatable("quintessence.forms.click"));
        }
        g.disableScissor();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        List<Row> rows = rows();
        int top = y + 42;
        int viewH = y + h - top - 3;
        // Clicks outside the visible band are ignored, even where a scrolled row extends past it.
        if (my < top || my >= top + viewH)
            return false;
        for (int i = 0; i < rows.size(); i++) {
            int ry = top + i * 26 - scroll;
            // Height 23 matches the drawn panel (rowH - 3), so the 3-pixel gap between rows
            // selects nothing.
            if (Draw.in(mx, my, x + 3, ry, w - 6, 23)) {
                MorphForm f = rows.get(i).form();
                // Only sends the request; the choice shown here changes once the MORPH_CHOICE data
                // changes.
                PacketDistributor.sendToServer(new MorphChoosePayload(f.kind(), f.player()));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each wheel notch moves one row height, and a positive sy scrolls toward the top.
        scroll -= (int) (sy * 26);
        return true;
    }
}
