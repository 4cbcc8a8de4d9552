/*
 * Adds formula fragments to rolled loot, at a chance read from config on every roll. The codec
 * carries only the inherited conditions, and codec() returns it for serialization.
 */
package dev.zendera.quintessence.magic.fragment;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QConfig;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/** Vanilla loot drops a formula fragment now and then. */
public class AddFragmentModifier extends LootModifier {
    public static final MapCodec<AddFragmentModifier> CODEC = RecordCodecBuilder.mapCodec(i -> codecStart(i).apply(i, AddFragmentModifier::new));

    public AddFragmentModifier(LootItemCondition[] conditions) {
        super(conditions);
    }


    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // nextDouble is in [0, 1), so a chance of 0.1 passes only on rolls below 0.1; a chance of
        // 0 never adds, and 1 or more always adds.
        if (context.getRandom().nextDouble() >= QConfig.get(QConfig.FRAGMENTS_LOOT_CHANCE)) return loot;
        // nextInt(2) gives 0 or 1, so the stack holds one or two fragments of a uniformly chosen
        // school.
        loot.add(Fragments.fragment(Fragments.randomSchool(context.getRandom()), 1 + context.getRandom().nextInt(2)));
        return loot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
