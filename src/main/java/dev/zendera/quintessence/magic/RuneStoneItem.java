/*
 * Reads a rune id from the stack's RUNE data component and, when the item is used on the server,
 * unlocks that rune in the player's Knowledge attachment. On a new unlock it syncs the attachment,
 * takes one stone unless the player is in creative mode, shows a toast and an action-bar message
 * and plays a sound. getName and appendHoverText build the rune's display text from the same id,
 * with the key rune.<namespace>.<path> and the bare path as fallback text.
 */
package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** A stone that teaches its rune on use; consumed unless the player is in creative. */
public class RuneStoneItem extends Item {
    public RuneStoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ResourceLocation id = stack.get(QDataComponents.RUNE.get());
        // The client side and stacks without a rune id return pass, so unlocking and stack changes
        // happen only on the server copy.
        if (level.isClientSide || id == null || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.pass(stack);
        }
        // A stone made for a rune the datapack no longer holds does nothing instead of unlocking an unusable name.
        if (!level.registryAccess().registryOrThrow(QDatapackRegistries.RUNE).containsKey(id)){
            return InteractionResultHolder.pass(stack);
        }

        Knowledge k = sp.getData(QAttachments.KNOWLEDGE);
        // When unlockRune returns false, the method returns here before the shrink, so a rune the
        // player already knows does not use up the stone.
        if (!k.unlockRune(id)) return InteractionResultHolder.pass(stack); // already yours
        // This is reached only when the unlock changed the knowledge, so the client copy is synced
        // only for a real change.
        sp.syncData(QAttachments.KNOWLEDGE);
        if (!sp.getAbilities().instabuild) stack.shrink(1);
        DiscoveryToasts.rune(sp, id);
        sp.displayClientMessage(net.minecraft.network.chat.Component.translatable("quintessence.scroll.learned",
                net.minecraft.network.chat.Component.translatableWithFallback(
                        "rune." + id.getNamespace() + "." + id.getPath(), id.getPath())), true);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1f, 1.2f);
        // consume is returned on every path that taught a rune, including creative mode, where the
        // stack was not shrunk.
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public net.minecraft.network.chat.Component getName(ItemStack stack) {
        ResourceLocation id = stack.get(QDataComponents.RUNE.get());
        // A stone without a rune component keeps the base item name.
        if (id == null) return super.getName(stack);
        var rune = net.minecraft.network.chat.Component.translatableWithFallback(
                "rune." + id.getNamespace() + "." + id.getPath(), id.getPath());
        return net.minecraft.network.chat.Component.translatable("item.quintessence.rune_stone.named", rune);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation id = stack.get(QDataComponents.RUNE.get());
        if (id == null) return;
        HolderLookup.Provider reg = context.registries();
        // The tooltip context may have no registry provider. In that case, and when the rune is
        // missing from the datapack registry, the colored category line is skipped but the
        // description and use lines are still added.
        if (reg != null) {
            reg.lookup(QDatapackRegistries.RUNE).flatMap(l -> l.get(ResourceKey.create(QDatapackRegistries.RUNE, id)))
                    .ifPresent(h -> tooltip.add(Component.translatable(
                            "quintessence.rune.category." + h.value().category().getSerializedName())
                            .withColor(h.value().color())));
        }
        // The description falls back to empty text when no .desc translation exists.
        tooltip.add(Component.translatableWithFallback(
                "rune." + id.getNamespace() + "." + id.getPath() + ".desc", "").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("quintessence.rune_stone.use").withStyle(ChatFormatting.DARK_GRAY));
    }
}
