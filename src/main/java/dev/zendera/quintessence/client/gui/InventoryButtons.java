/*
 * Adds a row of small buttons above the player inventory panel, most of them reflecting and
 * flipping a per-player setting. onInit builds one button per ORDER entry when an inventory screen
 * initialises, stores it in the shared placed list and registers it with the screen. layout
 * positions the buttons leftward from the panel's top-right corner and runs again before every
 * render. Each toggle reads its state from the client player's SETTINGS attachment and, on press,
 * sends SettingPayload messages to the server. The buttons hold no state of their own and redraw
 * from the attachment every frame. The duel button instead opens a separate screen.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.pocket.Pockets;
import dev.zendera.quintessence.network.SettingPayload;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Quick-toggle buttons drawn above the survival inventory panel.
 */
public final class InventoryButtons {

    /** Button size in pixels. */
    private static final int SIZE = 14;
    /** Gap between adjacent buttons. */
    private static final int GAP = 3;
    private static final int MARGIN = 5;

    /** Order of placement, rightmost first. */
    private static final java.util.List<String> ORDER =
            java.util.List.of("duel", "ally_protection", "blood_pact", "familiar", "pocket");
    /**
     * Buttons of the most recently initialised inventory screen, held statically; cleared on each
     * init so a re-init does not stack old buttons.
     */
    private static final java.util.List<Placed> placed = new java.util.ArrayList<>();
    private record Placed(String id, AbstractButton button) {}

