package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Static helpers over the synced progress. */
public final class Progression {
    private Progression() {}

    public static Progress of(Player p) {
        // Reads the player's progress attachment.
        return p.getData(QAttachments.PROGRESS);
    }

    /** How many of {@code thresholds} a count has reached - equal to the tier. */
    public static int tier(long count, List<Integer> thresholds) {
        int tier = 0;
        for (int t : thresholds) {
            if (count >= t) tier++;
        }
        return tier;
    }

    /** The first threshold above {@code count}, or {@code -1} when every tier is earned. */
    public static int next(long count, List<Integer> thresholds) {
        for (int t : thresholds) {
            if (count < t) return t;
        }
        return -1;
    }

    /** 1-based {@code rank}, clamped to the table. 0 means unranked. */
    public static int byRank(List<Integer> values, int rank) {
        // A rank past the end uses the last entry, so [1, 2, 3] at rank 5 gives 3.
        if (values.isEmpty() || rank <= 0) return 0;
        return values.get(Math.min(rank, values.size()) - 1);
    }

    /** Sends a progression message behind a star prefix. */
    public static void tell(ServerPlayer p, Component message) {
        p.sendSystemMessage(Component.literal("✦ ")
                .withStyle(ChatFormatting.LIGHT_PURPLE)
                .append(message));
    }

    /** Bank AP and announce it. */
    public static void award(ServerPlayer p, int ap, Component why) {
        Progress progress = of(p);
        progress.earnAp(ap);
        // When ap is 0 or less, only the reason is shown. earnAp is still called.
        tell(p, ap > 0
                ? Component.translatable("quintessence.progress.award", why, ap)
                : why);
    }

    /** Translatable name for a datapack def, with a readable fallback. */
    public static Component name(String kind, ResourceLocation id) {
        // The key has the form "kind.namespace.path", with the path as the fallback text.
        return Component.translatableWithFallback(kind + "." + id.getNamespace() + "." + id.getPath(),
                id.getPath());
    }

    static <T> List<T> copy(List<T> list) {
        // Returns a new mutable list, so changes never reach the source list.
        return new ArrayList<>(list);
    }
}
