/*
 * Defines a single-input crushing recipe that loads from datapack JSON through CODEC and travels
 * to clients through STREAM_CODEC, both exposed by SERIALIZER. find asks the recipe manager for
 * the crushing recipe matching one stack, and all lists every loaded one. Matching tests only the
 * ingredient; crafting returns a copy of the result, and the recipe is marked special so it stays
 * out of the recipe book.
 */
package dev.zendera.quintessence.magic.forge;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.registry.QRecipes;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Single-input crushing recipe: an ingredient crushes into a result stack, with
 * an extra {@code bonus} value (0-64, default 0).
 */
public record Crushing(Ingredient input, ItemStack result, int bonus)
        implements Recipe<SingleRecipeInput> {

    /**
     * JSON rules: input must be a non-empty ingredient, and result uses the strict item stack
     * codec. bonus may be left out (giving 0), and a value outside 0 to 64 fails to load.
     */
    public static final MapCodec<Crushing> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("input").forGetter(Crushing::input),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(Crushing::result),
            Codec.intRange(0, 64).optionalFieldOf("bonus", 0).forGetter(Crushing::bonus))
            .apply(i, Crushing::new));

    /**
     * Field order must match the record constructor. bonus is sent as a plain VAR_INT, so the 0 to
     * 64 range is enforced only when loading JSON.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Crushing> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, Crushing::input,
            ItemStack.STREAM_CODEC, Crushing::result,
            ByteBufCodecs.VAR_INT, Crushing::bonus,
            Crushing::new);

    public static final RecipeSerializer<Crushing> SERIALIZER = new RecipeSerializer<>() {
        @Override public MapCodec<Crushing> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, Crushing> streamCodec() { return STREAM_CODEC; }
    };

    /** The crushing recipe for {@code stack}, if it crushes. */
    public static Optional<Crushing> find(Level level, ItemStack stack) {
        // An empty stack returns empty at once, without querying the recipe manager.
        if (stack.isEmpty()) return Optional.empty();
        // When several recipes accept the stack, getRecipeFor returns only one of them.
        return level.getRecipeManager()
                .getRecipeFor(QRecipes.CRUSHING.get(), new SingleRecipeInput(stack), level)
                .map(RecipeHolder::value);
    }

    /** Every crushing recipe. */
    public static List<Crushing> all(Level level) {
        // Only the recipe values are kept; their ids are dropped.
        return level.getRecipeManager().getAllRecipesFor(QRecipes.CRUSHING.get())
                .stream().map(RecipeHolder::value).toList();
    }

    /**
     * Only the ingredient test decides. Stack count and bonus play no part.
     */
    @Override public boolean matches(SingleRecipeInput in, Level level) { return input.test(in.item()); }
    /**
     * Returns a copy, so callers may change or hand out the result without altering the recipe.
     * getResultItem below returns the shared instance instead.
     */
    @Override public ItemStack assemble(SingleRecipeInput in, HolderLookup.Provider access) { return result.copy(); }
    /**
     * There is no grid, so every size is accepted.
     */
    @Override public boolean canCraftInDimensions(int w, int h) { return true; }
    @Override public ItemStack getResultItem(HolderLookup.Provider access) { return result; }
    /**
     * A fresh one-element list holding the input ingredient, for recipe displays.
     */
    @Override public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(input);
        return list;
    }
    @Override public boolean isSpecial() { return true; }   // never fills the vanilla recipe book
    @Override public RecipeSerializer<?> getSerializer() { return SERIALIZER; }
    @Override public RecipeType<?> getType() { return QRecipes.CRUSHING.get(); }
}
