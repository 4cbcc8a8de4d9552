// Stand-in for Minecraft's Ingredient: plain, written from this mod's calls.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private static final Codec<Value> ITEM_VALUE = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(Value::item)
    ).apply(i, item -> new Value(item, null)));
    private static final Codec<Value> TAG_VALUE = RecordCodecBuilder.create(i -> i.group(
            TagKey.codec(Registries.ITEM).fieldOf("tag").forGetter(Value::tag)
    ).apply(i, tag -> new Value(null, tag)));
    private static final Codec<Value> VALUE_CODEC = Codec.either(ITEM_VALUE, TAG_VALUE).xmap(
            e -> e.map(v -> v, v -> v),
            v -> v.tag() == null ? Either.left(v) : Either.right(v));

    public static final Codec<Ingredient> CODEC = Codec.either(VALUE_CODEC.listOf(), VALUE_CODEC).xmap(
            e -> e.map(Ingredient::new, v -> new Ingredient(List.of(v))),
            ing -> ing.values.size() == 1 ? Either.right(ing.values.get(0)) : Either.left(ing.values));
    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.flatXmap(
            ing -> ing.values.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(ing),
            ing -> ing.values.isEmpty() ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(ing));

    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of((buf, ing) -> {
        ItemStack[] items = ing.getItems();
        buf.writeVarInt(items.length);
        for (ItemStack s : items) ItemStack.STREAM_CODEC.encode(buf, s);
    }, buf -> {
        int n = buf.readVarInt();
        List<ItemStack> items = new ArrayList<>(n);
        for (int k = 0; k < n; k++) items.add(ItemStack.STREAM_CODEC.decode(buf));
        return of(items.stream());
    });

    private final List<Value> values;
    private ItemStack[] items;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(i -> new Value(i.asItem(), null)).toList());
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks));
    }

    /**
     * Only the item of each non-empty stack is kept, so counts and components are lost and
     * getItems later gives one-count stacks; Minecraft keeps each stack whole.
     */
    public static Ingredient of(Stream<ItemStack> stacks) {
        return new Ingredient(stacks.filter(s -> !s.isEmpty()).map(s -> new Value(s.getItem(), null)).toList());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new Value(null, tag)));
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (values.isEmpty()) return stack.isEmpty();
        for (Value v : values) {
            if (v.tag() != null ? stack.is(v.tag()) : stack.is(v.item())) return true;
        }
        return false;
    }

    public ItemStack[] getItems() {
        if (items == null) {
            List<ItemStack> out = new ArrayList<>();
            for (Value v : values) {
                if (v.tag() == null) out.add(new ItemStack(v.item()));
                else for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(v.tag())) out.add(new ItemStack(h));
            }
            items = out.toArray(ItemStack[]::new);
        }
        return items;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    private record Value(Item item, TagKey<Item> tag) {
    }
}
