/*
 * Renders a two-pane codex page: a role filter bar across the top, a clip-scrolled list of build
 * definitions on the left, and a detail pane on the right that shows either an overview or a
 * six-section guide for the selected build. Readiness comes from the player's Knowledge and
 * Progress attachments through lockReason and usable. The same checks drive apply(), which sends
 * InscribePayload packets for castable spells and ProgressActionPayload packets for affinities and
 * for owned, unworn keystones. Selection, role, view and scroll state are static so show() can
 * preset them before the tab renders. render() lays out the content and records the hit rectangles
 * and detailMax that mouseClicked and mouseScrolled read afterwards, so input handling always
 * works against the last frame drawn.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.progress.BuildDef;
import dev.zendera.quintessence.magic.progress.PerkCard;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.progress.TreeMath;
import dev.zendera.quintessence.magic.spells.SecretSpells;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.network.InscribePayload;
import dev.zendera.quintessence.network.ProgressActionPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Codex tab listing the builds: readiness per build, their spells and cards, and a button
 * that writes a build's spells, affinities and keystones onto the player.
 */
public class BuildsTab extends CodexTab {

    /**
     * Width of the left build list in pixels. mouseScrolled also uses it as the x boundary between
     * the list and the detail pane.
     */
    private static final int LIST_W = 120;
    /**
     * Pitch of one list row; rows are drawn ROW - 2 tall, leaving a 2 px gap. It is also the
     * distance the list moves per scroll notch.
     */
    private static final int ROW = 28;
    /**
     * Vertical space reserved above both panes for the role sub-tab bar.
     */
    private static final int TOP = 20;

    /** Last opened build. Static so other tabs can open a page by id. */
    private static ResourceLocation selected;

    /** Category filter. Empty = all. */
    private static String role = "";

    /** The build the detail scroll belongs to; the scroll resets when the selection changes. */
    private static ResourceLocation scrolledFor;
    /**
     * Computed at the end of render as the amount the detail content overflows the visible body.
     * mouseScrolled and the next frame's clamp both read the value left by the previous frame.
     */
    private int detailMax;
    private static int detailScroll;

    /** Scroll offset of the build list. */
    private static int listScroll;

    /** A one-shot: scroll the detail pane to this offset once its content is laid out. */
    private static int wantScroll = -1;
    /**
     * Only takes effect when the selected build has guide() > 0; otherwise the overview is drawn
     * regardless.
     */
    private static boolean guideView;
    /**
     * Hit rectangle {x, y, w, h} of the show-tree button. It is reset to null every render and set
     * only by route(), so it exists only when the guide actually drew a route.
     */
    private int[] showTree;
    /**
     * View-switch hit rectangles written by drawSwitch; chipGuide stays null when the build has no
     * guide.
     */
    private int[] chipOverview, chipGuide;

    /** Open a specific build in the given view and at the given detail scroll. */
    public static void show(ResourceLocation build, boolean guide, int scroll) {
        selected = build;
        // The filter is cleared so the requested build is in the list; otherwise current() would
        // replace the selection with the first build of the filtered list.
        role = "";
        guideView = guide;
        // Matching scrolledFor to the build stops render from treating this as a new selection and
        // zeroing the scroll again.
        scrolledFor = build;
        detailScroll = 0;
        // The offset is deferred because detailMax is unknown until the page has been laid out
        // once; render applies it, clamped to detailMax.
        wantScroll = scroll;
    }

    /**
     * Created in init and enabled or disabled by render every frame.
     */
    private Button applyButton;

    @Override
    public String id() {
        return "builds";
    }

    @Override
    public ItemStack icon() {
        return new ItemStack(Items.ARMOR_STAND);
    }

    private List<Map.Entry<ResourceLocation, BuildDef>> allBuilds() {
        // Copies the registry entries and sorts them by the build's order value; List.sort is
        // stable, so builds with equal order keep the order CodexData returned.
        var list = new ArrayList<>(CodexData.entries(QDatapackRegistries.BUILD));
        list.sort(Comparator.comparingInt(e -> e.getValue().order()));
        return list;
    }

    private List<Map.Entry<ResourceLocation, BuildDef>> builds() {
        // An empty role keeps every build; otherwise only builds whose role string matches
        // exactly.
        return allBuilds().stream().filter(e -> role.isEmpty() || e.getValue().role().equals(role)).toList();
    }

    private Optional<BuildDef> current() {
        var list = builds();
        // If nothing is selected, or the selection is hidden by the filter, the first filtered
        // build becomes the selection. This writes the static field, so changing the role can
        // change the selected build.
        if (!list.isEmpty() && (selected == null || list.stream().noneMatch(e -> e.getKey().equals(selected)))) {
            selected = list.get(0).getKey();
        }
        // Registry.get returns null for an id missing from the registry, hence ofNullable.
        return list.isEmpty() || selected == null
                ? Optional.empty()
                : Optional.ofNullable(access().registryOrThrow(QDatapackRegistries.BUILD).get(selected));
    }

    private static net.minecraft.world.item.ItemStack roleIcon(String r) {
        // Icon ids follow the pattern role_<role>, with role_all for the empty filter.
        return dev.zendera.quintessence.registry.QItems.icon("role_" + (r.isEmpty() ? "all" : r));
    }

