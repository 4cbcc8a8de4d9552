// Stand-in for Minecraft's LootTable: plain, written from this mod's calls.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.minecraft.world.item.ItemStack;

/** A table of pools; each pool rolls its weighted item entries a number of times, then the global loot modifiers run. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    /** A table as written in data/<ns>/loot_table JSON (see {@link LootPool} for the parts read). */
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            LootPool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter(LootTable::pools)
    ).apply(i, LootTable::new));

    private final List<LootPool> pools;
    private ResourceLocation lootTableId;

    public LootTable(List<LootPool> pools) {
        this.pools = List.copyOf(pools);
    }

    /** NeoForge: the id the table was loaded under; set once by whoever loads it. */
    public void setLootTableId(ResourceLocation id) {
        if (lootTableId == null) lootTableId = id;
    }

    public List<LootPool> pools() {
        return pools;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(new LootContext(params, params.getLevel().getRandom()));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(new LootContext(params, net.minecraft.util.RandomSource.create(seed)));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        if (context.getQueriedLootTableId() == null) context.setQueriedLootTableId(lootTableId);
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (LootPool pool : pools) pool.addRandomItems(out::add, context);
        return LootModifierManager.modifyLoot(out, context);
    }
}
