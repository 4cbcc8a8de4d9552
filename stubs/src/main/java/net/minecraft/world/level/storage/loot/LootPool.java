// Stand-in for Minecraft's LootPool: plain, written from this mod's calls.
package net.minecraft.world.level.storage.loot;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Rolls between {@code minRolls} and {@code maxRolls} times; each roll picks one entry by weight.
 * Read from JSON: rolls (number or {min, max} / {value}), entries of type minecraft:item (name,
 * weight, minecraft:set_count) or minecraft:empty; other entry types and functions are ignored.
 */
public record LootPool(int minRolls, int maxRolls, List<Entry> entries) {
    /**
     * A pool's conditions, bonus_rolls and functions are not read, so each pool always rolls here,
     * whereas the game checks its conditions and adds luck-scaled bonus rolls.
     */
    public static final Codec<LootPool> CODEC = RecordCodecBuilder.create(i -> i.group(
            Range.CODEC.fieldOf("rolls").forGetter(p -> new Range(p.minRolls(), p.maxRolls())),
            Entry.CODEC.listOf().optionalFieldOf("entries", List.of()).forGetter(LootPool::entries)
    ).apply(i, (rolls, entries) -> new LootPool(Math.round(rolls.min()), Math.round(rolls.max()), entries)));

    public void addRandomItems(Consumer<ItemStack> out, LootContext context) {
        int total = 0;
        for (Entry e : entries) total += Math.max(0, e.weight());
        if (total <= 0) return;
        // Weights here ignore quality and luck, which the game adds to each entry's weight.
        int rolls = minRolls + (maxRolls > minRolls ? context.getRandom().nextInt(maxRolls - minRolls + 1) : 0);
        for (int i = 0; i < rolls; i++) {
            int pick = context.getRandom().nextInt(total);
            for (Entry e : entries) {
                pick -= Math.max(0, e.weight());
                if (pick < 0) {
                    if (e.item() != null) {
                        int count = e.minCount() + (e.maxCount() > e.minCount() ? context.getRandom().nextInt(e.maxCount() - e.minCount() + 1) : 0);
                        if (count > 0) out.accept(new ItemStack(e.item(), count));
                    }
                    break;
                }
            }
        }
    }

    /** A number or a range. */
    public record Range(float min, float max) {
        /**
         * Reads only min, max and value and ignores type, so a binomial provider (n, p) gives a
         * range of 0 to 0 here, unlike the game, which draws from that distribution.
         */
        private static final Codec<Range> OBJECT = RecordCodecBuilder.create(i -> i.group(
                Codec.FLOAT.optionalFieldOf("min", 0.0F).forGetter(Range::min),
                Codec.FLOAT.optionalFieldOf("max", 0.0F).forGetter(Range::max),
                Codec.FLOAT.optionalFieldOf("value").forGetter(r -> Optional.<Float>empty())
        ).apply(i, (min, max, value) -> value.map(v -> new Range(v, v)).orElse(new Range(min, max))));
        public static final Codec<Range> CODEC = Codec.either(Codec.FLOAT, OBJECT).xmap(
                e -> e.map(v -> new Range(v, v), r -> r),
                r -> r.min() == r.max() ? Either.left(r.min()) : Either.right(r));
    }

    private record Function(String function, Optional<Range> count) {
        static final Codec<Function> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("function").forGetter(Function::function),
                Range.CODEC.optionalFieldOf("count").forGetter(Function::count)
        ).apply(i, Function::new));
    }

    /** One item entry (null item: the empty entry) with its weight and count range. */
    public record Entry(Item item, int weight, int minCount, int maxCount) {
        /**
         * type defaults to minecraft:item here; the game requires it on every entry.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("type", "minecraft:item").forGetter(e -> e.item() == null ? "minecraft:empty" : "minecraft:item"),
                Codec.STRING.optionalFieldOf("name").forGetter(e -> e.item() == null ? Optional.empty()
                        : Optional.of(BuiltInRegistries.ITEM.getKey(e.item()).toString())),
                Codec.INT.optionalFieldOf("weight", 1).forGetter(Entry::weight),
                Function.CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(Entry::functions)
        ).apply(i, Entry::read));

        private static Entry read(String type, Optional<String> name, int weight, List<Function> functions) {
            Item air = Items.AIR;
            Item item = null;
            if (type.endsWith("item") && name.isPresent()) {
                item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(name.get()));
                if (item == air) item = null;
            }
            int min = 1;
            int max = 1;
            for (Function f : functions) {
                if (f.function().endsWith("set_count") && f.count().isPresent()) {
                    min = Math.round(f.count().get().min());
                    max = Math.round(f.count().get().max());
                }
            }
            return new Entry(item, weight, min, max);
        }

        private List<Function> functions() {
            List<Function> out = new ArrayList<>();
            if (minCount != 1 || maxCount != 1) out.add(new Function("minecraft:set_count", Optional.of(new Range(minCount, maxCount))));
            return out;
        }
    }
}
