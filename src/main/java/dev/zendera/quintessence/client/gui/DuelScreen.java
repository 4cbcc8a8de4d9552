/*
 * Shows duel controls: challenge buttons for up to six nearby players, accept and forfeit buttons,
 * the player's own record, and a leaderboard. Every action goes to the server as a
 * `DuelActionPayload`. The leaderboard and range come from the static `info`, which `receive`
 * overwrites with each `DuelInfoPayload`. `init` requests fresh info but does not wait for it, so
 * `render`, which reads `info` every frame, shows the reply once it arrives.
 */
package dev.zendera.quintessence.client.gui;

import dev.zendera.quintessence.network.DuelActionPayload;
import dev.zendera.quintessence.network.DuelInfoPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/** The duel challenge UI: the nearby-player list plus the leaderboard. */
public class DuelScreen extends Screen {

    private static final int W = 300, H = 200;
    /** Latest duel info from the server: range, own record and the leaderboard. */
    public static DuelInfoPayload info;

    /**
     * The list is filled in `init` and is not refreshed until `init` runs again, for example on
     * resize.
     */
    private final List<Player> nearby = new ArrayList<>();

    public DuelScreen() {
        super(Component.translatable("quintessence.duel.title"));
    }

    public static void receive(DuelInfoPayload payload) {
        info = payload;
    }

    private int left() {
        return (width - W) / 2;
    }

    private int top() {
        return (height - H) / 2;
    }

    @Override
    protected void init() {
        // Ask the server for current duel info
        PacketDistributor.sendToServer(new DuelActionPayload(DuelActionPayload.INFO, Optional.empty()), new CustomPacketPayload[0]);
        nearby.clear();
        // Uses the last received range, or 32 blocks before any info has arrived. A reply to the
        // request above does not change the list until the next `init`.
        double range = info == null ? 32 : info.range();
        for (AbstractClientPlayer p : minecraft.level.players()) {
            if (p != minecraft.player && p.distanceTo(minecraft.player) <= range) nearby.add(p);
        }
        int y = top() + 30;
        // The six-player cap matches the label loop in `render`, so each name lines up with its
        // own button row.
        for (Player p : nearby.subList(0, Math.min(6, nearby.size()))) {
            UUID id = p.getUUID();
            // The UUID is captured per row, so each button challenges its own player. The screen
            // closes once the challenge is sent.
            addRenderableWidget(Button.builder(Component.translatable("quintessence.duel.challenge"), b -> {
                PacketDistributor.sendToServer(new DuelActionPayload(DuelActionPayload.CHALLENGE, Optional.of(id)), new CustomPacketPayload[0]);
                onClose();
            }).bounds(left() + 96, y, 60, 14).build());
            y += 18;
        }
        addRenderableWidget(Button.builder(Component.translatable("quintessence.duel.accept_button"), b ->
                PacketDistributor.sendToServer(new DuelActionPayload(DuelActionPayload.ACCEPT, Optional.empty()), new CustomPacketPayload[0]))
                .bounds(left() + 8, top() + H - 22, 70, 14).build());
        addRenderableWidget(Button.builder(Component.translatable("quintessence.duel.forfeit"), b ->
                PacketDistributor.sendToServer(new DuelActionPayload(DuelActionPayload.FORFEIT, Optional.empty()), new CustomPacketPayload[0]))
                .bounds(left() + 82, top() + H - 22, 70, 14).build());
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Calling super first draws the background and buttons, so the text below is drawn over
        // them.
        super.render(g, mx, my, pt);
        int x = left(), y = top();
        g.drawString(font, title, x + 8, y + 8, Draw.GOLD, false);
        g.drawString(font, Component.translatable("quintessence.duel.nearby"), x + 8, y + 20, 0xFFB0A4C6, false);
        if (nearby.isEmpty()) {
            g.drawString(font, Component.translatable("quintessence.duel.nobody"), x + 8, y + 32, 0xFFB0A4C6, false);
        }
        // Labels sit 3 pixels below their buttons, which start at top+30 and step by 18, to center
        // the text on the 14-pixel-high buttons.
        int ry = y + 33;
        for (Player p : nearby.subList(0, Math.min(6, nearby.size()))) {
            Draw.fit(g, font, p.getDisplayName(), x + 8, ry, 84, 0xFFEDE6F7);
            ry += 18;
        }
        // Leaderboard
        int cx = x + 168;
        g.drawString(font, Component.translatable("quintessence.duel.top"), cx, y + 20, 0xFFB0A4C6, false);
        if (info != null) {
            if (!info.enabled()) {
                g.drawString(font, Component.translatable("quintessence.duel.disabled"), x + 8, y + H - 36, 0xFFE06C6C, false);
            }
            DuelInfoPayload.Row own = info.own();
            g.drawString(font, Component.translatable("quintessence.duel.record", own.rating(), own.wins(), own.losses(), own.draws()),
                    x + 8, y + H - 36 + (info.enabled() ? 0 : -10), Draw.GOLD, false);
            int ty = y + 32, rank = 1;
            for (DuelInfoPayload.Row r : info.top()) {
                g.drawString(font, (rank++) + ". " + r.name(), cx, ty, 0xFFEDE6F7, false);
                String score = String.valueOf(r.rating());
                // Scores are right-aligned 8 pixels inside the panel's right edge by subtracting
                // the text width.
                g.drawString(font, score, x + W - 8 - font.width(score), ty, Draw.GOLD, false);
                ty += 11;
            }
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        // The panel is drawn here, after the default background, so the widgets render on top of
        // it.
        Draw.panel(g, left(), top(), W, H, Draw.BG, Draw.FRAME);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
