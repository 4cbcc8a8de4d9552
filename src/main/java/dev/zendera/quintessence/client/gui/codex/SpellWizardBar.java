package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The wizard's step bar: step chips (the active one wide and labelled), step
 * arrows, the free button and, in plain mode, a More button.
 */
final class SpellWizardBar {
    /**
     * Height of the whole bar: the chip row plus the wrapped step hint below it.
     */
    static final int HEIGHT = 38;
    private static final int CHIP_H = 13;
    private static final int ARROW_W = 14, FREE_W = 40, SMALL_W = 14, GAP = 2, MORE_W = 14;

    private final Font font;

    SpellWizardBar(Font font) {
        this.font = font;
    }

    /** What the bar wants the tab to do after a click. */
    enum Action { NONE, GOTO, BACK, NEXT, FREE, MORE }

    record Result(Action action, WizardStep step) {
        static final Result NONE = new Result(Action.NONE, null);
    }

    /** Width left for the chips once the arrows/More and the free toggle are carved off. */
    private static int chipsW(int total, boolean advanced) {
        // For example, a 300px bar in advanced mode leaves 300 - 28 - 40 - 6 = 226. Plain mode
        // takes another 16 for the More button and its gap, leaving 210.
        return total - 2 * SMALL_W - FREE_W - 3 * GAP - (advanced ? 0 : SMALL_W + GAP);
    }

    /** Chip s's left edge; the active step's wider chip shifts every later one. */
    private static int chipX(int x, int total, List<WizardStep> steps, boolean advanced,
                             WizardStep active, WizardStep s) {
        int activeWidth = activeW(total, steps.size(), advanced);
        int cx = x;
        for (WizardStep st : steps) {
            if (st == s) break;
            // Chips are 1px apart, so every chip before s adds its width plus 1.
            cx += (st == active ? activeWidth : SMALL_W) + 1;
        }
        return cx;
    }

    /** The active chip stretches to absorb the width the small chips don't use. */
    private static int activeW(int total, int count, boolean advanced) {
        // For example, 226px of chip room and 6 steps gives 226 - 5 × 15 - 1 = 150. On narrow bars
        // the result is floored at SMALL_W, and the chips can then run past chipsW.
        int small = count - 1;
        return Math.max(SMALL_W, chipsW(total, advanced) - small * (SMALL_W + 1) - 1);
    }

    private static int chipW(int total, List<WizardStep> steps, boolean advanced,
                             WizardStep active, WizardStep s) {
        return s == active ? activeW(total, steps.size(), advanced) : SMALL_W;
    }

    /** Draw the bar; returns the tooltip for whatever the cursor is on, if any. */
    Optional<Component> render(GuiGraphics g, int mx, int my, int x, int y, int width,
                               WizardStep step, boolean advanced, float time) {
        Optional<Component> tip = Optional.empty();
        // Steps shown for this mode; chips are numbered by their position in that list.
        List<WizardStep> steps = WizardStep.visible(advanced);
        // This is -1 when the step is not in the visible list. In that case no chip is drawn as
        // current or done.
        int shown = steps.indexOf(step);
        for (int k = 0; k < steps.size(); k++) {
            WizardStep s = steps.get(k);
            int cx = chipX(x, width, steps, advanced, step, s);
            int sw = chipW(width, steps, advanced, step, s);
            boolean cur = s == step;
            boolean done = k < shown;
            boolean hov = Draw.in(mx, my, cx, y, sw, CHIP_H);
            Draw.panel(g, cx, y, sw, CHIP_H, cur || hov ? Draw.PANEL_HI : Draw.PANEL,
                    cur ? Draw.GOLD : done ? 0xFF7FE3B0 : Draw.FRAME);
            int tcolor = cur ? Draw.GOLD : done ? 0xFF7FE3B0 : 0xFFEDE6F7;
            if (cur) {
                Draw.fit(g, font, Component.literal((k + 1) + " ")
                        .append(Component.translatable(s.nameKey())), cx + 3, y + 3, sw - 5, tcolor);
            } else {
                // Chip labels are 1-based positions in the visible list, not fixed step numbers.
                g.drawCenteredString(font, String.valueOf(k + 1), cx + sw / 2, y + 3, tcolor);
            }
            if (hov && !cur) tip = Optional.of(Component.translatable(s.nameKey()));
        }

        // Plain mode: a More button sits before the arrows.
        int ax = x + chipsW(width, advanced) + GAP;
        if (!advanced) {
            boolean more = Draw.in(mx, my, ax, y, SMALL_W, CHIP_H);
            Draw.panel(g, ax, y, SMALL_W, CHIP_H, more ? Draw.PANEL_HI : Draw.PANEL,
                    more ? Draw.GOLD : Draw.FRAME);
            g.drawCenteredString(font, "+", ax + SMALL_W / 2, y + 3, Draw.GOLD);
            if (more) tip = Optional.of(Component.translatable("quintessence.wizard.more"));
            ax += SMALL_W + GAP;
        }
        // WizardStep.visible must never be empty.
        boolean isFirst = step == steps.get(0);
        boolean isLast = step == steps.get(steps.size() - 1);
        arrow(g, mx, my, ax, y, "<", !isFirst, false, time);
        arrow(g, mx, my, ax + SMALL_W + GAP, y, ">", !isLast, true, time);
        // Tooltips are assigned in drawing order, so a later hit replaces an earlier one.
        if (!isFirst && Draw.in(mx, my, ax, y, SMALL_W, CHIP_H)) tip = Optional.of(Component.translatable("quintessence.wizard.back"));
        if (!isLast && Draw.in(mx, my, ax + SMALL_W + GAP, y, SMALL_W, CHIP_H)) tip = Optional.of(Component.translatable("quintessence.wizard.next"));

        int fx = x + width - FREE_W;
        boolean free = Draw.in(mx, my, fx, y, FREE_W, CHIP_H);
        Draw.panel(g, fx, y, FREE_W, CHIP_H, free ? Draw.PANEL_HI : Draw.PANEL,
                free ? Draw.GOLD : Draw.FRAME);
        Draw.fit(g, font, Component.translatable("quintessence.wizard.free"), fx + 4, y + 3, FREE_W - 8, 0xFFB0A4C6);
        if (free) tip = Optional.of(Component.translatable("quintessence.wizard.free.tip"));

        // The current step's hint.
        Draw.wrapped(g, font, Component.translatable(step.hintKey()),
                x + 2, y + CHIP_H + 4, width - 4, 0xFFEDE6F7);
        return tip;
    }

