/*
 * Renders the weekly challenges tab of the codex. A header counts done against total goals, then
 * each goal with a CHALLENGE registry entry gets a framed row. The row shows the goal text, the
 * ability-point reward, and either a finished label or a progress bar. Rows stop as soon as the
 * next one would pass the tab's bottom edge.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.magic.progress.ChallengeDef;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** This week's challenges: each goal, its progress, and what finishing it gives. */
public class ChallengesTab extends CodexTab {
    /**
     * This is the row pitch. Each panel is ROW - 3 = 27 pixels tall, which leaves a 3-pixel gap
     * below it.
     */
    private static final int ROW = 30;

    /**
     * This id also serves as the tab's key for the codex, for example when marking it seen.
     */
    @Override public String id() { return "challenges"; }

    @Override public ItemStack icon() { return new ItemStack(Items.CLOCK); }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Weekly data is read fresh on every frame, so the rows follow progress as it syncs.
        Progress.Weekly weekly = Progression.of(player()).weekly();
        g.drawString(font, Component.translatable("quintessence.codex.challenges_done",
                weekly.done().size(), weekly.goals().size()), x, y, Draw.GOLD, false);
        // With no goals the tab shows a message only, and the registry is never looked up.
        if (weekly.goals().isEmpty()) {
            Draw.wrapped(g, font, Component.translatable("quintessence.codex.challenges_none"), x, y + 16, w, 0xFFB0A4C6);
            return;
        }
        // registryOrThrow fails if the CHALLENGE registry is absent from the client's registries.
        var registry = access().registryOrThrow(QDatapackRegistries.CHALLENGE);
        int row = 0;
        for (ResourceLocation id : weekly.goals()) {
            ChallengeDef c = registry.get(id);
            // Ids with no registry entry are skipped before row is incremented, so they leave no
            // gap.
            if (c == null) continue;
            // The first row starts 14 pixels below the header. For example, the third drawn row
            // (row 2) starts at y + 74.
            int cy = y + 14 + row++ * ROW;
            // A break rather than continue: once one row would overflow the tab, all later goals
            // are left undrawn.
            if (cy + ROW > y + h) break;
            boolean done = weekly.done().contains(id);
            // Finished goals get a gold frame, and open goals get the normal frame colour.
            Draw.panel(g, x, cy, w, ROW - 3, Draw.PANEL, done ? Draw.GOLD : Draw.FRAME);
            Component goal = Component.translatable("quintessence.challenge." + c.goal().getSerializedName(), c.count(),
                    c.element().map(el -> (Component) CodexData.name("element", el)).orElse(Component.empty()));
            // The width w - 60 keeps the goal text clear of the reward text drawn at w - 50.
            Draw.fit(g, font, goal, x + 5, cy + 4, w - 60, done ? Draw.GOLD : 0xFFEDE6F7);
            g.drawString(font, Component.translatable("quintessence.codex.challenge_ap", c.ap()),
                    x + w - 50, cy + 4, 0xFFB0A4C6, false);
            // Progress is clamped to the goal count, so 7 progress on a count of 5 shows 5 / 5 and
            // a full bar.
            int have = Math.min(c.count(), weekly.progress().getOrDefault(id, 0));
            if (done) {
                g.drawString(font, Component.translatable("quintessence.codex.challenge_finished"), x + 5, cy + 15, Draw.GOLD, false);
            } else {
                // Math.max(1, …) keeps a count of 0 from dividing by zero. The bar colour is given
                // as RGB and made opaque inside Draw.bar.
                Draw.bar(g, font, x + 5, cy + 15, w - 10, 8, (float) have / Math.max(1, c.count()), 0x6B5A88,
                        Component.literal(have + " / " + c.count()));
            }
        }
    }
}