    private List<SubTabs.Entry> roleEntries() {
        var all = allBuilds();
        var out = new ArrayList<SubTabs.Entry>();
        // The "all" tab always comes first with the count of every build. It is followed by one
        // tab per role in BuildDef.ROLES order, but only for roles that have at least one build.
        out.add(new SubTabs.Entry("all", Component.translatable("quintessence.codex.cat.all"),
                roleIcon(""), 0xB98CFF, all.size(), -1));
        for (String f : BuildDef.ROLES) {
            long n = all.stream().filter(e -> e.getValue().role().equals(f)).count();
            if (n > 0) {
                // A role with no builds gets no tab; render relies on this to notice that the
                // current filter has become empty.
                out.add(new SubTabs.Entry(f, Component.translatable("quintessence.codex.cat." + f),
                        roleIcon(f), BuildDef.roleColor(f), (int) n, -1));
            }
        }
        return out;
    }

    private String roleId() {
        // SubTabs identifies the unfiltered tab as "all", while this class stores it as the empty
        // string.
        return role.isEmpty() ? "all" : role;
    }

    @Override
    protected void init() {
        // The button sits in the bottom-right corner, 100 by 18 px. Its action always works on
        // whatever current() returns at the time of the click.
        applyButton = screen.add(Button.builder(Component.translatable("quintessence.codex.apply_build"),
                b -> apply()).bounds(x + w - 100, y + h - 18, 100, 18).build());
    }

    /** An entry is usable when nothing locks it. */
    private boolean usable(BuildDef.Entry e, Knowledge k) {
        // readiness, apply and the list's ready counts all use this single test, so they always
        // agree.
        return lockReason(e, k) == null;
    }

    /** The first reason the entry is locked, or null when it can be cast. */
    private net.minecraft.network.chat.Component lockReason(BuildDef.Entry e, Knowledge k) {
        // The checks run in a fixed order: the spell is known, every vertex element is known, the
        // fused carry matrix is in the library, and the focus is known. The first one that fails
        // supplies the message. An unknown secret signature spell gets its own key so its tooltip
        // does not name the spell.
        if (!k.knowsSpell(e.spell())) {
            return net.minecraft.network.chat.Component.translatable(e.signature()
                            && SecretSpells.isSecret(e.spell()) ? "quintessence.codex.build.locked_secret"
                    : "quintessence.codex.build.locked_spell");
        }
        try {
            // e.matrix can throw IllegalArgumentException; the catch below turns that into a
            // generic locked reason.
            SpellMatrix m = e.matrix(spells());
            for (var r : m.vertices()) {
                if (r.isPresent() && !k.knowsElement(r.get())) {
                    return net.minecraft.network.chat.Component.translatable("quintessence.codex.build.locked_element",
                            CodexData.name("element", r.get()).withColor(CodexData.color(r.get())));
                }
            }
            // An entry that carries another spell needs the combined matrix stored in the player's
            // LIBRARY attachment. Players with the instabuild ability skip this requirement.
            if (e.carry().isPresent() && !player().getAbilities().instabuild
                    && !player().getData(QAttachments.LIBRARY).has(m)) {
                return net.minecraft.network.chat.Component.translatable("quintessence.codex.build.locked_fuse");
            }
            if (m.focus().isPresent() && !k.knowsFocus(m.focus().get())) {
                return net.minecraft.network.chat.Component.translatable("quintessence.codex.build.locked_focus",
                        net.minecraft.network.chat.Component.translatable("quintessence.codex.cat."
                                + m.focus().get().getSerializedName()));
            }
            return null;
        } catch (IllegalArgumentException ex) {
            return net.minecraft.network.chat.Component.translatable("quintessence.codex.build_locked");
        }
    }

    private PerkCard card(ResourceLocation id) {
        // Returns null for an unknown id; every caller checks for that.
        return access().registryOrThrow(QDatapackRegistries.PERK_CARD).get(id);
    }

    private boolean keystone(ResourceLocation id) {
        PerkCard c = card(id);
        // An unknown card is not a keystone, so readiness counts it as a node, while chips() drops
        // it from display.
        return c != null && c.tree().kind() == PerkCard.Kind.KEYSTONE;
    }

    /** {castable spells, spell total, nodes bought, node total, keystones unworn} */
    private int[] readiness(BuildDef b) {
        // Result layout: [0] castable spells, [1] spell total, [2] owned nodes, [3] node total,
        // [4] owned keystones not yet equipped. For example, 3 spells with 2 castable, two nodes
        // with one owned, and one owned but unworn keystone gives {2, 3, 1, 2, 1}.
        Knowledge k = player().getData(QAttachments.KNOWLEDGE);
        Progress p = Progression.of(player());
        int ready = 0, nodes = 0, ownedNodes = 0, wear = 0;
        for (var e : b.spells()) if (usable(e, k)) ready++;
        for (ResourceLocation c : b.cards()) {
            if (keystone(c)) {
                // Keystones the player does not own are not counted at all; only owned, unequipped
                // ones count, because those are the only ones apply can equip.
                if (p.cards().contains(c) && !p.equipped().contains(c)) wear++;
            } else {
                nodes++;
                if (p.cards().contains(c)) ownedNodes++;
            }
        }
        return new int[]{ready, b.spells().size(), ownedNodes, nodes, wear};
    }