    private InventoryButtons() {
    }

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen screen)) {
            return;
        }
        placed.clear();
        for (String id : ORDER) {
            // An ORDER id without a case yields null and is skipped, so a new button needs both an
            // ORDER entry and a case here.
            AbstractButton b = switch (id) {
                case "pocket" -> new PocketToggle();
                case "familiar" -> new FamiliarToggle();
                case "ally_protection" -> new AllyToggle();
                case "blood_pact" -> new PactToggle();
                case "duel" -> new DuelButton();
                default -> null;
            };
            if (b == null) {
                continue;
            }
            placed.add(new Placed(id, b));
            // Registers the button with the screen so it is drawn and receives clicks.
            event.addListener(b);
        }
        layout(screen);
    }

    @SubscribeEvent
    public static void onRender(net.neoforged.neoforge.client.event.ScreenEvent.Render.Pre event) {
        // Re-anchor every frame so the buttons follow the panel when it moves.
        if (event.getScreen() instanceof InventoryScreen screen) {
            layout(screen);
        }
    }

    /** Lay buttons out right-to-left just above the panel's top-right corner. */
    private static void layout(InventoryScreen s) {
        // The first button sits flush with the panel's right edge, and each next one moves 17 px
        // left. E.g. guiLeft 100 and width 176 give x 262, 245, 228, 211, 194, all 16 px above
        // guiTop.
        int x = s.getGuiLeft() + s.getXSize() - SIZE;
        for (Placed p : placed) {
            p.button().setPosition(x, s.getGuiTop() - SIZE - 2);
            x -= (SIZE + GAP);
        }
    }

    /**
     * Ally protection toggle; unlike the others it reports on when there is no client player.
     */
    static final class AllyToggle extends AbstractButton {

        AllyToggle() {
            super(0, 0, SIZE, SIZE, Component.translatable("quintessence.ally_protection"));
        }

        private static boolean on() {
            var p = Minecraft.getInstance().player;
            return p == null
                    || p.getData(QAttachments.SETTINGS).allyProtection();
        }

        @Override
        public void onPress() {
            // Requests the inverse of the current value, naming the setting by its enum ordinal.
            PacketDistributor.sendToServer(new SettingPayload(
                    PlayerSettings.Setting.ALLY_PROTECTION.ordinal(), !on()));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean on = on();
            // The sprite name combines state and hover, e.g. ally_protection_on_highlighted; the
            // tooltip is rebuilt every frame to match the state.
            String name = "ally_protection_" + (on ? "on" : "off")
                    + (isHoveredOrFocused() ? "_highlighted" : "");
            g.blitSprite(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "quintessence", name),
                    getX(), getY(), SIZE, SIZE);
            setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                    Component.translatable(on ? "quintessence.ally_protection.on"
                            : "quintessence.ally_protection.off")));
        }

        @Override
        protected void updateWidgetNarration(
                net.minecraft.client.gui.narration.NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * Blood pact toggle, reported off when there is no client player.
     */
    static final class PactToggle extends AbstractButton {

        PactToggle() {
            super(0, 0, SIZE, SIZE, Component.translatable("quintessence.blood_pact"));
        }

        private static boolean on() {
            var p = Minecraft.getInstance().player;
            return p != null && p.getData(QAttachments.SETTINGS).bloodPact();
        }

        @Override
        public void onPress() {
            PacketDistributor.sendToServer(new SettingPayload(
                    PlayerSettings.Setting.BLOOD_PACT.ordinal(), !on()));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean on = on();
            String name = "blood_pact_" + (on ? "on" : "off")
                    + (isHoveredOrFocused() ? "_highlighted" : "");
            g.blitSprite(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "quintessence", name),
                    getX(), getY(), SIZE, SIZE);
            setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                    Component.translatable(on ? "quintessence.blood_pact.on"
                            : "quintessence.blood_pact.off")));
        }

        @Override
        protected void updateWidgetNarration(
                net.minecraft.client.gui.narration.NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * Not a toggle: pressing replaces the inventory screen with DuelScreen.
     */
    static final class DuelButton extends AbstractButton {

        DuelButton() {
            super(0, 0, SIZE, SIZE, Component.translatable("quintessence.duel.title"));
        }

        @Override
        public void onPress() {
            Minecraft.getInstance().setScreen(new DuelScreen());
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            g.blitSprite(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "quintessence",
                            "duel" + (isHoveredOrFocused() ? "_highlighted" : "")),
                    getX(), getY(), SIZE, SIZE);
            setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                    Component.translatable("quintessence.duel.button")));
        }

        @Override
        protected void updateWidgetNarration(
                net.minecraft.client.gui.narration.NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * Toggle for the POCKET_DOOR setting, read through the generic get rather than a named
     * accessor.
     */
    static final class PocketToggle extends AbstractButton {

        PocketToggle() {
            super(0, 0, SIZE, SIZE, Component.translatable("quintessence.pocket.ui.door"));
        }

        private static boolean on() {
            var p = Minecraft.getInstance().player;
            return p != null
                    && p.getData(QAttachments.SETTINGS)
                            .get(PlayerSettings.Setting.POCKET_DOOR);
        }

        @Override
        public void onPress() {
            PacketDistributor.sendToServer(new SettingPayload(
                    PlayerSettings.Setting.POCKET_DOOR.ordinal(), !on()));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean on = on();
            String name = "pocket_" + (on ? "on" : "off")
                    + (isHoveredOrFocused() ? "_highlighted" : "");
            g.blitSprite(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "quintessence", name),
                    getX(), getY(), SIZE, SIZE);
            var level = net.minecraft.client.Minecraft.getInstance().level;
            // While off, the tooltip shows Pockets.share as a percentage, e.g. 0.25 shows 25%;
            // with no world loaded the value is blank.
            String cost = level == null ? ""
                    : Math.round(Pockets.share(level.registryAccess()) * 100) + "%";
            setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                    on ? Component.translatable("quintessence.pocket.ui.inventory_on")
                            : Component.translatable("quintessence.pocket.ui.inventory_off",
                                    cost)));
        }

        @Override
        protected void updateWidgetNarration(
                net.minecraft.client.gui.narration.NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * Cycles the familiar through six states spread over five boolean settings.
     */
    static final class FamiliarToggle extends AbstractButton {

        FamiliarToggle() {
            super(0, 0, SIZE, SIZE, Component.translatable("quintessence.familiar"));
        }

        /** 0 = on, 1-4 = a chosen familiar, 5 = off. */
        private static int state() {
            var p = Minecraft.getInstance().player;
            if (p == null) {
                return 0;
            }
            var s = p.getData(QAttachments.SETTINGS);
            if (!s.get(PlayerSettings.Setting.FAMILIAR)) {
                return 5;
            }
            // If several choice flags are set, the first true one in this chain wins, so FURRAS
            // beats MICHAEL, MICHAEL beats MACIEJ, and so on.
            return s.get(PlayerSettings.Setting.FURRAS) ? 4
                    : s.get(PlayerSettings.Setting.MICHAEL) ? 3
                    : s.get(PlayerSettings.Setting.MACIEJ) ? 2
                    : s.get(PlayerSettings.Setting.DANTE) ? 1 : 0;
        }

        @Override
        public void onPress() {
            // Wraps 5 back to 0, and a missing player counts as 0, so a press then moves to 1.
            // Every flag is rewritten to match the new state; e.g. from 1 it sends FAMILIAR true,
            // MACIEJ true and the other three false.
            int next = (state() + 1) % 6;
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new dev.zendera.quintessence.network.SettingPayload(
                    dev.zendera.quintessence.magic.PlayerSettings.Setting.FAMILIAR.ordinal(), next != 5));
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new dev.zendera.quintessence.network.SettingPayload(
                    dev.zendera.quintessence.magic.PlayerSettings.Setting.DANTE.ordinal(), next == 1));
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new dev.zendera.quintessence.network.SettingPayload(
                    dev.zendera.quintessence.magic.PlayerSettings.Setting.MACIEJ.ordinal(), next == 2));
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new dev.zendera.quintessence.network.SettingPayload(
                    dev.zendera.quintessence.magic.PlayerSettings.Setting.MICHAEL.ordinal(), next == 3));
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new dev.zendera.quintessence.network.SettingPayload(
                    dev.zendera.quintessence.magic.PlayerSettings.Setting.FURRAS.ordinal(), next == 4));
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int state = state();
            // Sprite and tooltip use the same numbering as state(); 0 and any other value fall to
            // the on variants.
            String sprite = switch (state) {
                case 1 -> "familiar_dante";
                case 2 -> "familiar_maciej";
                case 3 -> "familiar_michael";
                case 4 -> "familiar_furras";
                case 5 -> "familiar_off";
                default -> "familiar_on";
            };
            g.blitSprite(
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "quintessence",
                            sprite + (isHoveredOrFocused() ? "_highlighted" : "")),
                    getX(), getY(), SIZE, SIZE);
            String tooltipKey = switch (state) {
                case 1 -> "quintessence.familiar.dante";
                case 2 -> "quintessence.familiar.maciej";
                case 3 -> "quintessence.familiar.michael";
                case 4 -> "quintessence.familiar.furras";
                case 5 -> "quintessence.familiar.off";
                default -> "quintessence.familiar.on";
            };
            setTooltip(net.minecraft.client.gui.components.Tooltip.create(
                    Component.translatable(tooltipKey)));
        }

        @Override
        protected void updateWidgetNarration(
                net.minecraft.client.gui.narration.NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
