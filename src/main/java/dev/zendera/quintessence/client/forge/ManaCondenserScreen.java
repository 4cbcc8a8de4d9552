/*
 * Client screen for the mana condenser menu, with four buttons that send their ids to the menu
 * through the game mode's inventory-button click. The buttons are created in init, and
 * containerTick re-evaluates them each tick: it enables them from the menu's client-side cell
 * kind, item and catalyst, repeats pours while the mouse is held, and attaches a ritual tooltip.
 * renderLabels shows the cell's fill and, for an infusable item, a charge bar, its aspect and
 * resonance progress. containerTick dereferences the button fields, so it needs init to have run
 * first.
 */
package dev.zendera.quintessence.client.forge;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.infusion.Infusion;
import dev.zendera.quintessence.magic.infusion.InfusionData;
import dev.zendera.quintessence.magic.infusion.ManaCellItem;
import dev.zendera.quintessence.magic.infusion.ManaCondenserMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class ManaCondenserScreen extends AbstractContainerScreen<ManaCondenserMenu> {

    private Button pour;
    private Button seal;
    private Button infuse;
    private Button resonate;

    public ManaCondenserScreen(ManaCondenserMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 210;
        this.inventoryLabelY = imageHeight - 93;
    }

    @Override
    protected void init() {
        super.init();
        // Buttons are rebuilt whenever init runs again, so the fields always point at the current
        // widgets.
        pour = addRenderableWidget(Button.builder(Component.translatable("quintessence.condenser.pour"),
                b -> click(ManaCondenserMenu.BTN_POUR)).bounds(leftPos + 88, topPos + 22, 50, 14).build());
        seal = addRenderableWidget(Button.builder(Component.translatable("quintessence.condenser.seal"),
                b -> click(ManaCondenserMenu.BTN_SEAL)).bounds(leftPos + 88, topPos + 38, 50, 14).build());
        infuse = addRenderableWidget(Button.builder(Component.translatable("quintessence.condenser.infuse"),
                b -> click(ManaCondenserMenu.BTN_INFUSE)).bounds(leftPos + 68, topPos + 74, 50, 14).build());
        resonate = addRenderableWidget(Button.builder(Component.translatable("quintessence.condenser.resonate"),
                b -> click(ManaCondenserMenu.BTN_RESONATE)).bounds(leftPos + 120, topPos + 74, 50, 14).build());
    }

    private void click(int id) {
        // Only the numeric id reaches the menu; the menu decides what each button does.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Ticks the pour button has been held down in a row; 0 whenever it is not being held.
     */
    private int pourHeld;

    @Override
    protected void containerTick() {
        super.containerTick();
        var kind = menu.clientKind();
        // Pour and seal need a cell to act on, so both stay disabled without a cell kind.
        pour.active = seal.active = kind != null;
        // Mouse state is read straight from GLFW because a button only gets a callback on the
        // press itself, not while the button stays held.
        boolean held = GLFW.glfwGetMouseButton(minecraft.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        if (pour.isHovered() && pour.active && held) {
            // Every 4th held tick sends another pour, five a second at 20 ticks per second:
            // holding for 8 ticks sends pours on ticks 4 and 8, on top of the normal click from
            // the press. Releasing, moving off the button or the button turning inactive resets
            // the count.
            if (++pourHeld % 4 == 0) click(ManaCondenserMenu.BTN_POUR);
        } else pourHeld = 0;

        ItemStack item = menu.item();
        boolean fit = Infusion.kind(item) != null;
        // Infusing needs both an infusable item and a catalyst in place.
        infuse.active = fit && !menu.catalyst().isEmpty();
        InfusionData data = Infusion.get(item);
        resonate.active = fit && Infusion.canResonate(data);
        // The tooltip is set to null at resonance 5 or on an unfit item, which clears any tooltip
        // left from an earlier tick.
        resonate.setTooltip(fit && data.resonance() < 5
                ? Tooltip.create(ritual(data)) : null);
    }

    private static Component ritual(InfusionData data) {
        // Looked up by the current resonance, so it lists what the next level needs, and the
        // heading shows resonance + 1.
        var ritual = Infusion.RITUALS.get(data.resonance());
        List<Component> lines = new ArrayList<>();
        // Only the materials the ritual actually asks for get a line, each as a count and an item
        // name.
        if (ritual.shards() > 0)
            lines.add(Component.literal(ritual.shards() + "x ").append(Component.translatable("item.quintessence.manalite_shard")));
        if (ritual.blocks() > 0)
            lines.add(Component.literal(ritual.blocks() + "x ").append(Component.translatable("block.quintessence.manalite_block")));
        if (ritual.powder() > 0)
            lines.add(Component.literal(ritual.powder() + "x ").append(Component.translatable("item.quintessence.obsidian_powder")));
        if (ritual.cryingPowder() > 0)
            lines.add(Component.literal(ritual.cryingPowder() + "x ").append(Component.translatable("item.quintessence.crying_obsidian_powder")));
        if (ritual.mythic())
            lines.add(Component.translatable("quintessence.condenser.mythic"));
        var out = Component.translatable("quintessence.condenser.ritual", data.resonance() + 1);
        // Newlines in the component split the tooltip into one line per requirement beneath the
        // heading.
        for (Component c : lines) out.append("\n").append(c);
        return out;
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mouseX, int mouseY) {
        Draw.panel(g, leftPos, topPos, imageWidth, imageHeight, Draw.BG, Draw.FRAME);
        for (Slot slot : menu.slots) {
            Draw.panel(g, leftPos + slot.x - 1, topPos + slot.y - 1, 18, 18, 0xFF0C0716, Draw.FRAME);
        }
        g.drawString(font, "\u2192", leftPos + 34 + 106, topPos + 34, 0xFFB0A4C6, false);
        // A one-pixel divider at y 58, inset 6 pixels from each side, separating the cell controls
        // from the infusion section.
        g.fill(leftPos + 6, topPos + 58, leftPos + imageWidth - 6, topPos + 59, Draw.alpha(0x5B3F85, 160));
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, title, 8, 6, Draw.GOLD, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFB0A4C6, false);

        var kind = menu.clientKind();
        // With a cell, the text shows its kind, the current fill (base plus what has been poured
        // so far) and the maximum.
        Component cell = kind == null
                ? Component.translatable("quintessence.condenser.no_cell")
                : Component.translatable("quintessence.condenser.cell",
                        Component.translatable("quintessence.cell_kind." + kind.key()),
                        kind.base() + menu.clientPoured(), kind.max());
        Draw.fit(g, font, cell, 8, 50, 78, kind == null ? 0xFFB0A4C6 : 0xFF6FD6FF);

        g.drawString(font, Component.translatable("quintessence.condenser.infusion"), 8, 64, Draw.GOLD, false);
        ItemStack item = menu.item();
        if (Infusion.kind(item) != null) {
            InfusionData data = Infusion.get(item);
            int cap = Infusion.capacity(minecraft.level.registryAccess(), item);
            // A capacity of 0 or less would divide by zero, so the bar shows empty.
            float pct = cap <= 0 ? 0 : (float) data.charge() / cap;
            Draw.bar(g, font, 68, 92, 102, 8, pct, 0x5FD8FF,
                    Component.literal(data.charge() + " / " + cap));

            Component aspect = data.aspect()
                    .map(a -> (Component) Component.translatableWithFallback(
                            "element." + a.getNamespace() + "." + a.getPath(), a.getPath()))
                    .orElse(Component.translatable("quintessence.infusion.neutral"));
            Draw.fit(g, font, Component.translatable("quintessence.infusion.aspect", aspect),
                    8, 104, 80, 0xFFEDE6F7);
            // At resonance 5 progress reads "max"; below it, xp over the next level's threshold.
            String next = data.resonance() >= 5 ? "max"
                    : data.xp() + "/" + Infusion.nextThreshold(data);
            Draw.fit(g, font, Component.translatable("quintessence.infusion.resonance",
                            data.resonance(), next), 90, 104, 82, Draw.GOLD);
        } else {
            Draw.fit(g, font, Component.translatable("quintessence.condenser.infusion_hint"),
                    68, 92, 102, 0xFFB0A4C6);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        super.render(g, mouseX, mouseY, pt);
        renderTooltip(g, mouseX, mouseY);
    }
}
