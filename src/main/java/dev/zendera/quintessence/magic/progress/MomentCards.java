/*
 * Sends one player's client a title-card payload; fake players are skipped since they have no
 * client to show it.
 */
package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.network.SpellMomentPayload;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Title cards shown to a player, e.g. a spell reaching a mastery rank. */
public final class MomentCards {

    private MomentCards() {}

    public static void title(ServerPlayer p, Component label, Component title, int rgb) {
        if (p instanceof FakePlayer) return;
        // The payload takes title before label, which is the reverse of this method's parameter
        // order.
        PacketDistributor.sendToPlayer(p, new SpellMomentPayload(SpellMomentPayload.TITLE,
                0, rgb, title, label));
    }
}