    /**
     * The matrix this entry will really become: unknown runes are emptied (and reported in
     * {@code left}), an unknown focus is dropped. Null when the spell requires that focus.
     */
    private SpellMatrix writable(BuildDef.Entry e, Knowledge k, List<Component> left) {
        // Unknown runes do not lock an entry in lockReason. Here they are blanked slot by slot,
        // and their names are collected in left so apply can report them.
        SpellMatrix m = e.matrix(spells());
        List<Optional<ResourceLocation>> runes = new ArrayList<>();
        for (var r : m.runes()) {
            if (r.isPresent() && !k.knowsRune(r.get())) {
                left.add(CodexData.name("rune", r.get()));
                runes.add(Optional.empty());
            } else runes.add(r);
        }
        // A new matrix is built only when at least one rune was actually blanked.
        if (!runes.equals(m.runes())) m = m.withRunes(runes);
        // An unknown focus is dropped, unless the spell definition itself declares a focus, in
        // which case the entry cannot be written and null is returned. A spell missing from the
        // registry also lets the focus be dropped.
        if (m.focus().isPresent() && !k.knowsFocus(m.focus().get())) {
            var def = spells().get(e.spell());
            if (def != null && def.focus().isPresent()) return null;
            m = m.withFocus(Optional.empty());
        }
        return m;
    }

    private net.minecraft.core.Registry<SpellDef> spells() {
        return access().registryOrThrow(QDatapackRegistries.SPELL);
    }

    /**
     * Applies the build in three passes: spells into slots, then affinities, then keystones.
     * Anything left out is reported in one chat line at the end.
     */
    private void apply() {
        Optional<BuildDef> b = current();
        if (b.isEmpty()) return;
        Knowledge k = player().getData(QAttachments.KNOWLEDGE);
        // Slots are counted only for spells actually sent, so skipped spells leave no gaps. With 6
        // spells, 4 slots and spell 2 locked, spells 1, 3, 4 and 5 fill slots 0 to 3 and spell 6
        // is reported for lack of a slot.
        int slot = 0;
        var skipped = new ArrayList<Component>();
        for (var e : b.get().spells()) {
            if (!usable(e, k)) {
                // A hidden secret spell is listed under a placeholder so the message does not
                // reveal its name.
                skipped.add(hidden(e, k)
                        ? net.minecraft.network.chat.Component.translatable("quintessence.codex.build.secret_name")
                        : CodexData.name("spell", e.spell()));
                continue;
            }
            // The capacity check follows the lock check, so locked spells never use up a slot.
            if (slot >= ClientSpells.slots()) {
                skipped.add(CodexData.name("spell", e.spell()));
                continue;
            }
            var noStone = new ArrayList<Component>();
            SpellMatrix m = writable(e, k, noStone);
            if (m == null) {
                skipped.add(net.minecraft.network.chat.Component.translatable(
                        "quintessence.codex.build.focus_missing", CodexData.name("spell", e.spell())));
                continue;
            }
            // Each blanked rune gets its own report line, but the spell is still inscribed without
            // it.
            for (var c : noStone) skipped.add(net.minecraft.network.chat.Component.translatable(
                    "quintessence.codex.build.rune_missing", c));
            PacketDistributor.sendToServer(new InscribePayload(slot++, Optional.of(m)));
        }
        // One packet per affinity, in the build's declared order, with the list index as the
        // packet's third argument.
        for (int i = 0; i < b.get().affinities().size(); i++) {
            PacketDistributor.sendToServer(new ProgressActionPayload(
                    ProgressActionPayload.CHOOSE_AFFINITY, b.get().affinities().get(i), i));
        }
        // The client's copy of Progress is read here. The condition matches readiness[4], so the
        // tooltip count equals the number of equip packets sent.
        Progress p = Progression.of(player());
        for (ResourceLocation c : b.get().cards()) {
            if (keystone(c) && p.cards().contains(c) && !p.equipped().contains(c)) {
                PacketDistributor.sendToServer(new ProgressActionPayload(
                        ProgressActionPayload.EQUIP_CARD, c, 0));
            }
        }
        // Joins the skipped names with ", " after the heading. The false argument sends it to chat
        // rather than the action bar.
        if (!skipped.isEmpty()) {
            var line = net.minecraft.network.chat.Component.translatable("quintessence.codex.build.skipped").append(": ");
            for (int i = 0; i < skipped.size(); i++) {
                line.append(i == 0 ? skipped.get(i)
                        : net.minecraft.network.chat.Component.literal(", ").append(skipped.get(i)));
            }
            player().displayClientMessage(line.withColor(0xFFB0A4C6), false);
        }
    }

