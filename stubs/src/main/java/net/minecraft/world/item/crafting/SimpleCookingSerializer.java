// Stand-in for Minecraft's SimpleCookingSerializer: plain, written from this mod's calls.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public class SimpleCookingSerializer<T extends AbstractCookingRecipe> implements RecipeSerializer<T> {
    /**
     * A category name other than FOOD, BLOCKS or MISC, in any letter case, makes valueOf throw
     * IllegalArgumentException out of parsing; Minecraft's enum codec reports a parse error
     * instead.
     */
    private static final Codec<CookingBookCategory> CATEGORY =
            Codec.STRING.xmap(s -> CookingBookCategory.valueOf(s.toUpperCase(java.util.Locale.ROOT)), c -> c.name().toLowerCase(java.util.Locale.ROOT));
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCookingSerializer(Factory<T> factory, int defaultCookingTime) {
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.optionalFieldOf("group", "").forGetter(r -> r.group),
                CATEGORY.optionalFieldOf("category", CookingBookCategory.MISC).forGetter(r -> r.category),
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(r -> r.ingredient),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(r -> r.result),
                Codec.FLOAT.optionalFieldOf("experience", 0.0f).forGetter(r -> r.experience),
                Codec.INT.optionalFieldOf("cookingtime", defaultCookingTime).forGetter(r -> r.cookingTime)
        ).apply(i, factory::create));
        this.streamCodec = StreamCodec.of((buf, r) -> {
            buf.writeUtf(r.group);
            buf.writeVarInt(r.category.ordinal());
            Ingredient.CONTENTS_STREAM_CODEC.encode(buf, r.ingredient);
            ItemStack.STREAM_CODEC.encode(buf, r.result);
            buf.writeFloat(r.experience);
            buf.writeVarInt(r.cookingTime);
        }, buf -> factory.create(buf.readUtf(), CookingBookCategory.values()[buf.readVarInt()],
                Ingredient.CONTENTS_STREAM_CODEC.decode(buf), ItemStack.STREAM_CODEC.decode(buf), buf.readFloat(), buf.readVarInt()));
    }

    @Override
    public MapCodec<T> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    @FunctionalInterface
    public interface Factory<T extends AbstractCookingRecipe> {
        T create(String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience, int cookingTime);
    }
}
