package dev.zendera.quintessence.magic.world;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;

// The Bone Sword tier, attack value and item factory.
public final class BoneSword {
    // Bone tier, modeled after stone tools and repaired with bone.
    public static final Tier TIER = new SimpleTier(BlockTags.INCORRECT_FOR_STONE_TOOL, 180, 4.0F, 1.0F, 12, () ->
            Ingredient.of(Items.BONE));

    // Attack damage: base 4.0 plus the tier's attack damage bonus.
    public static final float ATTACK = 4.0F + TIER.getAttackDamageBonus();

    private BoneSword() {
    }

    public static Item item(Item.Properties properties) {
        // Modifier is 3 plus the tier's 1.0 bonus; with the player's base 1.0 this gives 5.0,
        // matching ATTACK. The -2.4 speed leaves 1.6 attacks per second.
        return new SwordItem(TIER, properties.attributes(SwordItem.createAttributes(TIER, 3, -2.4F)));
    }
}
