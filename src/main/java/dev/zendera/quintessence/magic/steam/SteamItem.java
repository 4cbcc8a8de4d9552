/*
 * Armor item for the Steam theme's Copper and Brass tiers, picking material and durability from
 * the tier chosen at construction. For Copper, the worn texture follows the stack's damage
 * fraction through three patina stages. The tooltip adds a line keyed by the item's registry path
 * and a set line keyed by tier.
 */
package dev.zendera.quintessence.magic.steam;

import dev.zendera.quintessence.registry.QMaterials;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Steam theme armor in two tiers. Copper pieces show patina as they wear,
 * which only changes their texture. Defense numbers come from the
 * Quintessence armor materials.
 */
public class SteamItem extends ArmorItem {

    public enum Tier { COPPER, BRASS }

    private final Tier tier;

    public SteamItem(Tier tier, ArmorItem.Type type, Item.Properties props) {
        super(tier == Tier.COPPER ? QMaterials.COPPER : QMaterials.CLOCKBRASS,
                type, props.durability(type.getDurability(tier == Tier.COPPER ? 14 : 26)));
        this.tier = tier;
    }

    public Tier tier() {
        return tier;
    }

    /** 0 = clean, 1 = one tier of oxidation, 2 = verdigris. Pure view. */
    public static int patina(ItemStack stack) {
        if (!stack.isDamaged()) return 0;
        // Example: 40 damage out of 100 gives 0.4, stage 1; 75 or more gives stage 2. Undamaged
        // stacks return 0 before dividing.
        float used = (float) stack.getDamageValue() / stack.getMaxDamage();
        return used >= 0.75f ? 2 : used >= 0.4f ? 1 : 0;
    }

    @Override
    public net.minecraft.resources.ResourceLocation getArmorTexture(ItemStack stack, net.minecraft.world.entity.Entity entity,
                                                                    EquipmentSlot slot, ArmorMaterial.Layer layer, boolean innerModel) {
        // Brass uses the material's default texture; only Copper swaps in a stage-specific one.
        if (tier != Tier.COPPER) return super.getArmorTexture(stack, entity, slot, layer, innerModel);
        String stage = switch (patina(stack)) {
            case 1 -> "_ox";
            case 2 -> "_verdigris";
            default -> "";
        };
        // Example: a stage-2 stack on the inner model resolves to
        // steam_copper_verdigris_layer_2.png.
        return dev.zendera.quintessence.core.Quintessence.id(
                "textures/models/armor/steam_copper" + stage + "_layer_" + (innerModel ? 2 : 1) + ".png");
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        // The first line is per item, keyed by its registry path; the second is shared by every
        // piece of the same tier.
        tooltip.add(net.minecraft.network.chat.Component
                .translatable("quintessence.steam.tip." + BuiltInName.of(this))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        tooltip.add(net.minecraft.network.chat.Component
                .translatable("quintessence.steam.tip.set." + (tier == Tier.COPPER ? "copper" : "brass"))
                .withStyle(net.minecraft.ChatFormatting.DARK_AQUA));
    }

    /** The registered path of this item, for the tooltip key. */
    private static final class BuiltInName {
        static String of(SteamItem item) {
            // Returns only the path, without the namespace, so tooltip keys read like
            // quintessence.steam.tip.clockbrass_boots.
            return net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).getPath();
        }
    }
}
