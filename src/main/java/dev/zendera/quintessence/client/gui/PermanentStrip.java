package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.magic.permanent.PermanentSpell;
import dev.zendera.quintessence.magic.permanent.PermanentSpells;
import dev.zendera.quintessence.magic.permanent.PermanentState;
import dev.zendera.quintessence.network.PermanentOpenPayload;
import dev.zendera.quintessence.network.PermanentPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The permanent-spell button strip on the survival inventory: vertical, just left of the GUI's left edge. Each icon has a frame coloured by the spell's cost kind around its sprite.
 * Off-state dims the icon and lays a diagonal stripe across it. A small X button in the top right corner switches the spell on or off and brightens under the cursor; a click on the body fires the open action (the bag).
 */
public final class PermanentStrip {

    /**
     * SIZE is the icon's edge in pixels and STEP is SIZE plus a 2 px gap between rows. X_BOX is
     * the edge of the toggle square in the icon's top right corner.
     */
    private static final int SIZE = 20, STEP = 22, X_BOX = 7;

    private PermanentStrip() {
    }

    /**
     * Shared by every inventory screen. It only ever holds the icons of the screen most recently
     * initialised.
     */
    private static final List<Icon> placed = new ArrayList<>();

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen screen)
                || Minecraft.getInstance().player == null) return;
        // Init fires again whenever the screen is rebuilt. Clearing first stops layout from also
        // moving icons left over from an earlier build.
        placed.clear();
        for (PermanentSpell s : PermanentSpells.shown(Minecraft.getInstance().player)) {
            Icon icon = new Icon(s);
            placed.add(icon);
            event.addListener(icon);
        }
        layout(screen);
    }

    /// re-anchor every frame so the strip follows the inventory when its position changes (e.g. the recipe book opening)
    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre event) {
        if (event.getScreen() instanceof InventoryScreen screen) layout(screen);
    }

    private static void layout(InventoryScreen s) {
        // The icon's right edge sits 4 px left of the GUI, so guiLeft 100 puts the icon at x 76.
        int x = s.getGuiLeft() - SIZE - 4;
        int y = s.getGuiTop() + 4;
        for (Icon icon : placed) {
            icon.setPosition(x, y);
            y += STEP;
        }
    }

    private static final class Icon extends AbstractWidget {
        private final PermanentSpell spell;

        Icon(PermanentSpell spell) {
            super(0, 0, SIZE, SIZE, Component.translatable("quintessence.permanent." + spell.path()));
            this.spell = spell;
        }

        private boolean on() {
            LocalPlayer p = Minecraft.getInstance().player;
            // With no player the icon counts as on. A spell is off only while its id is in the
            // disabled set.
            return p == null || !p.getData(QAttachments.PERMANENT).disabled().contains(spell.id());
        }

        private boolean opens() {
            return spell.id().equals(PermanentSpells.DIMENSIONAL_BAG);
        }

        /**
         * The toggle box is 7 px square with exclusive right and bottom edges. For an icon at
         * (100, 50) it covers x 113 to 119 and y 50 to 56.
         */
        private boolean overX(double mx, double my) {
            return mx >= getX() + SIZE - X_BOX && mx < getX() + SIZE
                    && my >= getY() && my < getY() + X_BOX;
        }

        @Override
        public void onClick(double mx, double my) {
            // The toggle sends the opposite of the state read now. The icon keeps drawing from the
            // attachment, so it changes only once the player data does.
            if (overX(mx, my))
                PacketDistributor.sendToServer(new PermanentPayload(spell.id(), !on()));
            else if (opens() && on())
                PacketDistributor.sendToServer(new PermanentOpenPayload(spell.id()));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float partialTick) {
            boolean on = on();
            int x = getX(), y = getY();
            // frame colour by cost kind
            int frame = switch (spell.cost()) {
                case NONE -> 0xFF8E7BC0;
                case DRAIN -> 0xFFE3B341;
                case RESERVE -> 0xFF5AA9FF;
                case MODIFIER -> 0xFF7FE3B0;
            };
            // The frame reaches 1 px outside the widget's bounds on every side. Off icons get the
            // grey frame whatever their cost kind.
            g.fill(x - 1, y - 1, x + SIZE + 1, y + SIZE + 1, on ? frame : 0xFF3A3050);

            // dark background behind the sprite
            g.fill(x, y, x + SIZE, y + SIZE, 0xFF140C20);
            ResourceLocation sprite = ResourceLocation.fromNamespaceAndPath(
                    "quintessence", "perm_" + spell.path());
            g.blitSprite(sprite, x + 2, y + 2, 16, 16);
            if (!on) {
                // OFF: dim the whole thing, then lay the diagonal stripe across it, the same regardless of colour.
                g.fill(x, y, x + SIZE, y + SIZE, 0xA0201830);
                // One pixel per column, from the bottom left (x, y+19) up to the top right (x+19,
                // y).
                for (int j = 0; j < SIZE; j++)
                    g.fill(x + j, y + SIZE - 1 - j, x + j + 1, y + SIZE - j, 0xFFE06C6C);
            }

            // the corner X: light grey, white while the cursor is over it
            int bx = x + SIZE - X_BOX;
            int x_colour = overX(mx, my) ? 0xFFFFFFFF : 0xFFC9BFDB;
            g.fill(bx, y, x + SIZE, y + X_BOX, 0xE0100818);
            // The two diagonals run j 1 to 5 inside the 7 px box, leaving a 1 px margin, and cross
            // at bx+3.
            for (int j = 1; j < 6; j++) {
                g.fill(bx + j, y + j, bx + j + 1, y + j + 1, x_colour);
                g.fill(bx + X_BOX - 1 - j, y + j, bx + X_BOX - j, y + j + 1, x_colour);
            }

            // Rebuilt every frame so the hint tracks the current state. While on it shows
            // off_hint, naming what a click would do.
            setTooltip(Tooltip.create(Component.translatable(
                            "quintessence.permanent." + spell.path()).append("\n")
                    .append(Component.translatable("quintessence.permanent." + spell.path() + ".desc")).append("\n")
                    .append(Component.translatable("quintessence.permanent.cost." +
                            spell.cost().name().toLowerCase(Locale.ROOT))).append("\n")
                    .append(Component.translatable(on ? "quintessence.permanent.off_hint"
                            : "quintessence.permanent.on_hint"))
                    .append(opens() ? Component.literal("\n")
                            .append(Component.translatable("quintessence.permanent.open_hint"))
                            : Component.empty())));
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }

    }
}
