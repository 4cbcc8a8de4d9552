/*
 * Picks a server-wide weekly set of challenge ids from the challenge registry, seeded by world
 * seed and week number. roll stores the set on a player's Progress the first time they are touched
 * in a new week. record adds amounts to matching goals, and complete pays out AP, loot and formula
 * and posts an event. record calls roll first, so progress always counts against the current
 * week's set.
 */
package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.api.event.ProgressEvent;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.spells.FormulaDiscovery;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Weekly challenges from the whole datapackable pool: each week deterministically selects
 * goals (a seeded weighted pick), completion pays AP plus optional loot and formula.
 */
public final class Challenges {

    /**
     * Whole weeks of overworld day time: 24000 ticks per day, then 7 days per week, both by
     * integer division. For example, day time 400000 gives 16 days, which is week 2.
     */
    public static long week(MinecraftServer server) {
        return server.overworld().getDayTime() / 24000L / 7L;
    }

    /**
     * The week's picks from an explicit pool: weighted, without replacement, seeded by
     * seed * 31 + week * 1000003. Pool keys are the ChallengeDef registry ids, sorted before
     * the draw so order never depends on the map the caller happened to receive.
     */
    public static List<ResourceLocation> pick(Map<ResourceLocation, ChallengeDef> pool, long seed, long week, int count) {
        // Weight-0 entries are removed, so every remaining weight is positive and nextInt below
        // always gets a positive total.
        List<Map.Entry<ResourceLocation, ChallengeDef>> left = new ArrayList<>(pool.entrySet().stream()
                .filter(e -> e.getValue().weight() > 0)
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(ResourceLocation::toString))).toList());
        var rng = new Random(seed * 31 + week * 1_000_003);
        List<ResourceLocation> out = new ArrayList<>();
        // Stops early once the pool is empty, so fewer than count ids come back when the pool is
        // small.
        while (out.size() < count && !left.isEmpty()) {
            // Recomputed each round because the entry picked last round has been removed.
            int total = left.stream().mapToInt(e -> e.getValue().weight()).sum();
            int r = rng.nextInt(total);
            // Walks the cumulative weights. With weights 3, 1, 2 (total 6), r in 0–2 picks the
            // first, 3 picks the second, and 4–5 pick the third. For r = 4: 4−3=1, 1−1=0 (not
            // below zero), 0−2=−2, so the third is picked.
            for (int i = 0; i < left.size(); i++) {
                r -= left.get(i).getValue().weight();
                if (r < 0) {
                    out.add(left.remove(i).getKey());
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Seed, week and pool are all server-wide, so every player gets the same set within a week.
     */
    public static List<ResourceLocation> current(MinecraftServer server) {
        Registry<ChallengeDef> reg = server.registryAccess().registryOrThrow(QDatapackRegistries.CHALLENGE);
        Map<ResourceLocation, ChallengeDef> pool = new HashMap<>();
        for (var e : reg.entrySet()) pool.put(e.getKey().location(), e.getValue());
        return pick(pool, server.overworld().getSeed(), week(server), QConfig.get(QConfig.WEEKLY_CHALLENGES));
    }

    /** Lazy roll: first touch in a new week starts it with the week's set. */
    public static void roll(ServerPlayer player) {
        Progress p = Progression.of(player);
        long week = week(player.server);
        // A stored week that differs from the current week starts a new week with the current set.
        if (p.weekly().week() != week) p.newWeek(week, current(player.server));
        else if (p.weekly().goals().isEmpty()) {
            // Same week but no goals stored yet: fill in the current set.
            p.weekly().goals().addAll(current(player.server));
            p.markDirty();
        }
    }

    /** Feed amounts for a goal; completes matching challenges and pays out. */
    public static void record(ServerPlayer player, ChallengeDef.Goal goal, ResourceLocation element, long amount) {
        // Zero or negative amounts return before rolling, so they never start a new week.
        if (amount <= 0) return;
        roll(player);
        MinecraftServer server = player.server;
        Registry<ChallengeDef> reg = server.registryAccess().registryOrThrow(QDatapackRegistries.CHALLENGE);
        Registry<Element> elements = Elements.registry(server.registryAccess());
        Progress p = Progression.of(player);
        for (ResourceLocation id : p.weekly().goals()) {
            ChallengeDef c = reg.get(id);
            // Skips ids no longer in the registry, other goal kinds, and challenges already done,
            // so a completed challenge is not paid again.
            if (c == null || c.goal() != goal || p.weekly().done().contains(id)) continue;
            // An element-bound challenge needs a matching element.
            if (c.element().isPresent() && (element == null
                    || !Elements.isOrContains(elements, element, c.element().get()))) continue;
            // The sum is taken in long and clamped before the int cast. For example, 2000000000
            // stored plus 500000000 gives 2147483647 instead of wrapping negative.
            int now = (int) Math.min(Integer.MAX_VALUE, p.weekly().progress().getOrDefault(id, 0) + amount);
            p.weekly().progress().put(id, now);
            p.markDirty();
            // Uses >=, so one large amount that overshoots the count still completes the
            // challenge.
            if (now >= c.count()) complete(player, id, c);
        }
    }

    /**
     * Marks the challenge done before paying out.
     */
    private static void complete(ServerPlayer player, ResourceLocation id, ChallengeDef c) {
        Progression.of(player).weekly().done().add(id);
        Progression.award(player, c.ap(), Component.translatable("quintessence.challenge.done", Progression.name("challenge", id)));
        c.loot().ifPresent(table -> give(player, table));
        c.formula().ifPresent(f -> FormulaDiscovery.learn(player, f, "quintessence.discovery.reward"));
        NeoForge.EVENT_BUS.post(new ProgressEvent.ChallengeDone(player, id));
    }

    /**
     * Rolls the loot table with the gift parameter set, using the player as this entity and their
     * position as origin. Any stack the inventory cannot take is dropped at the player.
     */
    static void give(ServerPlayer player, ResourceLocation tableId) {
        ServerLevel level = player.serverLevel();
        LootTable table = level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, tableId));
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, player)
                .withParameter(LootContextParams.ORIGIN, player.position())
                .create(LootContextParamSets.GIFT);
        for (ItemStack stack : table.getRandomItems(params))
            if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    private Challenges() {
    }
}
