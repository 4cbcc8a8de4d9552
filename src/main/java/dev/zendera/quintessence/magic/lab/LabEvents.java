/*
 * Listens for block placements and records, per player, which kinds of quintessence lab furniture
 * they have placed. onPlace narrows the event to real server players placing a listed furniture
 * id, then hands the block path to remember. remember keeps a per-piece flag stat and a running
 * count of distinct kinds.
 */
package dev.zendera.quintessence.magic.lab;

import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Tracks which pieces of lab furniture a player has placed.
 */
public final class LabEvents {
    /** Block ids (in the quintessence namespace) that count as lab furniture. */
    public static final Set<String> FURNITURE = Set.of(
            "lab_table", "lab_stool", "reagent_shelf", "glass_cabinet",
            "alembic", "specimen_jars", "rune_board", "lab_rug");

    private LabEvents() {
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // FakePlayer is itself a ServerPlayer, so it needs its own check; without it, automated
        // placers would earn progress.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player instanceof FakePlayer) {
            return;
        }
        ResourceLocation key = BuiltInRegistries.BLOCK.getKey(
                event.getPlacedBlock().getBlock());
        if (key.getNamespace().equals("quintessence")
                && FURNITURE.contains(key.getPath())) {
            remember(player, key.getPath());
        }
    }

    /**
     * Counts each piece once; placing the same kind again adds nothing.
     */
    public static void remember(ServerPlayer p, String piece) {
        Progress progress = Progression.of(p);
        String stat = "lab_has_" + piece;
        // The per-piece stat acts as a seen flag: placing two lab_stool blocks and one alembic
        // leaves lab_kinds at 2.
        if (progress.stats().total(stat) > 0) {
            return;
        }
        progress.addStat(stat, 1);
        progress.addStat("lab_kinds", 1);
    }
}
