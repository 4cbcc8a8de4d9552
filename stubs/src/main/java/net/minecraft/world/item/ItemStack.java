// Stand-in for Minecraft's ItemStack: plain, written from this mod's calls.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC = Codec.lazyInitialized(() ->
            Codec.dispatchedMap(BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec(), ItemStack::valueCodec));

    /**
     * Minecraft keeps damage inside the components field and limits count to 1 to 99; this stub
     * writes a separate damage field, accepts any count and leaves out enchantments, so saved data
     * does not match Minecraft's format.
     */
    public static final Codec<ItemStack> CODEC = Codec.lazyInitialized(() -> RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(ItemStack::componentPatch),
            Codec.INT.optionalFieldOf("damage", 0).forGetter(ItemStack::getDamageValue)
    ).apply(i, ItemStack::fromParts)));
    public static final Codec<ItemStack> STRICT_CODEC = CODEC;
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.either(CODEC, Codec.unit(EMPTY)).xmap(
            e -> e.map(s -> s, s -> EMPTY),
            s -> s.isEmpty() ? Either.<ItemStack, ItemStack>right(EMPTY) : Either.<ItemStack, ItemStack>left(s));

    /**
     * Minecraft sends the item as a numeric registry id and components as an added/removed patch;
     * here item and component types go as resource locations with a separate damage varint, so the
     * bytes differ from Minecraft's.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) return EMPTY;
            Item item = BuiltInRegistries.ITEM.get(buf.readResourceLocation());
            ItemStack stack = new ItemStack(item, count);
            stack.damage = buf.readVarInt();
            int n = buf.readVarInt();
            for (int k = 0; k < n; k++) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(buf.readResourceLocation());
                stack.components.put(type, type.streamCodec().decode(buf));
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.getCount());
            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            buf.writeVarInt(stack.damage);
            Map<DataComponentType<?>, Object> sent = new LinkedHashMap<>();
            stack.components.forEach((t, v) -> {
                if (t.streamCodec() != null) sent.put(t, v);
            });
            buf.writeVarInt(sent.size());
            sent.forEach((t, v) -> {
                buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t));
                encodeValue(buf, t, v);
            });
        }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack s = OPTIONAL_STREAM_CODEC.decode(buf);
            if (s.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            return s;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };

    private final Item item;
    private int count;
    /**
     * Damage lives in this field, not in the components map, so get or has with
     * DataComponents.DAMAGE do not reflect it; in Minecraft damage is that component.
     */
    private int damage;
    private final Map<DataComponentType<?>, Object> components;
    /**
     * Enchantments sit outside the components map, so neither codec saves or sends them; Minecraft
     * stores them in the enchantments component, which is saved and synced.
     */
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = new LinkedHashMap<>(this.item == null ? Map.of() : this.item.components());
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    private static ItemStack fromParts(Item item, int count, Map<DataComponentType<?>, Object> patch, int damage) {
        ItemStack s = new ItemStack(item, count);
        s.components.putAll(patch);
        s.damage = damage;
        return s;
    }

    private static Codec<?> valueCodec(DataComponentType<?> type) {
        Codec<?> c = type.codec();
        if (c == null) throw new IllegalStateException("component without codec: " + type);
        return c;
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeValue(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    private Map<DataComponentType<?>, Object> componentPatch() {
        Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
        Map<DataComponentType<?>, Object> base = getItem().components();
        components.forEach((t, v) -> {
            if (t.codec() != null && !Objects.equals(base.get(t), v)) out.put(t, v);
        });
        return out;
    }

    public static ItemStack of(ItemLike item) {
        return new ItemStack(item);
    }

    // Item and count.

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem());
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && BuiltInRegistries.ITEM.getResourceKey(item).flatMap(BuiltInRegistries.ITEM::getHolder)
                .map(h -> h.is(tag)).orElse(false);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public boolean is(Predicate<Holder<Item>> test) {
        return test.test(getItemHolder());
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) count = max;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player p && p.hasInfiniteMaterials())) shrink(amount);
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack out = copyWithCount(n);
        shrink(n);
        return out;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.components.clear();
        s.components.putAll(components);
        s.damage = damage;
        s.enchantments.putAll(enchantments);
        return s;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack s = copy();
        s.setCount(count);
        return s;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack s = copy();
        setCount(0);
        return s;
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // Data components.

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (isEmpty()) return null;
        return value == null ? (T) components.remove(type) : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> op) {
        return set(type, op.apply(getOrDefault(type, fallback)));
    }

    public <T, U> T update(DataComponentType<T> type, T fallback, U arg, BiFunction<T, U, T> op) {
        return set(type, op.apply(getOrDefault(type, fallback), arg));
    }

    // Damage.

    public boolean isDamageableItem() {
        return !isEmpty() && getItem().getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem() || entity instanceof Player p && p.hasInfiniteMaterials()) return;
        // Minecraft first lowers the amount for Unbreaking, acts only on the server and calls a
        // broken-item callback for sound and particles; none of that happens here.
        int applied = getItem().damageItem(this, amount, entity, i -> {
        });
        if (applied <= 0) return;
        damage += applied;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    // Enchantments.

    public boolean isEnchanted() {
        return !enchantments.isEmpty();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        if (level <= 0) enchantments.remove(enchantment);
        else enchantments.merge(enchantment, level, Math::max);
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        for (Map.Entry<Holder<Enchantment>, Integer> e : enchantments.entrySet())
            if (e.getKey().is(enchantment)) return e.getValue();
        return 0;
    }

    // Names and tooltip.

    public Rarity getRarity() {
        return getItem().getRarity();
    }

    public Component getHoverName() {
        // Minecraft returns a custom name component first when one is set; here renamed stacks
        // still show the item's own name.
        return getItem().getName(this);
    }

    public Component getDisplayName() {
        MutableComponent c = Component.literal("[").append(getHoverName()).append("]");
        return isEmpty() ? c : c.withStyle(getRarity().color());
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Minecraft's tooltip also lists component lines such as enchantments and attribute
        // modifiers and translates the durability line; here only the name, item text, durability
        // and id appear.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName().copy().withStyle(getRarity().color()));
        getItem().appendHoverText(this, context, lines, flag);
        if (flag.isAdvanced()) {
            if (isDamaged()) lines.add(Component.literal("Durability: " + (getMaxDamage() - damage) + " / " + getMaxDamage()));
            lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))).withStyle(ChatFormatting.DARK_GRAY));
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    // Use hooks, forwarded to the item.

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // Minecraft's useOn also blocks placement in adventure mode without can_place_on, fires
        // NeoForge's place hooks and awards the item-used statistic; here the call goes straight
        // to the item.
        return getItem().useOn(context);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void onUseTick(Level level, LivingEntity entity, int remaining) {
        getItem().onUseTick(level, entity, this, remaining);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    // NeoForge item stack extension.

    public boolean canPerformAction(ItemAbility action) {
        return getItem().canPerformAction(this, action);
    }

    public boolean canElytraFly(LivingEntity entity) {
        return getItem().canElytraFly(this, entity);
    }

    public boolean elytraFlightTick(LivingEntity entity, int flightTicks) {
        return getItem().elytraFlightTick(this, entity, flightTicks);
    }

    public EquipmentSlot getEquipmentSlot() {
        return getItem().getEquipmentSlot(this);
    }

    public ItemStack getCraftingRemainingItem() {
        return getItem().getCraftingRemainingItem(this);
    }

    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers mods = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (mods.modifiers().isEmpty()) mods = getItem().getDefaultAttributeModifiers(this);
        ItemAttributeModifierEvent event = new ItemAttributeModifierEvent(this, mods);
        NeoForge.EVENT_BUS.post(event);
        return event.build();
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getAttributeModifiers().forEach(slot, action);
    }

    // Saving.

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        Tag saved = save(registries);
        if (prefix instanceof CompoundTag into && saved instanceof CompoundTag c) return into.merge(c);
        return saved;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result();
    }

    // Comparison.

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.components.equals(b.components) && a.damage == b.damage && a.enchantments.equals(b.enchantments);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.components.hashCode();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
