/*
 * Draws a codex tab that lists the player's collected souls per thrall kind, with thrall controls
 * beside it, and turns clicks into ThrallCommandPayload packets sent to the server. Both render
 * and mouseClicked rebuild the row list through kinds(). They also recompute the same geometry
 * from listW(), the y+27 list top, ROW and the shared scroll offset, so a click lands on the row
 * or button that was drawn. mouseScrolled changes scroll, and render clamps it on the next frame.
 * Any change to button positions in render has to be mirrored in mouseClicked.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.necro.NamedSouls;
import dev.zendera.quintessence.magic.necro.ThrallDef;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.ThrallCommandPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.network.PacketDistributor;

/** Codex tab for souls and thralls: soul collection, order modes, release and named souls. */
public class SoulsTab extends CodexTab {
    /**
     * Pixel pitch of one soul row; each row panel is drawn ROW-2 tall, leaving a 2px gap that
     * mouseClicked also treats as not clickable.
     */
    private static final int ROW = 22;
    /**
     * Pixel offset into the soul list; mouseScrolled moves it with no bounds and render clamps it
     * into range.
     */
    private int scroll;

    @Override public String id() { return "souls"; }
    @Override public ItemStack icon() { return new ItemStack(QItems.SOUL_LANTERN.get()); }

    /** One soul-kind row: the def plus its entity type. */
    private record Kind(net.minecraft.resources.ResourceLocation id, ThrallDef def,
                        EntityType<?> type) {}

    /**
     * Rows are rebuilt from the registry on every call, so the order can change between frames as
     * soul counts change.
     */
    private List<Kind> kinds() {
        List<Kind> out = new ArrayList<>();
        var registry = ThrallDef.registry(access());
        var souls = player().getData(QAttachments.SOULS);
        for (var e : registry.entrySet()) {
            ThrallDef d = e.getValue();
            Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(d.entity());
            // Skip defs whose entity type isn't registered.
            if (type.isEmpty()) continue;
            // The row id is the def's entity id rather than the registry key, so soul counts,
            // bestiary kills and SELECT packets are all keyed by entity id.
            out.add(new Kind(d.entity(), d, type.get()));
        }
        // Kinds with the most souls first, then by cost, then by id.
        out.sort(Comparator.comparingInt((Kind k) -> -souls.count(k.id()))
                .thenComparingInt(k -> k.def().souls())
                .thenComparing(k -> k.id().toString()));
        return out;
    }

    // Geometry: a wide soul list on the left, thrall controls on the right.
    private int listW() { return Math.max(190, w - 150); }

