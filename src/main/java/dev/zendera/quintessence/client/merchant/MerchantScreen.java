/*
 * Shows a merchant's offers from a server payload as a centred panel. `receive` either refreshes
 * an open screen for the same merchant or opens a new one. `init` sizes the panel and builds one
 * pay button per offer, `renderBackground` draws the panel, the wrapped merchant line and each
 * row, and `render` adds icon tooltips on top of the widgets. The layout fields `left`, `top` and
 * `panelH` are set only in `init` and are read by both draw methods, so `init` must run before any
 * drawing. Pressing a button sends the merchant id and the offer's list index to the server.
 */
package dev.zendera.quintessence.client.merchant;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.ScrollItem;
import dev.zendera.quintessence.magic.merchant.MerchantStock;
import dev.zendera.quintessence.magic.merchant.Offer;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.MerchantBuyPayload;
import dev.zendera.quintessence.network.MerchantOffersPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The merchant trade page: the merchant's line and one row per offer with its AP price and a pay
 * button. An open screen for the same merchant is updated in place when a fresh offer list arrives.
 */
public class MerchantScreen extends Screen {
    private static final int ROW = 24;
    private static final int PANEL_W = 410;

    /**
     * Merchant id from the first payload; `receive` compares it to decide whether to reuse this
     * screen.
     */
    private final int merchant;
    private Component line;
    private List<Offer> offers;
    private final List<Button> buttons = new ArrayList<>();

    private int left, top, panelH;

    private MerchantScreen(MerchantOffersPayload p) {
        super(Component.translatable("quintessence.merchant.title"));
        this.merchant = p.merchant();
        apply(p);
    }

    private void apply(MerchantOffersPayload p) {
        this.line = p.line();
        this.offers = p.offers();
    }

    /** Take a fresh offer list: update the open screen for the same merchant, or open a new one. */
    public static void receive(MerchantOffersPayload p) {
        Minecraft mc = Minecraft.getInstance();
        // Reusing the open screen keeps it in place instead of replacing it whenever new offers
        // arrive.
        if (mc.screen instanceof MerchantScreen open && open.merchant == p.merchant()) {
            open.apply(p);
            open.rebuildWidgets(); // offers changed — rebuild the buttons
        } else {
            mc.setScreen(new MerchantScreen(p));
        }
    }

    @Override
    protected void init() {
        buttons.clear();
        // At least one text line is reserved, so an empty merchant line still leaves 10 px above
        // the rows.
        int lines = Math.max(1, font.split(line, PANEL_W - 16).size());
        // Title area 30, text lines at 10 each, a gap of 8, one `ROW` per offer, then a bottom
        // margin of 10; for example, 2 lines and 3 offers give 30 + 20 + 8 + 72 + 10 = 140.
        panelH = 30 + lines * 10 + 8 + offers.size() * ROW + 10;
        left = (width - PANEL_W) / 2;
        // Clamped to at least 4, so a panel taller than the screen starts near the top edge
        // instead of at a negative y.
        top = Math.max(4, (height - panelH) / 2);
        int y = top + 30 + lines * 10 + 8;
        for (int i = 0; i < offers.size(); i++) {
            // The index is the offer's position in this list and is what the server receives, so
            // the list order must match the server's.
            final int index = i;
            Offer offer = offers.get(i);
            int ap = MerchantStock.apPrice(offer);
            Button b = Button.builder(
                    Component.translatable(offer.bought()
                            ? "quintessence.merchant.bought" : "quintessence.merchant.pay_ap", ap),
                    btn -> PacketDistributor.sendToServer(new MerchantBuyPayload(merchant, index)))
                    .bounds(left + PANEL_W - 78, y + i * ROW + 2, 70, 18).build();
            // An unaffordable or bought offer's button is disabled; unbought ones show price and AP.
            b.active = canPayAp(offer);
            // The AP shown in the tooltip is read when the button is built and only changes when
            // `init` runs again.
            if (!offer.bought())
                b.setTooltip(Tooltip.create(
                        Component.translatable("quintessence.merchant.pay_ap.tip",
                                ap, myAp())));
            buttons.add(addRenderableWidget(b));
        }
    }

