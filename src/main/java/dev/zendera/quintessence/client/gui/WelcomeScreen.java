/*
 * Shows a non-pausing welcome panel of fixed size, centered on the screen, with an intro, a
 * notice, three colored path cards and two buttons. The left button closes the screen and opens
 * the codex on the guide's start page, and the right one only closes it. All panel drawing happens
 * in renderBackground, so the buttons are drawn over it.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.client.gui.codex.CodexScreen;
import dev.zendera.quintessence.client.gui.codex.GuideTab;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The welcome screen: an introduction, the three paths named, the guide offered. */
public final class WelcomeScreen extends Screen {
    private static final int W = 430, H = 244;

    /**
     * PATHS and COLORS are parallel arrays read at the same index, and each path name builds its
     * card's translation keys.
     */
    private static final String[] PATHS = {"blood", "natural", "technical"};
    private static final int[] COLORS = {0xE0503C, 0x5FD68A, 0xE3B341};

    public WelcomeScreen() {
        super(Component.translatable("quintessence.welcome.title"));
    }

    @Override
    protected void init() {
        int left = (width - W) / 2;
        int top = (height - H) / 2;
        // The close runs before the codex opens, since closing clears the current screen.
        addRenderableWidget(Button.builder(Component.translatable("quintessence.welcome.guide"), b -> {
            // Open the codex at the guide's first page.
            onClose();
            GuideTab.show("start", "");
            CodexScreen.open(null, "guide");
        }).bounds(left + 12, top + H - 26, 150, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("quintessence.welcome.close"), b -> onClose())
                .bounds(left + W - 162, top + H - 26, 150, 18).build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        renderTransparentBackground(g);
        int left = (width - W) / 2;
        int top = (height - H) / 2;
        Draw.panel(g, left, top, W, H, 0xF0140C20, Draw.FRAME_HI);
        g.drawCenteredString(font, title.copy().withStyle(ChatFormatting.BOLD),
                width / 2, top + 8, Draw.GOLD);

        // The intro's returned height places the notice 6 pixels below however many lines it
        // wrapped to.
        int used = Draw.wrapped(g, font, Component.translatable("quintessence.welcome.intro"),
                left + 12, top + 24, W - 24, 0xFFEDE6F7);
        Draw.wrapped(g, font, Component.translatable("quintessence.welcome.nomana"),
                left + 12, top + 24 + used + 6, W - 24, 0xFFFFD27A);

        // With W = 430 this gives (430 - 24 - 8) / 3 = 132, so three cards plus two 4-pixel gaps
        // span 404 pixels from the left margin.
        int cw = (W - 24 - 8) / 3;
        // The card height is 244 - 82 - 30 = 132, so cards end at top + 214, just above the
        // buttons at top + 218.
        int cy = top + 82, ch = H - 82 - 30;
        for (int i = 0; i < 3; i++) {
            int cx = left + 12 + i * (cw + 4);
            Draw.panel(g, cx, cy, cw, ch, Draw.PANEL, Draw.opaque(COLORS[i]));
            // This is a 2-pixel strip inside the card's 1-pixel frame.
            g.fill(cx + 1, cy + 1, cx + cw - 1, cy + 3, Draw.opaque(COLORS[i])); // banner
            g.drawString(font, Component.translatable("quintessence.welcome." + PATHS[i] + ".name")
                    .withStyle(ChatFormatting.BOLD), cx + 5, cy + 7, Draw.opaque(COLORS[i]), false);
            Draw.wrapped(g, font, Component.translatable("quintessence.welcome." + PATHS[i]),
                    cx + 5, cy + 20, cw - 10, 0xFFEDE6F7);
        }
    }
}
