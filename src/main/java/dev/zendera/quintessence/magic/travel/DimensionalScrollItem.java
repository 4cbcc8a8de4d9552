/*
 * An item bound to a datapack destination through its destination data component, which carries
 * the player to that dimension once a bow-style hold runs to the end. use() resolves the
 * destination, asks Travel whether anything holds the player back, rejects travel into the current
 * dimension, and only checks mana before it starts the hold. onUseTick plays rising rings, a
 * vortex and portal sounds as the hold progresses. finishUsingItem resolves the destination again,
 * actually takes the mana, calls Travel.jump, and starts the cooldown only when the jump reports
 * success. The stack is always handed back unchanged, so the scroll can be read again.
 */
package dev.zendera.quintessence.magic.travel;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaCost;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A scroll bound to a destination. Reading it to the end, for mana, carries the player to that dimension.
 */
public class DimensionalScrollItem extends Item {

    public DimensionalScrollItem(Properties properties) {
        super(properties);
    }

    /** What this scroll points at, resolved against the datapack. Absent if blank or pointed at something that does not exist. */
    public static Optional<Destination> destination(HolderLookup.Provider lookup, ItemStack stack) {
        // The id is null on an unbound scroll; a null lookup is treated the same way, and an id
        // with no registry entry yields empty through the flatMap.
        ResourceLocation id = stack.get(QDataComponents.DESTINATION.get());
        if (id == null || lookup == null) return Optional.empty();
        return lookup.lookup(QDatapackRegistries.DESTINATION)
                .flatMap(l -> l.get(ResourceKey.create(QDatapackRegistries.DESTINATION, id)))
                .map(Holder::value);
    }

    /** Mana to travel: a configured share of the player's reference pool. */
    public static float cost(Player p) {
        // For example, a reference pool of 200 with a configured share of 0.25 gives 50 mana.
        return (float) (ManaCost.referencePool(p) * QConfig.get(QConfig.TRAVEL_MANA));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Clamping to one tick keeps a zero or negative config from producing a hold that never
        // runs, and keeps the progress division in onUseTick away from zero.
        return Math.max(1, QConfig.get(QConfig.TRAVEL_CAST_TICKS));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Optional<Destination> dest = destination(level.registryAccess(), stack);
        if (dest.isEmpty()) {
            feedback(level, player, "blank");
            return InteractionResultHolder.fail(stack);
        }
        // A non-null result is used directly as the last part of the message key, so Travel
        // decides the wording.
        String held = Travel.held(player);
        if (held != null) {
            player.displayClientMessage(Component.translatable("quintessence.travel." + held), true);
            return InteractionResultHolder.fail(stack);
        }
        if (level.dimension().location().equals(dest.get().dimension())) {
            feedback(level, player, "here");
            return InteractionResultHolder.fail(stack);
        }
        // Only checked here; nothing is taken until finishUsingItem, so the cost is worked out
        // again there.
        if (!ManaCost.canPay(player, cost(player))) {
            feedback(level, player, "mana", (int) cost(player));
            return InteractionResultHolder.fail(stack);
        }
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        if (!(entity instanceof ServerPlayer p)) return;
        int color = destination(level.registryAccess(), stack).map(Destination::color).orElse(0x9A7CFF);
        // The rise effect covers only the last 40 ticks of the hold, however long the configured
        // cast is.
        if (remaining <= 40) TeleportFx.rise(p, color, remaining);
        if (remaining % 5 != 0) return;
        // With a 100-tick hold and 60 ticks left, progress is 0.4: the ring plays at scale 1.84
        // and the vortex does not. With 30 ticks left, progress is 0.7 and both play.
        float progress = 1 - remaining / (float) getUseDuration(stack, entity);
        if (progress > 0.3f) {
            Fx.play(p.serverLevel(), FxKind.RING, p.position().add(0, 0.1, 0), color, 1.2f + progress * 1.6f);
        }
        if (progress > 0.66f) {
            Fx.play(p.serverLevel(), FxKind.VORTEX, p.position().add(0, 1.0, 0), color, 1.2f + progress);
        }
        // Every second five-tick step plays the sound, and its pitch climbs from 0.8 toward 1.8 as
        // the cast completes.
        if (remaining % 10 == 0) {
            level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.PORTAL_AMBIENT, SoundSource.PLAYERS, 0.4f, 0.8f + progress);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer p) {
            Optional<Destination> dest = destination(level.registryAccess(), stack);
            // The player may have spent mana during the hold, so it is both checked and paid here.
            // Failing either returns before any jump or cooldown.
            if (dest.isEmpty() || !ManaCost.pay(p, cost(p))) {
                // Vanished or not paid: nothing is spent and the scroll stays.
                feedback(level, p, dest.isEmpty() ? "blank" : "mana", (int) cost(p));
                return stack;
            }
            // A refused jump leaves the mana already paid but adds no cooldown.
            if (Travel.jump(p, dest.get().dimension(), dest.get().color())) {
                p.getCooldowns().addCooldown(this, QConfig.get(QConfig.TRAVEL_COOLDOWN_TICKS));
            }
        }
        return stack; // the scroll survives its own reading
    }

    /** Shows a travel message in the action bar, server side only. */
    private static void feedback(Level level, Player player, String key, Object... args) {
        // use() also runs on the client, and this guard keeps the message from being shown there
        // as well.
        if (!level.isClientSide) player.displayClientMessage(Component.translatable("quintessence.travel." + key, args), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation id = stack.get(QDataComponents.DESTINATION.get());
        if (id == null) {
            tooltip.add(Component.translatable("quintessence.travel.blank_hint").withStyle(ChatFormatting.GRAY));
            return;
        }
        // Falls back to the bare path for destinations without a translation.
        String key = "destination." + id.getNamespace() + "." + id.getPath();
        // An id of example:void looks up the key destination.example.void and falls back to the
        // text "void".
        tooltip.add(Component.translatable("quintessence.travel.to",
                Component.translatableWithFallback(key, id.getPath())).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("quintessence.travel.use").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint follows the bare component, so a scroll bound to a destination that no longer
        // resolves still shimmers.
        return stack.has(QDataComponents.DESTINATION.get());
    }
}
