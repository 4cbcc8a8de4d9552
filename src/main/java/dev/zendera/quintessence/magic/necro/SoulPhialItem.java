/*
 * Lets a phial item carry up to CAPACITY souls of one kind as a data component, moving souls
 * between the stack and the player's Souls attachment. Sneak-use on the server takes souls of the
 * phial's kind, or of the player's chosen kind when the phial is empty, until the phial is full.
 * Plain use adds the phial's souls back to the pool, limited by Thralls.capacity, and keeps in the
 * phial any that do not fit. The tooltip and glint read the same component.
 */
package dev.zendera.quintessence.magic.necro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A phial holding up to {@link #CAPACITY} souls of a single kind. Sneak-use fills it
 * from the player's soul pool; plain use pours it back.
 */
public class SoulPhialItem extends Item {
    public static final int CAPACITY = 16;

    public record Data(ResourceLocation kind, int count) {
        /**
         * Stored counts outside 0 to CAPACITY fail to decode.
         */
        public static final Codec<Data> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("kind").forGetter(Data::kind),
                Codec.intRange(0, CAPACITY).fieldOf("count").forGetter(Data::count)
        ).apply(i, Data::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, Data> STREAM_CODEC =
                StreamCodec.composite(ResourceLocation.STREAM_CODEC, Data::kind,
                        ByteBufCodecs.VAR_INT, Data::count, Data::new);
    }

    public SoulPhialItem(Properties properties) {
        super(properties);
    }

    public static Data data(ItemStack stack) {
        return stack.get(QDataComponents.SOUL_PHIAL.get());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success; all soul movement happens on the server.
        if (level.isClientSide || !(player instanceof ServerPlayer p))
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        Data held = data(stack);
        Souls souls = p.getData(QAttachments.SOULS);
        if (player.isShiftKeyDown()) {
            // A non-empty phial is only ever topped up with its own kind.
            ResourceLocation kind = held != null && held.count() > 0 ? held.kind()
                    : souls.chosen().orElse(null);
            if (kind == null || held != null && held.count() > 0 && !held.kind().equals(kind))
                return InteractionResultHolder.fail(stack);
            int have = held == null ? 0 : held.count();
            // A phial holding 10 with 20 souls of that kind in the pool moves min(16 - 10, 20) =
            // 6.
            int move = Math.min(CAPACITY - have, souls.count(kind));
            if (move <= 0) return InteractionResultHolder.fail(stack);
            // take succeeds here because move never exceeds the pool's count of that kind.
            p.setData(QAttachments.SOULS, souls.take(kind, move));
            stack.set(QDataComponents.SOUL_PHIAL.get(), new Data(kind, have + move));
            p.displayClientMessage(Component.translatable("quintessence.phial.filled", move, name(kind)), true);
            return InteractionResultHolder.success(stack);
        }
        if (held == null || held.count() <= 0) return InteractionResultHolder.fail(stack);
        // The amount actually poured is read back from the pool, since add clips to free capacity:
        // capacity 50 with 45 held and a phial of 16 moves 5 and leaves 11.
        Souls after = souls.add(held.kind(), held.count(), Thralls.capacity(p));
        int moved = after.count(held.kind()) - souls.count(held.kind());
        if (moved <= 0) {
            p.displayClientMessage(Component.translatable("quintessence.phial.full"), true);
            return InteractionResultHolder.fail(stack);
        }
        p.setData(QAttachments.SOULS, after);
        int left = held.count() - moved;
        // An emptied phial loses its component, so data returns null, which use, the tooltip and
        // isFoil all treat as empty.
        if (left <= 0) stack.remove(QDataComponents.SOUL_PHIAL.get());
        else stack.set(QDataComponents.SOUL_PHIAL.get(), new Data(held.kind(), left));
        p.displayClientMessage(Component.translatable("quintessence.phial.poured", moved, name(held.kind())), true);
        return InteractionResultHolder.success(stack);
    }

    private static Component name(ResourceLocation kind) {
        return BuiltInRegistries.ENTITY_TYPE.getOptional(kind)
                .<Component>map(EntityType::getDescription)
                .orElse(Component.literal(kind.getPath()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Data d = data(stack);
        // A missing component and a zero count both show as empty.
        if (d == null || d.count() <= 0)
            tooltip.add(Component.translatable("quintessence.phial.empty").withStyle(ChatFormatting.GRAY));
        else tooltip.add(Component.translatable("quintessence.phial.holds",
                d.count(), CAPACITY, name(d.kind())).withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.translatable("quintessence.phial.help").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        Data d = data(stack);
        // The glint marks phials holding at least one soul.
        return d != null && d.count() > 0;
    }
}