    /** A secret signature spell the player doesn't know yet: its name stays hidden. */
    private boolean hidden(BuildDef.Entry e, Knowledge k) {
        // All three conditions must hold; once the player learns the spell, its real name is
        // shown.
        return e.signature() && SecretSpells.isSecret(e.spell()) && !k.knowsSpell(e.spell());
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        var entries = roleEntries();
        // This check must run before anything reads role, because roleEntries only lists roles
        // that still have builds.
        if (entries.stream().noneMatch(e -> e.id().equals(roleId()))) role = ""; // the filtered role has no builds left
        SubTabs.render(g, font, mx, my, x, y, w, entries, roleId());
        SubTabs.hoverTooltip(mx, my, x, y, w, font, entries, roleId()).ifPresent(this::tooltip);
        var list = builds();
        Optional<BuildDef> b = current();
        Knowledge k = player().getData(QAttachments.KNOWLEDGE);

        // --- left: clip-scrolled list ---
        int listMax = Math.max(0, list.size() * ROW - (h - TOP));
        // mouseScrolled clamps only at zero, so the upper bound is enforced here.
        listScroll = Math.max(0, Math.min(listScroll, listMax));
        g.enableScissor(x, y + TOP, x + LIST_W, y + h);
        for (int i = 0; i < list.size(); i++) {
            var e = list.get(i);
            int ry = y + TOP + i * ROW - listScroll;
            // Rows entirely outside the visible area are skipped; rows partly outside are trimmed
            // by the scissor.
            if (ry + ROW - 2 < y + TOP || ry > y + h) continue; // row is outside the visible area
            boolean sel = e.getKey().equals(selected);
            boolean hover = Draw.in(mx, my, x, ry, LIST_W, ROW - 2);
            Draw.panel(g, x, ry, LIST_W, ROW - 2, sel ? Draw.PANEL_HI : hover ? 0xE0241838 : Draw.PANEL,
                    sel ? Draw.GOLD : Draw.opaque(e.getValue().color()));
            g.renderItem(CodexData.item(e.getValue().icon()), x + 4, ry + 5);
            g.drawString(font, CodexData.name("build", e.getKey()), x + 24, ry + 4,
                    Draw.opaque(e.getValue().color()), false);
            // The ready line's colour distinguishes three cases: every spell castable, some
            // castable, or none.
            int[] r = readiness(e.getValue());
            g.drawString(font, net.minecraft.network.chat.Component.translatable(
                            "quintessence.codex.build.list_ready", r[0], r[1]),
                    x + 24, ry + 14, r[0] == r[1] ? 0xFF7FE3B0 : r[0] > 0 ? 0xFFB0A4C6 : 0xFF7D7195, false);
        }
        g.disableScissor();
        // List scrollbar.
        if (listMax > 0) {
            // The knob is proportional to the visible fraction and at least 10 px tall. With bh
            // 180 and listMax 100, the knob is 180*180/280 = 115 and travels 65 px over the scroll
            // range.
            int bh = h - TOP, knob = Math.max(10, bh * bh / (bh + listMax));
            int ky = y + TOP + (bh - knob) * listScroll / listMax;
            g.fill(x + LIST_W - 2, y + TOP, x + LIST_W, y + h, 0x60000000);
            g.fill(x + LIST_W - 2, ky, x + LIST_W, ky + knob, Draw.FRAME_HI);
        }
        // With no build to show, the button is disabled and the detail pane is not drawn.
        if (b.isEmpty()) {
            applyButton.active = false;
            return;
        }
        int dx = x + LIST_W + 8;
        int dw = w - LIST_W - 8;
        // The detail panel ends above the bottom bar with the apply button.
        int limit = Integer.MAX_VALUE;
        // Leaves 22 px at the bottom for the apply button and the status line.
        int panelBottom = y + h - 22;
        Draw.panel(g, dx, y + TOP, dw, h - TOP - 22);

        int[] r = readiness(b.get());
        // A new build starts at the top of its page.
        if (!selected.equals(scrolledFor)) {
            scrolledFor = selected;
            detailScroll = 0;
        }
        // Clamped against the previous frame's detailMax, because this frame's value is only known
        // after drawing.
        detailScroll = Math.max(0, Math.min(detailScroll, detailMax));
        // Header: name, role chip and the view switch.
        int headY = y + TOP + 5;
        g.drawString(font, CodexData.name("build", selected), dx + 6, headY, Draw.opaque(b.get().color()), false);
        chip(g, dx + dw - 6, headY - 1, b.get().role());
        drawSwitch(g, mx, my, dx + 6, headY + 12, b.get());

        int bodyTop = headY + 28;
        g.enableScissor(dx + 1, bodyTop - 2, dx + dw - 1, panelBottom - 1);
        // A mouse y outside the clipped body is replaced with a far-off value, so content scrolled
        // under the header or bottom bar cannot show hover tooltips.
        if (my < bodyTop - 2 || my >= panelBottom) my = -1073741824;
        // Content starts at bodyTop and is shifted up by the scroll; each section returns the y
        // below itself.
        int top = bodyTop - detailScroll;
        int ty = top;
        // Cleared so a stale show-tree rectangle from a previous guide frame cannot be clicked.
        showTree = null;
        if (guideView && b.get().guide() > 0) {
            ty = guide(g, mx, my, dx, dw, ty, b.get(), k);
        } else ty = overview(g, mx, my, dx, dw, ty, limit, b.get(), k);
        g.disableScissor();
        // Content height plus 10 px padding, minus the visible body height. For example, 400 px of
        // content in a 250 px body gives 160.
        detailMax = Math.max(0, ty - top + 10 - (panelBottom - bodyTop));
        // Apply a pending scroll request once the content height is known.
        if (wantScroll >= 0) {
            // The new offset is only used on the next frame, because this frame was already drawn
            // at the old one.
            detailScroll = Math.min(wantScroll, detailMax);
            wantScroll = -1;
        }
        if (detailMax > 0) {
            int bh = panelBottom - bodyTop - 2;
            int knob = Math.max(10, bh * bh / (bh + detailMax));
            // Same knob formula as the list scrollbar, measured over the body height.
            int ky = bodyTop + (bh - knob) * detailScroll / detailMax;
            g.fill(dx + dw - 3, bodyTop, dx + dw - 1, bodyTop + bh, 0x60000000);
            g.fill(dx + dw - 3, ky, dx + dw - 1, ky + knob, Draw.FRAME_HI);
        }

        // --- apply button and readiness summary ---
        boolean any = r[0] > 0 || r[4] > 0;
        applyButton.active = any;
        applyButton.setTooltip(Tooltip.create(any
                ? net.minecraft.network.chat.Component.translatable("quintessence.codex.build.apply_does",
                        r[0], b.get().affinities().size(), r[4])
                : net.minecraft.network.chat.Component.translatable("quintessence.codex.build.nothing")));
        // Width is reduced by 108 px so the status text does not run under the 100 px button.
        Draw.fit(g, font, net.minecraft.network.chat.Component.translatable(
                        "quintessence.codex.build.ready", r[0], r[1], r[2], r[3]),
                dx, y + h - 13, dw - 108, any ? 0xFFB0A4C6 : 0xFF7D7195);
    }