    /** One prev/next arrow button; the enabled forward one pulses. */
    private void arrow(GuiGraphics g, int mx, int my, int x, int y, String glyph, boolean en,
                       boolean forward, float time) {
        boolean focus = en && forward;
        boolean hov = en && Draw.in(mx, my, x, y, SMALL_W, CHIP_H);
        int col = !en ? Draw.FRAME : hov ? Draw.GOLD
                : focus ? Draw.alpha(0xE3B341, 192 + (int) (63 * (0.5 + 0.5 * Math.sin(time * 0.15)))) : Draw.FRAME_HI;
        Draw.panel(g, x, y, SMALL_W, CHIP_H, hov ? Draw.PANEL_HI : Draw.PANEL, col);
        g.drawCenteredString(font, glyph, x + SMALL_W / 2, y + 3, en ? 0xFFEDE6F7 : 0xFF7D7195);
    }

    /** What a click on the bar does. */
    Result click(double mx, double my, int x, int y, int width, WizardStep step, boolean advanced) {
        // Step chips jump to their step.
        List<WizardStep> steps = WizardStep.visible(advanced);
        for (WizardStep s : steps) {
            int cx = chipX(x, width, steps, advanced, step, s);
            if (Draw.in(mx, my, cx, y, chipW(width, steps, advanced, step, s), CHIP_H)) return new Result(Action.GOTO, s);
        }
        if (Draw.in(mx, my, x + width - FREE_W, y, FREE_W, CHIP_H)) return new Result(Action.FREE, null);
        int ax = x + chipsW(width, advanced) + GAP;
        if (!advanced) {
            // Plain mode's More button.
            if (Draw.in(mx, my, ax, y, SMALL_W, CHIP_H)) return new Result(Action.MORE, null);
            ax += SMALL_W + GAP;
        }
        boolean first = step == steps.get(0);
        boolean last = step == steps.get(steps.size() - 1);
        if (!first && Draw.in(mx, my, ax, y, SMALL_W, CHIP_H)) return new Result(Action.BACK, null);
        if (!last && Draw.in(mx, my, ax + SMALL_W + GAP, y, SMALL_W, CHIP_H)) return new Result(Action.NEXT, null);
        return Result.NONE;
    }

    /** Draws the wake button. */
    static void renderWake(GuiGraphics g, Font font, int mx, int my, int x, int y) {
        boolean hov = Draw.in(mx, my, x, y, wakeW(font), 12);
        Draw.panel(g, x, y, wakeW(font), 12, hov ? Draw.PANEL_HI : Draw.PANEL,
                hov ? Draw.GOLD : Draw.FRAME);
        g.drawString(font, Component.translatable("quintessence.wizard.wake"),
                x + 4, y + 2, Draw.GOLD, false);
    }

    static int wakeW(Font font) {
        return font.width(Component.translatable("quintessence.wizard.wake")) + 8;
    }

    static boolean wakeHit(Font font, double mx, double my, int x, int y) {
        return Draw.in(mx, my, x, y, wakeW(font), 12);
    }
}
