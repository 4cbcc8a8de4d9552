package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.client.ClientSpells;
import dev.zendera.quintessence.client.QKeys;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.network.CastPayload;
import dev.zendera.quintessence.network.SelectPayload;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

/** Hold-to-open radial spell picker: a pentagram of spells inside a ring of ticks.
 *  Release to select; right-click casts the hovered spell directly. */
public class SpellWheelScreen extends Screen {
    private static final int R = 74;        // star radius (slots 0–4)
    private static final int OUTER = 112;   // outer ring radius (slots 5+)
    private static final int NODE = 15;     // node radius

    private int hovered;
    private int ticks;
    /**
     * NaN never equals a mouse position, so the first frame always derives the hover from the
     * cursor.
     */
    private double lastMouseX = Double.NaN, lastMouseY = Double.NaN;

    /** Autotest mode (-Dquintessence.mptest): the wheel key is not checked, so the
     *  wheel stays open until a mouse click picks a slot. */
    private static final boolean AUTOTEST = Boolean.getBoolean("quintessence.mptest");

    public SpellWheelScreen() {
        super(Component.translatable("quintessence.wheel.title"));
    }

    @Override
    protected void init() {
        // Hover starts on the current selection, clamped to the last slot. count() is at least 1,
        // so the bound never drops below 0.
        if (minecraft != null && minecraft.player != null)
            hovered = Math.min(ClientSpells.selected(minecraft.player), count() - 1);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Never below 1, so floorMod, the clamps and count() - 1 stay valid with zero slots.
     */
    private int count() {
        return Math.max(1, ClientSpells.slots());
    }

    /**
     * Slots 0 to 4 sit on the star at 72-degree steps starting at 12 o'clock. Later slots sit on
     * the outer ring, offset 36 degrees so they fall between star points. The outer ring uses at
     * least five divisions. With 7 slots, slots 5 and 6 land at -54 and 18 degrees.
     */
    private float[] pos(int i, float scale) {
        float cx = width / 2f, cy = height / 2f;
        final double a;
        final float r;
        if (i < 5) {
            a = -Math.PI / 2 + 2 * Math.PI * i / 5;
            r = R;
        } else {
            int outer = Math.max(1, count() - 5);
            a = -Math.PI / 2 + Math.PI / 5 + 2 * Math.PI * (i - 5) / Math.max(5, outer);
            r = OUTER;
        }
        return new float[]{cx + (float) Math.cos(a) * r * scale, cy + (float) Math.sin(a) * r * scale};
    }

    @Override
    public void tick() {
        ticks++;
        // Releasing the wheel key selects the hovered slot. AUTOTEST has no real
        // key state, so the wheel stays open there.
        if (!AUTOTEST && minecraft != null
                && !QKeys.held(QKeys.WHEEL, minecraft.getWindow().getWindow()))
            choose();
    }

    /**
     * A SelectPayload is sent only when the hover differs from the current selection. The wheel
     * always closes.
     */
    private void choose() {
        if (minecraft != null && minecraft.player != null) {
            if (hovered < count() && hovered != ClientSpells.selected(minecraft.player))
                PacketDistributor.sendToServer(new SelectPayload(hovered));
        }
        onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (minecraft == null || minecraft.player == null) return;

        hint(g);

        // open ramps from 0 to 1 over 4 ticks, and scale eases out from 0.7 to 1.0. At open = 0.5,
        // scale = 0.7 + 0.3 * 0.75 = 0.925.
        float open = Mth.clamp((ticks + partialTick) / 4f, 0f, 1f); // 4-tick opening
        float scale = 0.7f + 0.3f * (1f - (1f - open) * (1f - open));
        float time = ticks + partialTick;

        float cx = width / 2f, cy = height / 2f;
        // Mouse takeover: re-derive the hover only when the cursor MOVES. A
        // static cursor must not reset `hovered` every frame, or scrolling
        // could never pick a slot.
        if (mouseX != lastMouseX || mouseY != lastMouseY) {
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            double dx = mouseX - cx, dy = mouseY - cy;
            // Within 22 pixels of the centre the hover is left unchanged.
            if (dx * dx + dy * dy > 22 * 22) {
                double best = Double.MAX_VALUE;
                // Picks the slot whose direction is nearest the cursor's angle. wrapDegrees keeps
                // the difference in [-180, 180], so its absolute value is 0 to 180. Scale 1 is
                // enough because the angle does not depend on scale.
                for (int i = 0; i < count(); i++) {
                    float[] p = pos(i, 1f);
                    double ang = Math.abs(Mth.wrapDegrees(Math.toDegrees(
                            Math.atan2(p[1] - cy, p[0] - cx) - Math.atan2(dy, dx))));
                    if (ang < best) {
                        best = ang;
                        hovered = i;
                    }
                }
            }
        }

        // The dimming fades in with the opening ramp.
        g.fill(0, 0, width, height, Draw.alpha(0x0A0414, (int) (120 * open)));
        int selected = ClientSpells.selected(minecraft.player);
        // Clamped because hovered is only bounded by count() at init, scroll and mouse pick.
        ClientSpells.SlotView hv = ClientSpells.view(minecraft.player, Mth.clamp(hovered, 0, count() - 1));
        int accent = hv.empty() ? 0xB98CFF : hv.color();

        // ── Base: a hairline ring + 40 ticks in a slow clockwise sweep.
        Draw.ring(g, cx, cy, 95f * scale, 1.2f, Draw.alpha(0x5B3F85, (int) (200 * open)));
        // 40 ticks rotate by time / 60 radians. Every fifth one is larger, giving 8 major marks.
        for (int d = 0; d < 40; d++) {
            double a = time / 60.0 + 2 * Math.PI * d / 40;
            float rr = 100f * scale;
            Draw.disc(g, cx + (float) Math.cos(a) * rr, cy + (float) Math.sin(a) * rr,
                    (d % 5 == 0) ? 1.6f : 0.8f, Draw.alpha(0xB98CFF, (int) (150 * open)));
        }

        // ── The star: pentagram edges between present slots; edges touching the
        // hovered slot glow in its color.
        for (int e = 5; e < Pentagram.EDGES.length; e++) {
            int a = Pentagram.EDGES[e][0], b = Pentagram.EDGES[e][1];
            // Only edges from index 5 on are drawn. An edge is skipped if either end is a slot
            // beyond count().
            if (a >= count() || b >= count()) continue;
            float[] pa = pos(a, scale), pb = pos(b, scale);
            boolean lit = a == hovered || b == hovered;
            if (lit) Draw.glowLine(g, pa[0], pa[1], pb[0], pb[1], 1.8f, accent, open);
            else Draw.line(g, pa[0], pa[1], pb[0], pb[1], 1f, Draw.alpha(0x8C6BC4, (int) (110 * open)));
        }
        // Center well: clean ink with one crisp rim in the hovered color.
        Draw.disc(g, cx, cy, 44f * scale, Draw.alpha(0x140C20, (int) (215 * open)));
        Draw.ring(g, cx, cy, 44f * scale, 1.2f, Draw.alpha(accent, (int) (220 * open)));

        // ── Nodes, rimmed in the spell's color (white when hovered).
        for (int i = 0; i < count(); i++) {
            ClientSpells.SlotView v = ClientSpells.view(minecraft.player, i);
            float[] p = pos(i, scale);
            boolean hov = i == hovered;
            float nr = hov ? NODE + 3f : NODE;
            int c = v.empty() ? 0x3A2E4E : v.color();

            if (hov) Draw.disc(g, p[0], p[1], nr + 5f, Draw.alpha(c, 70)); // chosen: soft lift
            if (i == selected && !v.empty()) {
                // The selected node breathes its color instead of a static bloom.
                float breathe = 0.5f + 0.5f * (float) Math.sin(time / 9.0);
                Draw.disc(g, p[0], p[1], nr + 9f, Draw.alpha(c, (int) (26 + 26 * breathe)));
                Draw.disc(g, p[0], p[1], nr + 5f, Draw.alpha(c, (int) (40 + 30 * breathe)));
            }
            Draw.disc(g, p[0], p[1], nr, Draw.alpha(0x140C20, 235));
            Draw.ring(g, p[0], p[1], nr, hov ? 2f : 1.3f, Draw.opaque(hov ? 0xFFFFFF : c));

            // Flushes the shapes drawn so far so they land beneath the item icon drawn next.
            g.flush();
            // The -8 offsets centre a 16-pixel item on the node.
            if (!v.icon().isEmpty()) g.renderItem(v.icon(), (int) p[0] - 8, (int) p[1] - 8);
            if (!v.empty()) CooldownDial.draw(g, font, (int) p[0] - 8, (int) p[1] - 8, 16, i, v, true);
            g.drawString(font, String.valueOf(i + 1), (int) (p[0] - nr - 2), (int) (p[1] - nr - 2),
                    0xFFD0C0E8, true);

            // A spell marks its core glyph at the node's lower-right corner.
            if (!v.empty() && v.spell().isPresent()
                    && QClientConfig.get(QClientConfig.SPELL_LOOKS))
                CoreMark.draw(g, p[0] + nr - 3, p[1] + nr - 3, 3.2f, v.spell().get().look().core(), c);

            if (i == selected) // parchment gold — never the spell's own color
                g.drawString(font, "★", (int) (p[0] + nr - 4), (int) (p[1] - nr - 2), Draw.GOLD, true);
        }

        // ── Center: the hovered spell's name, element, cost and cooldown.
        int ty = (int) cy - 16;
        g.drawCenteredString(font, hv.name(), (int) cx, ty, 0xFFEDE6F7);
        if (hv.spell().isPresent()) {
            var s = hv.spell().get();
            g.drawCenteredString(font, hv.element().copy().withColor(hv.color()), (int) cx, ty + 11, 0xFFFFFFFF);
            // A mana share shows as a percentage, for example 0.25 as "25%". Otherwise the flat
            // cost is shown rounded to a whole number.
            String cost = s.def().hasManaShare()
                    ? Math.round(s.def().manaShare() * 100) + "%"
                    : String.format(Locale.ROOT, "%.0f", s.manaCost());
            // Cooldown is divided by 20 to give seconds; 30 becomes "1.5s".
            g.drawCenteredString(font,
                    Component.literal(cost).withColor(0x9B5CFF)
                            .append(Component.literal(" · ").withColor(0xFF7D7195))
                            .append(Component.literal(String.format(Locale.ROOT, "%.1fs", s.cooldown() / 20f))
                                    .withColor(0xFFB0A4C6)),
                    (int) cx, ty + 22, 0xFFFFFFFF);
        }
    }

    /** Usage hint at the bottom of the screen. */
    private void hint(GuiGraphics g) {
        g.drawCenteredString(font, Component.translatable("quintessence.wheel.self_hint"),
                width / 2, height - 28, 0xFFB0A4C6);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0)
            hovered = Math.floorMod(hovered + (scrollY < 0 ? 1 : -1), count());
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left-click chooses the hovered slot, the same as releasing the wheel key.
        if (button == 0) {
            choose();
            return true;
        }
        // Right-click sends a selection if needed, then both CastPayloads in this order, and
        // closes without going through choose().
        if (button == 1 && minecraft != null && minecraft.player != null && hovered < count()) {
            int slot = hovered;
            if (slot != ClientSpells.selected(minecraft.player))
                PacketDistributor.sendToServer(new SelectPayload(slot));
            PacketDistributor.sendToServer(new CastPayload(slot, CastPayload.START, true));
            PacketDistributor.sendToServer(new CastPayload(slot, CastPayload.RELEASE, false));
            onClose();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Left empty so the fill in render() is the only backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The wheel dims the world itself; no vanilla backdrop on top.
    }
}
