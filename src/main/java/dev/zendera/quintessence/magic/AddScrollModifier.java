/*
 * Adds one random scroll of a fixed tier to generated loot, with a configured probability, once
 * the loot conditions pass. The codec reads the conditions plus tier and chance, and the
 * constructor stores them. doApply rolls the context's random source first, and only on success
 * asks Scrolls for a stack.
 */
package dev.zendera.quintessence.magic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/** Loot modifier rolling for a scroll of the given tier at the given
 *  chance. */
public class AddScrollModifier extends LootModifier {

    /**
     * Decoding fails unless tier is 1 to 5 and chance is 0 to 1; an omitted chance becomes 0.2.
     */
    public static final MapCodec<AddScrollModifier> CODEC =
            RecordCodecBuilder.mapCodec(i -> codecStart(i).and(i.group(
                    Codec.intRange(1, 5).fieldOf("tier").forGetter(m -> m.tier),
                    Codec.floatRange(0, 1).optionalFieldOf("chance", 0.2f).forGetter(m -> m.chance)
            )).apply(i, AddScrollModifier::new));

    private final int tier;
    private final float chance;

    public AddScrollModifier(LootItemCondition[] conditions, int tier, float chance) {
        super(conditions);
        this.tier = tier;
        this.chance = chance;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // nextFloat returns a value in [0, 1). Chance 0 therefore never adds a scroll, and chance
        // 1 always proceeds. With 0.2, a roll of 0.15 continues and a roll of 0.35 returns the
        // loot unchanged.
        if (context.getRandom().nextFloat() >= chance) return loot;
        ItemStack scroll = Scrolls.random(context.getLevel().registryAccess(), tier, context.getRandom());
        // A null result leaves the loot as it was.
        if (scroll != null) loot.add(scroll);
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
