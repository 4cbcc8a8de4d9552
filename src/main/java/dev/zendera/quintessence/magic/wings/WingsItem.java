package dev.zendera.quintessence.magic.wings;

import dev.zendera.quintessence.core.QConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Wings of several tiers, worn in the breast slot or a {@code wings} curio.
 *
 * <p>{@link Tier#AETHER} may use elytra flight; {@link Tier#STARSTEEL} flies through our
 * own rule; {@link Tier#FEATHER} glides and catches falls.
 */
public class WingsItem extends Item implements Equipable {
    /**
     * Wing tiers.
     */
    public enum Tier {
        FEATHER,
        AETHER,
        STARSTEEL;

        public String id() {
            // Locale.ROOT keeps the id independent of the system locale; ids form translation
            // keys, so renaming a constant changes them.
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Tier tier;

    public WingsItem(Tier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public Tier tier() {
        return tier;
    }

    // A real Equipable chest piece: breast slot, equip-on-use.

    @Override
    public EquipmentSlot getEquipmentSlot() {
        // Puts the wings in the chest armor slot, as a chestplate or elytra would be.
        return EquipmentSlot.CHEST;
    }

    // ------------------------------------------------------------------ flight

    /**
     * The {@link net.neoforged.neoforge.common.extensions.IItemExtension#canElytraFly}
     * override — gated on the config, so disabling the module really removes the powers.
     * See {@link Wings#glideStack} for the curio counterpart.
     */
    @Override
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        // Only Aether wings may elytra-fly, and only while the module is enabled.
        return tier == Tier.AETHER && QConfig.get(QConfig.WINGS_ENABLED);
    }

    /**
     * Returning false ends the glide, so disabling the module mid-flight stops it on the next
     * tick.
     */
    @Override
    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        // Keep gliding only while the item may still fly.
        return canElytraFly(stack, entity);
    }

    // Use: swap into the breast slot.
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    @Override
    public void appendHoverText(
        ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag
    ) {
        String k = "quintessence.wings." + tier.id();
        // The tooltip argument is the boost count for gliding tiers and the Starsteel cost rounded
        // to a whole number, so 7.6 shows as 8.
        tooltip.add(Component.translatable(k + ".what", switch (tier) {
            case FEATHER -> QConfig.get(QConfig.WINGS_BOOSTS);
            case AETHER -> QConfig.get(QConfig.WINGS_BOOSTS);
            case STARSTEEL -> Math.round(QConfig.get(QConfig.WINGS_STARSTEEL_COST));
        }).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("quintessence.wings.where")
            .withStyle(ChatFormatting.GRAY));
    }
}