    /**
     * Draws a role label right-aligned to `right`, with its width taken from the text plus 8 px
     * padding.
     */
    private void chip(GuiGraphics g, int right, int top, String role) {
        var txt = net.minecraft.network.chat.Component.translatable("quintessence.codex.cat." + role);
        int color = BuildDef.roleColor(role);
        int cw = font.width(txt) + 8;
        Draw.panel(g, right - cw, top, cw, 11, Draw.alpha(color, 80), Draw.opaque(color));
        g.drawString(font, txt, right - cw + 4, top + 2, 0xFFEDE6F7, false);
    }

    /** Overview/guide toggle; the guide chip only appears when the build has a guide. */
    private void drawSwitch(GuiGraphics g, int mx, int my, int sx, int sy, BuildDef b) {
        var a = net.minecraft.network.chat.Component.translatable("quintessence.codex.build.view_overview");
        var c = net.minecraft.network.chat.Component.translatable("quintessence.codex.build.view_guide");
        int aw = font.width(a) + 12, cw = font.width(c) + 12;
        boolean hasGuide = b.guide() > 0;
        chipOverview = new int[]{sx, sy, aw, 13};
        chipGuide = hasGuide ? new int[]{sx + aw + 3, sy, cw, 13} : null;
        viewChip(g, mx, my, chipOverview, a, !guideView || !hasGuide);
        if (hasGuide) viewChip(g, mx, my, chipGuide, c, guideView);
    }

    /**
     * r is {x, y, w, h}. An active chip gets the gold frame; otherwise the frame brightens on
     * hover.
     */
    private void viewChip(GuiGraphics g, int mx, int my, int[] r, net.minecraft.network.chat.Component text, boolean on) {
        boolean hover = Draw.in(mx, my, r[0], r[1], r[2], r[3]);
        Draw.panel(g, r[0], r[1], r[2], r[3],
                on ? Draw.PANEL_HI : Draw.PANEL, on ? Draw.GOLD : hover ? Draw.FRAME_HI : Draw.FRAME);
        g.drawCenteredString(font, text, r[0] + r[2] / 2, r[1] + 3, on ? Draw.GOLD : 0xFFEDE6F7);
    }

    /**
     * Lays out the description, meta chips, affinity icons, spell grid, node chips and keystone
     * chips in that order, and returns the y below the last one.
     */
    private int overview(GuiGraphics g, int mx, int my, int dx, int dw, int ty, int limit, BuildDef b, Knowledge k) {
        Optional<Component> desc = CodexData.desc("build", selected);
        // Draw.wrapped returns the height it used, which is added to ty together with a 4 px gap.
        if (desc.isPresent()) ty += Draw.wrapped(g, font, desc.get(), dx + 6, ty, dw - 12, 0xFFB0A4C6) + 4;
        ty = meta(g, mx, my, dx, dw, ty, b);

        g.drawString(font, net.minecraft.network.chat.Component.translatable("quintessence.codex.affinity"),
                dx + 6, ty + 3, Draw.GOLD, false);
        // Affinity icons start 8 px after the label text and are spaced 18 px apart.
        int ax = dx + 6 + font.width(net.minecraft.network.chat.Component.translatable(
                "quintessence.codex.affinity")) + 8;
        for (ResourceLocation a : b.affinities()) {
            g.renderItem(CodexData.elementIcon(a), ax, ty - 1);
            if (Draw.in(mx, my, ax, ty - 1, 16, 16)) {
                tooltip(CodexData.name("element", a).withColor(CodexData.color(a)));
            }
            ax += 18;
        }
        // Fixed 18 px row for the 16 px item icons.
        ty += 18;

        g.drawString(font, net.minecraft.network.chat.Component.translatable("quintessence.codex.spells"),
                dx + 6, ty, Draw.GOLD, false);
        ty += 11;
        // Spell cells first, then the node cards, then the keystones.
        ty = spellCells(g, mx, my, dx, dw, ty, b, k);
        // Each chips() call returns ty unchanged when its subset is empty, so a missing block
        // takes up no space.
        ty = chips(g, mx, my, dx, dw, ty, limit, b, false);
        return chips(g, mx, my, dx, dw, ty, limit, b, true);
    }

    /** Difficulty / path / tags as wrapping chips. Shared by the overview and the guide. */
    private int meta(GuiGraphics g, int mx, int my, int dx, int dw, int ty, BuildDef b) {
        var tags = new ArrayList<net.minecraft.network.chat.Component>();
        List<Integer> colors = new ArrayList<>();
        // The guide view shows only the path.
        if (!guideView) {
            // Difficulty is drawn as filled and hollow dots out of three; difficulty 2 shows two
            // filled and one hollow.
            tags.add(net.minecraft.network.chat.Component.translatable("quintessence.codex.build.difficulty",
                    "●".repeat(b.difficulty()) + "○".repeat(3 - b.difficulty())));
            colors.add(b.difficulty() == 1 ? 0xFF7FE3B0 : b.difficulty() == 2 ? Draw.GOLD : 0xFFE06C6C);
        }
        b.path().ifPresent(p -> {
            tags.add(net.minecraft.network.chat.Component.translatable("quintessence.codex.build.path",
                    net.minecraft.network.chat.Component.translatable(
                            "quintessence.codex.path_name." + p.path()), p.stage()));
            colors.add(0xFFFF6A9A);
        });
        if (!guideView) for (String t : b.tags()) {
            tags.add(net.minecraft.network.chat.Component.translatable("quintessence.codex.build.tag." + t));
            colors.add(0xFFB0A4C6);
        }
        int cx = dx + 6;
        for (int i = 0; i < tags.size(); i++) {
            int cw = font.width(tags.get(i)) + 8;
            if (cx + cw > dx + dw - 6) {
                cx = dx + 6;
                ty += 14;
            }
            Draw.panel(g, cx, ty, cw, 12, Draw.PANEL, Draw.alpha(colors.get(i), 160));
            g.drawString(font, tags.get(i), cx + 4, ty + 2, colors.get(i), false);
            cx += cw + 3;
        }
        // Returns 17 px below the top of the last chip row, which also covers the 12 px chip
        // height.
        return ty + 17;
    }

