/*
 * Builds a discovery toast from a network payload: the constructor turns the payload's kind and id
 * into an icon, tint, rarity, name and kind label, with book, purple, rarity 1, the id's path and
 * "spell" kept when a lookup finds nothing. `show` queues the toast, and the toast manager then
 * calls `render` each frame with the elapsed time. `render` plays the sounds once, draws the
 * panel, icon and text, and adds the motes and sweep unless Reduce Flashes is on. Rarity sets the
 * display time, the sound pitch and the top-edge color.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.client.fx.glow.GlowFx;
import dev.zendera.quintessence.client.gui.codex.CodexData;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.spells.SpellFocus;
import dev.zendera.quintessence.network.DiscoveryPayload;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The discovery announcement: a toast with an icon, a kind line and a name,
 * tinted by what was learned, with the rarity shown in the top edge.
 *
 * <p>Rarer discoveries stay longer and sound louder. Reduce Flashes drops the
 * orbiting motes and the sweep.</p>
 */
public final class DiscoveryToast implements Toast {

    private static final int W = 196;
    private static final int H = 38;

    private final int kind;
    private final ResourceLocation id;
    private final ItemStack icon;
    private final int tint;
    /** 0-4: spell or rune rarity, element order (0-3), 2 for a focus, 4 for a secret. */
    private final int rarity;
    private final Component name, kindLabel;
    private boolean sounded;

    private DiscoveryToast(DiscoveryPayload p) {
        this.kind = p.kind();
        this.id = p.id();
        ItemStack icon = new ItemStack(Items.BOOK);
        int tint = 0xB98CFF;
        int rarity = 1;
        Component name = Component.literal(id.getPath());
        String label = "spell";

        switch (kind) {
            case DiscoveryPayload.ELEMENT -> {
                Registry<Element> reg = Elements.registry(CodexData.access());
                Element element = reg.get(id);
                if (element != null) {
                    icon = CodexData.elementIcon(id);
                    tint = element.color();
                }
                // Set even when the element is missing from the registry. Order 1 maps to rarity
                // 0, order 3 to 2, and order 5 or higher is clamped to 3.
                rarity = Mth.clamp(Elements.order(reg, id) - 1, 0, 3);
                name = CodexData.name("element", id);
                label = "element";
            }
            case DiscoveryPayload.RUNE -> {
                Optional<Rune> rune = CodexData.rune(id);
                if (rune.isPresent()) {
                    icon = CodexData.item(rune.get().icon());
                    tint = rune.get().color();
                    // If the rune is not found, rarity stays at the default of 1.
                    rarity = rune.get().rarity().ordinal();
                }
                name = CodexData.name("rune", id);
                label = "rune";
            }
            case DiscoveryPayload.CORE -> {
                // The loop has no break, so the last focus whose serialized name equals the id's
                // path sets the icon and tint.
                for (SpellFocus focus : SpellFocus.values()) {
                    if (focus.getSerializedName().equals(id.getPath())) {
                        icon = new ItemStack(QItems.focusItem(focus).get());
                        tint = focus.color();
                    }
                }
                rarity = 2;
                name = Component.translatable("quintessence.focus." + id.getPath());
                label = "core";
            }
            default -> {
                // Formula and secret payloads also look up their id in the spell registry; only
                // the label below tells them apart.
                SpellDef def = CodexData.access().registryOrThrow(QDatapackRegistries.SPELL).get(id);
                if (def != null) {
                    icon = CodexData.item(def.icon());
                    tint = Elements.color(Elements.registry(CodexData.access()), def.element());
                    rarity = def.rarity().ordinal();
                }
                name = CodexData.name("spell", id);
                label = kind == DiscoveryPayload.FORMULA ? "formula"
                        : kind == DiscoveryPayload.SECRET ? "secret" : "spell";
            }
        }
        this.icon = icon;
        // Masking to 24 bits lets `argb` put its own alpha in the top byte.
        this.tint = tint & 0xFFFFFF;
        // A secret always gets rarity 4, whatever the spell lookup found, so it gets the longest
        // display and the fanfare.
        this.rarity = kind == DiscoveryPayload.SECRET ? 4 : rarity;
        this.name = name;
        this.kindLabel = Component.translatable("quintessence.toast." + label);
    }

    public static void show(DiscoveryPayload payload) {
        // No toast is queued while the option is off or before a world is loaded.
        if (QClientConfig.get(QClientConfig.DISCOVERY_TOASTS) && Minecraft.getInstance().level != null) {
            Minecraft.getInstance().getToasts().addToast(new DiscoveryToast(payload));
        }
    }

    @Override
    public Object getToken() {
        // Identifies the toast by discovery kind and id
        return kind + ":" + id;
    }

    @Override
    public int width() {
        return W;
    }

    @Override
    public int height() {
        return H;
    }

    private static int argb(int rgb, float alpha) {
        // Alpha is scaled to 0-255 and clamped, so values outside 0-1 cannot spill into the color
        // bits. For example, 0.22 gives (int) 56.1 = 56, which is 0x38.
        return Mth.clamp((int) (alpha * 255), 0, 255) << 24 | (rgb & 0xFFFFFF);
    }