    /**
     * Scans a 128x64x128 box centred on the player for mobs with THRALL data owned by this player,
     * excluding any that also carry TAMED.
     */
    private int standing() {
        // Counted client-side from the world; this only drives the status line.
        return mc.level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                new net.minecraft.world.phys.AABB(player().position().add(-64, -32, -64),
                        player().position().add(64, 32, 64)),
                m -> m.hasData(QAttachments.THRALL) && !m.hasData(QAttachments.TAMED)
                        && m.getData(QAttachments.THRALL).owner().equals(player().getUUID())).size();
    }

    /**
     * Returns the mode of the first owned thrall found in the same box (tamed ones included), or 0
     * when none is near, so mode 0 shows as selected with no thralls around.
     */
    private int mode() {
        for (var m : mc.level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                new net.minecraft.world.phys.AABB(player().position().add(-64, -32, -64),
                        player().position().add(64, 32, 64)),
                m -> m.hasData(QAttachments.THRALL)
                        && m.getData(QAttachments.THRALL).owner().equals(player().getUUID())))
            return m.getData(QAttachments.THRALL).mode();
        return 0;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        var souls = player().getData(QAttachments.SOULS);
        // Capacity is rounded from the attribute; the bar below checks capacity <= 0 before
        // dividing.
        int capacity = (int) Math.round(player().getAttributeValue(QAttributes.SOUL_CAPACITY));
        int lw = listW();

        Draw.panel(g, x, y, lw, h);
        g.drawString(font, Component.translatable("quintessence.souls.title",
                souls.total(), capacity), x + 6, y + 5, Draw.GOLD, false);
        int stage = dev.zendera.quintessence.magic.necro.NecroStage.of(player());
        Component stgLabel = Component.translatable("quintessence.souls.stage", stage);
        // Right-aligns the stage label 6px inside the list panel, on the title's row.
        int stgX = x + lw - 6 - font.width(stgLabel);
        g.drawString(font, stgLabel, stgX, y + 5, stage > 0 ? 0xFF7FE3B0 : 0xFFB0A4C6, false);
        // Example: stage 2 with a STAGE_RESERVE_CUT of 0.05 shows a reserve cut of 10 in the
        // tooltip.
        if (Draw.in(mx, my, stgX, y + 3, font.width(stgLabel), 11)) {
            tooltip(Component.translatable("quintessence.souls.stage.bonus",
                    dev.zendera.quintessence.magic.necro.NecroStage.limitBonus(stage),
                    Math.round(stage * dev.zendera.quintessence.core.QConfig
                            .get(dev.zendera.quintessence.core.QConfig.STAGE_RESERVE_CUT) * 100)));
        }
        Draw.bar(g, font, x + 6, y + 16, lw - 12, 5,
                capacity <= 0 ? 0 : (float) souls.total() / capacity, 0x6FE0B8, null);

        List<Kind> kinds = kinds();
        var chosen = souls.chosen();
        // The list starts below the title and capacity bar and stops 3px above the panel bottom;
        // mouseClicked uses the same numbers.
        int top = y + 27, viewH = (y + h) - top - 3;
        // Example: 10 kinds give 220px of rows; with viewH 150 the scroll is held within 0..70,
        // and when all rows fit the maximum is 0.
        scroll = Mth.clamp(scroll, 0, Math.max(0, kinds.size() * ROW - viewH));
        // Scissoring clips rows that are only partly inside the list area.
        g.enableScissor(x + 1, top, x + lw - 1, top + viewH);
        for (int i = 0; i < kinds.size(); i++) {
            int ry = top + i * ROW - scroll;
            // Rows lying wholly outside the view are skipped, not drawn.
            if (ry + ROW < top || ry > top + viewH) continue;
            Kind k = kinds.get(i);
            int have = souls.count(k.id());
            int kills = Progression.of(player()).bestiary().getOrDefault(k.id(), 0);
            boolean sel = chosen.isPresent() && chosen.get().equals(k.id());
            // Hover also requires the cursor inside the view, so the clipped part of a row never
            // counts as hovered.
            boolean hover = Draw.in(mx, my, x + 3, ry, lw - 6, ROW - 2) && my >= top && my < top + viewH;
            // enough means the soul cost is met and known means the bestiary kill count is
            // reached; the green border needs both.
            boolean enough = have >= k.def().souls();
            boolean known = kills >= k.def().bestiary();
            Draw.panel(g, x + 3, ry, lw - 6, ROW - 2,
                    hover ? Draw.PANEL_HI : Draw.PANEL,
                    sel ? Draw.GOLD : enough && known ? 0xFF3E8F72 : Draw.FRAME);

            // Types without a spawn egg fall back to a bone icon.
            SpawnEggItem egg = SpawnEggItem.byId(k.type());
            g.renderItem(egg == null ? new ItemStack(net.minecraft.world.item.Items.BONE)
                         : new ItemStack(egg), x + 6, ry + 2);
            int nameColor = enough && known ? 0xFFEDE6F7 : 0xFFB0A4C6;
            Draw.fit(g, font, k.type().getDescription(), x + 26, ry + 3, lw - 110, nameColor);
            String cost = have + " / " + k.def().souls();
            g.drawString(font, cost, x + lw - 8 - font.width(cost), ry + 3,
                    enough ? 0xFF7FE3B0 : 0xFFE06C6C, false);
            // Kill progress is capped at 1; with a bestiary requirement of 0 the divisor becomes
            // 1, so any kills, or none, give a full or empty bar: 0 kills gives 0, 3 kills gives
            // min(1, 3) = 1.
            Draw.bar(g, font, x + 26, ry + 13, lw - 40, 4,
                    Math.min(1f, (float) kills / Math.max(1, k.def().bestiary())),
                    known ? 0x7FE3B0 : 0xB98CFF, null);

            if (hover) tooltip(List.of(
                    k.type().getDescription().copy().withColor(Draw.GOLD),
                    Component.translatable("quintessence.souls.kind_souls", have, k.def().souls())
                            .withColor(enough ? 0xFF7FE3B0 : 0xFFE06C6C),
                    Component.translatable("quintessence.souls.kind_kills", kills, k.def().bestiary())
                            .withColor(known ? 0xFF7FE3B0 : 0xFFE06C6C),
                    Component.translatable("quintessence.souls.kind_slots", k.def().slots())
                            .withColor(0xFFB0A4C6),
                    Component.translatable("quintessence.souls.click").withColor(0xFFB0A4C6)));
        }
        g.disableScissor();

        // Right column: thrall status, order modes, release, named souls.
        int rx = x + lw + 6, rw = w - lw - 6;
        Draw.panel(g, rx, y, rw, h);
        // The command limit is floored, so 4.9 shows as 4, unlike capacity, which is rounded.
        int limit = (int) Math.floor(player().getAttributeValue(QAttributes.COMMAND_LIMIT));
        g.drawString(font, Component.translatable("quintessence.souls.thralls"), rx + 6, y + 5, Draw.GOLD, false);
        Draw.wrapped(g, font, Component.translatable("quintessence.souls.standing", standing(), limit),
                rx + 6, y + 18, rw - 12, 0xFFEDE6F7);

        // Four mode buttons, 14px tall on a 16px pitch starting at y+44; mouseClicked repeats
        // these offsets.
        int by = y + 44;
        for (int m = 0; m < 4; m++) {
            // mode() rescans the world once per button, four times a frame.
            boolean sel = mode() == m;
            boolean hover = Draw.in(mx, my, rx + 6, by + m * 16, rw - 12, 14);
            Draw.panel(g, rx + 6, by + m * 16, rw - 12, 14,
                    hover || sel ? Draw.PANEL_HI : Draw.PANEL, sel ? Draw.GOLD : Draw.FRAME);
            g.drawCenteredString(font, Component.translatable("quintessence.souls.mode." + m),
                    rx + rw / 2, by + m * 16 + 3, sel ? Draw.GOLD : 0xFFEDE6F7);
            if (hover) tooltip(Component.translatable("quintessence.souls.mode." + m + ".desc"));
        }
        // Release sits 4px below the last mode button at by+68, which mouseClicked writes as
        // by+64+4.
        int ry = by + 4 * 16 + 4;
        boolean hov = Draw.in(mx, my, rx + 6, ry, rw - 12, 14);
        Draw.panel(g, rx + 6, ry, rw - 12, 14, hov ? Draw.PANEL_HI : Draw.PANEL, Draw.FRAME);
        g.drawCenteredString(font, Component.translatable("quintessence.souls.release"),
                rx + rw / 2, ry + 3, 0xFFE06C6C);
        if (hov) tooltip(Component.translatable("quintessence.souls.release.desc"));

        // Each wrapped block adds its returned height to ny so the following sections stack below
        // it.
        int ny = ry + 14 + 8;
        ny += Draw.wrapped(g, font, Component.translatable("quintessence.souls.help"),
                rx + 6, ny, rw - 12, 0xFFB0A4C6);

        // Named souls.
        java.util.List<NamedSouls.Soul> named = NamedSouls.of(player()).list();
        ny += 8;
        // The named-souls section is drawn only when at least 24px remain in the panel.
        if (ny + 24 < y + h) {
            g.drawString(font, Component.translatable("quintessence.souls.named"),
                    rx + 6, ny, Draw.GOLD, false);
            ny += 11;
            if (named.isEmpty()) {
                Draw.wrapped(g, font, Component.translatable("quintessence.souls.named.none"),
                        rx + 6, ny, rw - 12, 0xFF7D7195);
            } else for (int i = 0; i < named.size() && ny + 10 <= (y + h) - 4; i++, ny += 11) {
                // The loop stops once a further 10px line would pass 4px above the panel bottom,
                // so long lists are cut off.
                NamedSouls.Soul s = named.get(i);
                // Fit the name to the panel width.
                Draw.fit(g, font, s.name(), rx + 6, ny, rw - 12, 0xFFEDE6F7);
                // The rank is clamped into 0..3 before indexing Nemeses.Rank.values(), so
                // out-of-range ranks show the nearest end rank.
                if (Draw.in(mx, my, rx + 6, ny, rw - 12, 10)) tooltip(java.util.List.of(
                        s.name().copy().withColor(Draw.GOLD),
                        Component.translatable("quintessence.nemesis.rank." + dev.zendera.quintessence
                                .magic.world.Nemeses.Rank.values()[
                                Math.max(0, Math.min(3, s.rank()))].key()),
                        Component.translatable("quintessence.souls.named.tip")
                                .withColor(0xFFB0A4C6)));
            }
        }
    }

    /**
     * Hit-tests in drawing order (list rows, then mode buttons, then release) and returns false
     * when nothing is hit so the event can pass on.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int lw = listW();
        int top = y + 27, viewH = (y + h) - top - 3;
        List<Kind> kinds = kinds();
        // Only clicks inside the visible list area are matched to rows, in line with the scissor
        // used in render.
        if (Draw.in(mx, my, x + 3, top, lw - 6, viewH)) {
            for (int i = 0; i < kinds.size(); i++) {
                int ry = top + i * ROW - scroll;
                // A row's bottom 2px gap is excluded, matching the ROW-2 panel height.
                if (my >= ry && my < ry + ROW - 2) {
                    // SELECT carries the kind's entity id with 0 as the number.
                    PacketDistributor.sendToServer(new ThrallCommandPayload(
                            ThrallCommandPayload.SELECT, kinds.get(i).id(), 0));
                    return true;
                }
            }
        }
        int rx = x + lw + 6, rw = w - lw - 6;
        int by = y + 44;
        for (int m = 0; m < 4; m++) {
            if (Draw.in(mx, my, rx + 6, by + m * 16, rw - 12, 14)) {
                // MODE and RELEASE carry a fixed minecraft:zombie id; the mode index travels in
                // the int argument.
                PacketDistributor.sendToServer(new ThrallCommandPayload(ThrallCommandPayload.MODE,
                        ResourceLocation.withDefaultNamespace("zombie"), m));
                return true;
            }
        }
        if (Draw.in(mx, my, rx + 6, by + 64 + 4, rw - 12, 14)) {
            PacketDistributor.sendToServer(new ThrallCommandPayload(ThrallCommandPayload.RELEASE,
                    ResourceLocation.withDefaultNamespace("zombie"), 0));
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // One notch (sy = 1) moves the list 22px toward the top; the event is always consumed,
        // even outside the list.
        scroll -= (int) (sy * ROW);
        return true;
    }

    /** Translation keys used by this tab, including each mode's name and description. */
    public static List<String> keys() {
        // Lists the fixed keys plus the mode keys; the stage, named-soul and nemesis-rank keys
        // built in render are not included.
        List<String> out = new ArrayList<>(List.of(
                "quintessence.codex.tab.souls", "quintessence.souls.title",
                "quintessence.souls.kind_souls", "quintessence.souls.kind_kills",
                "quintessence.souls.kind_slots", "quintessence.souls.click",
                "quintessence.souls.thralls", "quintessence.souls.standing",
                "quintessence.souls.release", "quintessence.souls.release.desc",
                "quintessence.souls.help"));
        // Adds mode.0 to mode.3 with their .desc keys, matching the four buttons drawn in render.
        for (int m = 0; m < 4; m++) {
            out.add("quintessence.souls.mode." + m);
            out.add("quintessence.souls.mode." + m + ".desc");
        }
        return out;
    }
}