    /**
     * One cell per spell, in columns of a fixed cell size. Locked cells stay (greyed, with
     * the reason in the tooltip), so the grid never reflows as the player learns things.
     */
    private int spellCells(GuiGraphics g, int mx, int my, int dx, int dw, int ty, BuildDef b, Knowledge k) {
        // Example: with dw 260, (260 - 12) / 50 gives 4 cells per row; rows are 48 px apart.
        int cell = 50;
        int perRow = Math.max(1, (dw - 12) / cell);
        int n = 0;
        for (var e : b.spells()) {
            int cx = dx + 6 + (n % perRow) * cell;
            int cy = ty + (n / perRow) * (cell - 2);
            n++;
            net.minecraft.network.chat.Component locked = lockReason(e, k);
            boolean ok = locked == null;
            boolean secret = hidden(e, k);
            // Signature spells get a gold frame when usable; every locked cell gets the same dim
            // frame.
            Draw.panel(g, cx, cy, cell - 4, cell - 6, Draw.PANEL, e.signature() ? ok ? Draw.GOLD : 0xFF7D7195
                    : ok ? Draw.FRAME_HI : 0xFF7D7195);
            if (e.signature()) {
                // Signature spells are drawn as a star instead of a pentagram.
                g.drawCenteredString(font, "★", cx + (cell - 4) / 2, cy + 14,
                        ok ? Draw.GOLD : 0xFF7D7195);
            } else try {
                SpellMatrix m = e.matrix(spells());
                // If the matrix cannot be built, the cell is simply drawn without a pentagram.
                PentagramCanvas.drawSmall(g, cx + (cell - 4) / 2f, cy + 19, 13f, m.vertices(), m.links());
            } catch (IllegalArgumentException ignored) { }
            // An unknown secret spell shows a placeholder name.
            net.minecraft.network.chat.Component name = secret
                    ? net.minecraft.network.chat.Component.translatable("quintessence.codex.build.secret_name")
                    : CodexData.name("spell", e.spell());
            // The name is cut to fit the cell width instead of wrapping, so every cell keeps the
            // same height.
            g.drawCenteredString(font, font.plainSubstrByWidth(name.getString(), cell - 6),
                    cx + (cell - 4) / 2, cy + cell - 17, ok ? 0xFFEDE6F7 : 0xFF7D7195);
            if (!ok) g.drawString(font, "✖", cx + 3, cy + 3, 0xFFE06C6C, false);
            // The "+" marks an entry that carries another spell, which lockReason checks against
            // the library.
            if (e.carry().isPresent()) {
                g.drawString(font, "+", cx + cell - 12, cy + 3, Draw.GOLD, false);
            }
            if (Draw.in(mx, my, cx, cy, cell - 4, cell - 6)) {
                var tip = new ArrayList<net.minecraft.network.chat.Component>();
                tip.add(name);
                if (e.signature()) {
                    tip.add(net.minecraft.network.chat.Component.translatable(
                            "quintessence.codex.build.signature").withColor(Draw.GOLD));
                }
                e.carry().ifPresent(c -> tip.add(net.minecraft.network.chat.Component.translatable(
                        "quintessence.codex.build.carries", CodexData.name("spell", c.spell()))
                        .withColor(Draw.GOLD)));
                // Either the ready line or the lock reason is added, in a contrasting colour.
                tip.add(ok ? net.minecraft.network.chat.Component.translatable("quintessence.codex.build_ready")
                        .withColor(0xFF7FE3B0) : locked.copy().withColor(0xFFE06C6C));
                // The runes the build puts in this spell, known or not.
                if (!e.signature() && !e.runeSlots().stream().allMatch(java.util.Optional::isEmpty)) {
                    tip.add(net.minecraft.network.chat.Component.translatable(
                            "quintessence.codex.build.runes", e.runeSlots().stream()
                                    .flatMap(java.util.Optional::stream)
                                    .map(r -> CodexData.name("rune", r).getString())
                                    .collect(java.util.stream.Collectors.joining(", "))
                    ).withColor(0xFFB0A4C6));
                }
                // The focus the entry declares.
                e.focus().ifPresent(f -> tip.add(net.minecraft.network.chat.Component.translatable(
                        "quintessence.codex.build.focus",
                        net.minecraft.network.chat.Component.translatable(
                                "quintessence.codex.cat." + f.getSerializedName()))
                        .withColor(0xFFB0A4C6)));
                tooltip(tip);
            }
        }
        // An empty build still reserves one row. For example, n = 5 with 4 per row gives 2 rows,
        // which is 96 px.
        int rows = (Math.max(1, n) + perRow - 1) / perRow;
        return ty + rows * (cell - 2);
    }