    @Override
    public Toast.Visibility render(GuiGraphics g, ToastComponent toasts, long time) {
        Minecraft mc = toasts.getMinecraft();
        Font font = mc.font;
        boolean calm = QClientConfig.get(QClientConfig.REDUCE_FLASHES);
        // Rarer discoveries stay on screen longer
        long show = rarity >= 4 ? 8000 : rarity >= 3 ? 6500 : 5000;

        // `render` runs every frame, so this flag limits the sounds to the first frame. The chime
        // pitch rises from 0.9 at rarity 0 to 1.62 at rarity 4.
        if (!sounded) {
            sounded = true;
            float pitch = 0.9f + 0.18f * rarity;
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.AMETHYST_BLOCK_CHIME, pitch, 0.9f));
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.ENCHANTMENT_TABLE_USE, 1.3f + 0.05f * rarity, 0.5f));
            // Rarity 3 and up also plays the challenge fanfare
            if (rarity >= 3) {
                // Rarity 3 plays the fanfare at pitch 1.0 and rarity 4 at 1.1.
                mc.getSoundManager().play(SimpleSoundInstance.forUI(
                        SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0f + 0.1f * (rarity - 3), 0.7f));
            }
        }

        int frame = Draw.opaque(tint);
        int edge = Draw.rarity(rarity) | 0xFF000000;

        // Panel, rarity-colored top edge, tinted frame and side bar
        g.fill(0, 0, W, H, 0xF0140C20);
        g.fill(0, 0, W, 1, edge);
        g.fill(0, H - 1, W, H, frame);
        g.fill(0, 0, 1, H, frame);
        g.fill(W - 1, 0, W, H, frame);
        g.fill(2, 2, 4, H - 2, argb(tint, 0.9f));

        // Tinted plate behind the enlarged icon
        int ix = 10, iy = 9;
        // The plate spans ix-4 to ix+24, 28 pixels, with its center at ix+10. The 16-pixel item
        // scaled by 1.5 covers 24 pixels from ix-2, so it sits centered on the plate.
        g.fill(ix - 4, iy - 4, ix + 24, iy + 24, argb(tint, 0.22f));
        g.fill(ix - 4, iy - 4, ix + 24, iy - 3, argb(tint, 0.6f));
        g.pose().pushPose();
        g.pose().translate(ix - 2, iy - 2, 0);
        g.pose().scale(1.5f, 1.5f, 1f);
        g.renderItem(icon, 0, 0);
        g.pose().popPose();

        float t = time / 1000f;
        if (!calm) {
            // Five motes orbiting the icon, fading over the first seconds
            for (int i = 0; i < 5; i++) {
                // The five motes are spaced 72 degrees apart and turn at 2.4 radians per second on
                // a 17 by 13 ellipse around the icon center (ix+10, iy+10).
                double a = t * 2.4 + i * Math.PI * 2 / 5;
                int sx = (int) (ix + 10 + Math.cos(a) * 17);
                int sy = (int) (iy + 10 + Math.sin(a) * 13);
                // Fade runs from 1.0 at t=0 down to 0.35 from t=3 on, and the sine factor below
                // makes each mote twinkle between zero and that value.
                float fade = 0.35f + 0.65f * (float) Math.max(0.0, 1.0 - t / 3.0);
                g.fill(sx, sy, sx + 2, sy + 2, argb(0xFFFFFF, fade * (0.5f + 0.5f * (float) Math.sin(t * 7 + i))));
            }

            // A bright band sweeps across the window during the first seconds
            float sweep = t * 1.1f % 2.2f;
            // The sweep repeats every 2 seconds, so the 4.4-second limit allows a little over two
            // passes. The band's left edge travels from -24 to W+24.
            if (t < 4.4f) {
                int bx = (int) (-24 + sweep / 2.2f * (W + 48));
                for (int k = 0; k < 8; k++) {
                    // Eight 2-pixel strips make a 16-pixel band whose alpha peaks near 0.12 in the
                    // middle (k=3 and 4) and drops to about 0.02 at the ends. The clamps keep it
                    // inside the 1-pixel frame.
                    g.fill(Math.max(0, bx + k * 2), 1, Math.min(W - 1, bx + k * 2 + 2), H - 1,
                            argb(0xFFFFFF, 0.14f * (1 - Math.abs(k - 3.5f) / 4f)));
                }
            }
        }

        // Text: kind label, name, and the codex key hint
        int tx = 40;
        g.drawString(font, kindLabel.copy().withStyle(ChatFormatting.BOLD),
                tx, 6, GlowFx.mixed(tint, 0xFFFFFF, 0.5f) | 0xFF000000, true);
        // The text column starts at 40, just right of the plate's edge at 34, and is 196-40-6 =
        // 150 pixels wide.
        Draw.fit(g, font, name.copy().withStyle(ChatFormatting.BOLD), tx, 17, W - tx - 6, 0xFFFFFFFF);
        Component hint = Component.translatable("quintessence.toast.open",
                Component.keybind("key.quintessence.codex"));
        Draw.fit(g, font, hint, tx, 27, W - tx - 6, 0xFF8F84A8);

        // `time` is the elapsed display time in milliseconds, so rarity 3 hides after 6.5 seconds.
        return time >= show ? Toast.Visibility.HIDE : Toast.Visibility.SHOW;
    }
}