    /**
     * Yields 0 before the screen has a client or a player, which leaves every offer unaffordable.
     */
    private int myAp() {
        return minecraft != null && minecraft.player != null
                ? Progression.of(minecraft.player).ap() : 0;
    }

    private boolean canPayAp(Offer o) {
        int price = MerchantStock.apPrice(o);
        // A price of 0 or less counts as not payable; for example, price 50 with 49 AP gives false
        // and the button stays disabled.
        return price > 0 && !o.bought() && myAp() >= price;
    }

    /** The row's icon: the offered stack, or a glow ink sac for a cosmetic. */
    private static ItemStack icon(Offer o) {
        return o.isCosmetic() ? new ItemStack(Items.GLOW_INK_SAC) : o.stack();
    }

    private static Component rewardName(Offer o) {
        // Colons in the cosmetic id become dots, so "a:b" looks up "quintessence.cosmetic.a.b".
        if (o.isCosmetic())
            return Component.translatable("quintessence.cosmetic." + o.cosmetic().replace(':', '.'));
        // A stack of 3 reads "3 x " followed by its name; a single item shows just its name.
        return o.stack().getCount() > 1
                ? Component.literal(o.stack().getCount() + " x ").append(o.stack().getHoverName())
                : o.stack().getHoverName();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        renderTransparentBackground(g); // keep the world visible behind the page
        Draw.panel(g, left, top, PANEL_W, panelH, Draw.BG, Draw.FRAME);
        g.drawString(font, title, left + 8, top + 7, Draw.GOLD, false);
        int textY = top + 20;
        for (FormattedCharSequence line : font.split(this.line, PANEL_W - 16)) {
            g.drawString(font, line, left + 8, textY, 0xFFB0A4C6, false);
            textY += 10;
        }
        // Uses the same formula as `init`, so each row lines up with its button.
        int y = rowsTop();
        for (int i = 0; i < offers.size(); i++) {
            Offer o = offers.get(i);
            int ry = y + i * ROW;
            boolean can = canPayAp(o);
            Draw.panel(g, left + 6, ry, PANEL_W - 12, ROW - 2, o.bought() ? 0xC0100A18 : Draw.PANEL,
                    Draw.opaque(ScrollItem.tierColor(o.tier())));
            g.drawString(font, roman(o.tier()), left + 11, ry + 7,
                    Draw.opaque(ScrollItem.tierColor(o.tier())), false);
            g.renderItem(icon(o), left + 30, ry + 3);
            int nameColor = o.bought() ? 0xFF7D7195 : 0xFFEDE6F7;
            Draw.fit(g, font, rewardName(o), left + 50, ry + 3, 260, nameColor);
            Component need = Component.translatable("quintessence.merchant.cost",
                    MerchantStock.apPrice(o), myAp());
            // Text colour is grey when bought, green when affordable and red otherwise.
            Draw.fit(g, font, need, left + 50, ry + 13, 260,
                    o.bought() ? 0xFF7D7195 : can ? 0xFF7FE3B0 : 0xFFE06C6C);
        }
    }

    private int rowsTop() {
        return top + 30 + Math.max(1, font.split(line, PANEL_W - 16).size()) * 10 + 8;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        int y = rowsTop();
        for (int i = 0; i < offers.size(); i++) {
            Offer o = offers.get(i);
            // A 20×20 hover box around the 16 px icon drawn at left + 30, ry + 3.
            if (Draw.in(mx, my, left + 28, y + i * ROW + 1, 20, 20)) {
                // A cosmetic has no itemstack to describe itself — say in plain words what it is.
                if (o.isCosmetic())
                    g.renderTooltip(font,
                            List.of(rewardName(o),
                                    Component.translatable("quintessence.merchant.cosmetic")),
                            Optional.empty(), mx, my);
                else
                    g.renderTooltip(font, o.stack(), mx, my);
            }
        }
    }

    /**
     * Any tier outside 1–4, including 0 and negatives, shows as V.
     */
    private static String roman(int tier) {
        return switch (tier) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> "V";
        };
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the page is open.
        return false;
    }
}