    /** Longform page: six headed sections, with the path, route and spells placed between them. */
    private int guide(GuiGraphics g, int mx, int my, int dx, int dw, int ty, BuildDef b, Knowledge k) {
        for (int n = 1; n <= 6; n++) {
            g.drawString(font, net.minecraft.network.chat.Component.translatable(
                    "quintessence.codex.build.guide.h" + n), dx + 6, ty, Draw.GOLD, false);
            ty += 11;
            ty += Draw.wrapped(g, font,
                    net.minecraft.network.chat.Component.translatable(BuildDef.guideKey(selected, n)),
                    dx + 6, ty, dw - 12, 0xFFEDE6F7) + 4;
            // The -2 and -4 offsets pull the path chip closer to the section text around it.
            if (n == 2 && b.path().isPresent()) ty = meta(g, mx, my, dx, dw, ty - 2, b) - 4;
            if (n == 3) ty = route(g, mx, my, dx, dw, ty, b);
            if (n == 4) ty = spellCells(g, mx, my, dx, dw, ty, b, k) + 2;
            ty += 4;
        }
        return ty;
    }

    /** Numbered route cards with owned ones ticked off, plus a button to show them on the tree. */
    private int route(GuiGraphics g, int mx, int my, int dx, int dw, int ty, BuildDef b) {
        // Without a route nothing is drawn and showTree stays null, so no show-tree button can be
        // clicked.
        if (b.route().isEmpty()) return ty;
        Progress p = Progression.of(player());
        int left = 0, count = 0;
        // Totals the count and the price of the unowned route cards. TreeMath.cost applies the
        // chosen affinities and the two configured focus discounts. Unknown cards are ignored.
        for (ResourceLocation c : b.route()) {
            PerkCard def = card(c);
            if (def != null && !p.cards().contains(c)) {
                count++;
                left += TreeMath.cost(def.cost(), def.tree().element(),
                        p.affinity().chosen(), QConfig.get(QConfig.FOCUS_DISCOUNT_FIRST),
                        QConfig.get(QConfig.FOCUS_DISCOUNT_OTHER));
            }
        }
        g.drawString(font, net.minecraft.network.chat.Component.translatable(
                "quintessence.codex.tree_route", count, left), dx + 6, ty, 0xFFB0A4C6, false);
        ty += 12;
        int cx = dx + 6, step = 0;
        for (ResourceLocation c : b.route()) {
            PerkCard def = card(c);
            // Unknown cards are skipped without advancing the step number, so the numbering stays
            // continuous.
            if (def == null) continue;
            step++;
            boolean owned = p.cards().contains(c);
            net.minecraft.network.chat.Component n = net.minecraft.network.chat.Component
                    .literal(step + ". ").append(CodexData.name("perk_card", c));
            // Owned chips are 10 px wider to make room for the tick.
            int cw = font.width(n) + (owned ? 18 : 8);
            if (cx + cw > dx + dw - 6) {
                cx = dx + 6;
                ty += 14;
            }
            Draw.panel(g, cx, ty, cw, 12, owned ? Draw.alpha(0x7FE3B0, 48) : Draw.PANEL,
                    owned ? 0xFF7FE3B0 : Draw.FRAME);
            g.drawString(font, n, cx + 4, ty + 2, owned ? 0xFFEDE6F7 : 0xFFB0A4C6, false);
            if (owned) g.drawString(font, "✔", cx + cw - 12, ty + 2, 0xFF7FE3B0, false);
            // Only unowned cards show a price tooltip.
            if (Draw.in(mx, my, cx, ty, cw, 12) && !owned) {
                int price = TreeMath.cost(def.cost(), def.tree().element(),
                        p.affinity().chosen(), QConfig.get(QConfig.FOCUS_DISCOUNT_FIRST),
                        QConfig.get(QConfig.FOCUS_DISCOUNT_OTHER));
                tooltip(List.of(CodexData.name("perk_card", c),
                        net.minecraft.network.chat.Component.translatable("quintessence.codex.cost", price)
                                .withColor(0xFFB0A4C6)));
            }
            cx += cw + 3;
        }
        ty += 16;
        // Button that opens the route on the tree.
        var label = net.minecraft.network.chat.Component.translatable(
                "quintessence.codex.build.show_tree");
        int bw = font.width(label) + 12;
        // Stored in scrolled screen coordinates; mouseClicked additionally limits clicks to the
        // visible body band.
        showTree = new int[]{dx + 6, ty, bw, 14};
        boolean hover = Draw.in(mx, my, dx + 6, ty, bw, 14);
        Draw.panel(g, dx + 6, ty, bw, 14, hover ? Draw.PANEL_HI : Draw.PANEL,
                hover ? Draw.GOLD : Draw.FRAME_HI);
        g.drawCenteredString(font, label, dx + 6 + bw / 2, ty + 3, 0xFFEDE6F7);
        return ty + 18;
    }

    /** Highlight the route on the shop tree and centre on its first unowned placed card. */
    private void showOnTree(BuildDef b) {
        Progress p = Progression.of(player());
        ShopTab.showRoute(b.route());
        for (ResourceLocation c : b.route()) {
            PerkCard def = card(c);
            if (def != null && !p.cards().contains(c) && def.tree().placed()) {
                ShopTab.show(def.tree().x(), def.tree().y(), 0.9);
                break;
            }
        }
        screen.selectById("shop");
    }

