// Stand-in for Minecraft's LootItemCondition: plain, written from this mod's calls.
package net.minecraft.world.level.storage.loot.predicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;

public interface LootItemCondition extends Predicate<LootContext> {
    /**
     * Conditions by their "condition" id: minecraft:random_chance rolls its chance,
     * neoforge:loot_table_id compares the table being rolled; any other id is kept by name and passes.
     */
    Codec<LootItemCondition> DIRECT_CODEC = Codec.STRING.dispatch("condition", LootItemCondition::conditionId,
            LootItemCondition::codecFor);

    private static MapCodec<? extends LootItemCondition> codecFor(String id) {
        return switch (id) {
            case "minecraft:random_chance", "random_chance" ->
                    Codec.FLOAT.fieldOf("chance").xmap(RandomChance::new, RandomChance::chance);
            case "neoforge:loot_table_id" ->
                    ResourceLocation.CODEC.fieldOf("loot_table_id").xmap(LootTableId::new, LootTableId::id);
            // A condition the game would evaluate, such as killed_by_player or inverted, always
            // passes here, and an id the game does not know decodes here instead of failing.
            default -> MapCodec.unit(() -> new Named(id));
        };
    }

    /** The id this condition is written under. */
    default String conditionId() {
        return "minecraft:always";
    }

    record RandomChance(float chance) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return context.getRandom().nextFloat() < chance;
        }

        @Override
        public String conditionId() {
            return "minecraft:random_chance";
        }
    }

    record LootTableId(ResourceLocation id) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return id.equals(context.getQueriedLootTableId());
        }

        @Override
        public String conditionId() {
            return "neoforge:loot_table_id";
        }
    }

    record Named(String id) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return true;
        }

        @Override
        public String conditionId() {
            return id;
        }
    }
}