    /** Node or keystone chips, wrapping in their own block. */
    private int chips(GuiGraphics g, int mx, int my, int dx, int dw, int ty, int limit, BuildDef b, boolean keystones) {
        // Unknown cards are filtered out, and the keystones flag picks one of the two disjoint
        // subsets, so each card appears in exactly one block.
        List<ResourceLocation> cards = b.cards().stream()
                .filter(c -> card(c) != null && keystone(c) == keystones).toList();
        // The limit check lets a caller cut the block off, although overview passes an unbounded
        // limit.
        if (cards.isEmpty() || ty + 11 > limit) return ty;
        Progress p = Progression.of(player());
        g.drawString(font, net.minecraft.network.chat.Component.translatable(
                        keystones ? "quintessence.codex.build.keystones"
                                : "quintessence.codex.build.nodes"),
                dx + 6, ty, Draw.GOLD, false);
        ty += 11;
        int cx = dx + 6;
        for (ResourceLocation c : cards) {
            net.minecraft.network.chat.Component n = CodexData.name("perk_card", c);
            int cw = font.width(n) + 8;
            if (cx + cw > dx + dw - 6) {
                cx = dx + 6;
                ty += 14;
            }
            // Stops drawing once a row would reach past the limit.
            if (ty + 12 > limit) break;
            boolean owned = p.cards().contains(c);
            boolean worn = p.equipped().contains(c);
            int color = owned ? 0xFF7FE3B0 : 0xFF7D7195;
            Draw.panel(g, cx, ty, cw, 12, owned ? Draw.alpha(0x7FE3B0, 48) : Draw.PANEL,
                    worn ? Draw.GOLD : owned ? color : Draw.FRAME);
            g.drawString(font, n, cx + 4, ty + 2, owned ? 0xFFEDE6F7 : 0xFF7D7195, false);
            if (Draw.in(mx, my, cx, ty, cw, 12)) {
                var tip = new ArrayList<net.minecraft.network.chat.Component>();
                tip.add(n);
                PerkCard def = card(c);
                if (owned) {
                    tip.add(net.minecraft.network.chat.Component.translatable("quintessence.codex.owned")
                            .withColor(0xFF7FE3B0));
                } else {
                    // def cannot be null here because the list was filtered on card(c) != null.
                    int price = TreeMath.cost(def.cost(), def.tree().element(),
                            p.affinity().chosen(), QConfig.get(QConfig.FOCUS_DISCOUNT_FIRST),
                            QConfig.get(QConfig.FOCUS_DISCOUNT_OTHER));
                    tip.add(net.minecraft.network.chat.Component.translatable("quintessence.codex.cost", price)
                            .withColor(0xFFB0A4C6));
                }
                if (keystones) tip.add(net.minecraft.network.chat.Component.translatable(
                        "quintessence.codex.build.slot_hint").withColor(0xFFB0A4C6));
                tooltip(tip);
            }
            cx += cw + 4;
        }
        return ty + 16;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The list area is everything left of LIST_W below the tab bar. One notch moves one row,
        // using only the sign of sy; the upper clamp happens in render.
        if (mx < x + LIST_W && my >= y + TOP) {
            listScroll = Math.max(0, listScroll - (int) Math.signum(sy) * ROW);
            return true;
        }
        // Scrolls the detail pane only between the tab bar and the bottom bar, and only when there
        // is overflow; each notch moves 14 px.
        if (mx >= x + LIST_W + 8 && my >= y + TOP && my < y + h - 22 && detailMax > 0) {
            detailScroll = Math.max(0, Math.min(detailMax, detailScroll - (int) Math.signum(sy) * 14));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Only key codes 263 and 262 are handled: 263 steps the role tab back by one and 262 steps
        // it forward.
        if (key != 263 && key != 262) return false;
        String next = SubTabs.step(roleEntries(), roleId(), key == 263 ? -1 : 1);
        // SubTabs reports the unfiltered tab as "all", which is stored here as the empty role.
        role = next.equals("all") ? "" : next;
        return true;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Checked in order: view chips, show-tree button, role tabs, then list rows. All
        // rectangles come from the last render.
        if (chipOverview != null && Draw.in(mx, my, chipOverview[0], chipOverview[1], chipOverview[2], chipOverview[3])) {
            guideView = false;
            // Switching views starts the page at the top.
            detailScroll = 0;
            return true;
        }
        if (chipGuide != null && Draw.in(mx, my, chipGuide[0], chipGuide[1], chipGuide[2], chipGuide[3])) {
            guideView = true;
            detailScroll = 0;
            return true;
        }
        // y + TOP + 33 equals bodyTop - 2 in render, so the button cannot be clicked while it is
        // scrolled under the header or the bottom bar.
        if (showTree != null && guideView && Draw.in(mx, my, showTree[0], showTree[1], showTree[2], showTree[3])
                && my >= y + TOP + 33 && my < y + h - 22) {
            current().ifPresent(this::showOnTree);
            return true;
        }
        var hit = SubTabs.hit(mx, my, x, y, w, font, roleEntries(), roleId());
        if (hit.isPresent()) {
            role = hit.get().equals("all") ? "" : hit.get();
            return true;
        }
        var list = builds();
        for (int i = 0; i < list.size(); i++) {
            // Row positions take listScroll into account. The my >= y + TOP test keeps rows
            // scrolled above the list from taking clicks meant for the tab bar.
            if (my >= y + TOP && Draw.in(mx, my, x, y + TOP + i * ROW - listScroll, LIST_W, ROW - 2)) {
                // Changing selected here makes the next render reset the detail scroll through
                // scrolledFor.
                selected = list.get(i).getKey();
                return true;
            }
        }
        return false;
    }
}
