/*
 * Builds Manasteel swords, pickaxes, axes, shovels and armour, plus Starsteel armour, as anonymous
 * subclasses of the vanilla item types. The tools use TIER. Every damageItem override hands the
 * durability loss to ManaDurability.damage, which returns 0 when mana paid for it and the original
 * amount otherwise. Every tooltip override calls hint, which adds a shared mana-durability line
 * and optionally a gray line chosen by a key suffix. ASTRALITE is a second tier with netherite
 * mining level, 1900 uses and enchantability 16, repaired with astralite ingots.
 */
package dev.zendera.quintessence.magic.forge;

import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QMaterials;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;

/**
 * Manasteel tools and armour, plus the Starsteel armour and the Astralite tier.
 * Their durability damage is paid with mana where possible (see
 * {@link ManaDurability}).
 */
public final class ManaGear {

    /** Manasteel tool tier: diamond mining level, 1200 uses, enchantability 18. */
    public static final Tier TIER = new SimpleTier(
            BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 1_200, 8.5F, 3.0F, 18,
            () -> Ingredient.of(QItems.MANASTEEL_INGOT.get()));

    /**
     * Holds only static factories and constants, so it is never instantiated.
     */
    private ManaGear() {}

    /**
     * Always adds the aqua mana-durability line. A non-null extra adds a gray line keyed
     * "quintessence.manasteel." + extra, for example "quintessence.manasteel.pickaxe". null adds
     * nothing more.
     */
    static void hint(java.util.List<net.minecraft.network.chat.Component> out, String extra) {
        out.add(net.minecraft.network.chat.Component.translatable("quintessence.manasteel.mana_durability")
                .withStyle(net.minecraft.ChatFormatting.AQUA));
        if (extra != null)
            out.add(net.minecraft.network.chat.Component.translatable("quintessence.manasteel." + extra)
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
    }

    public static Item sword(Item.Properties p) {
        // The attributes go onto the properties before the item is built. The sword gets +3 attack
        // damage and -2.4 attack speed on top of TIER.
        return new SwordItem(TIER, p.attributes(SwordItem.createAttributes(TIER, 3, -2.4f))) {
            @Override
            public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
                                                           java.util.function.Consumer<Item> onBroken) {
                // The return value is the damage actually applied: 0 when mana covered it, amount
                // when not. Non-player holders always take the full amount.
                return ManaDurability.damage(stack, amount, entity);
            }

            @Override
            public void appendHoverText(ItemStack s, Item.TooltipContext c,
                                        java.util.List<net.minecraft.network.chat.Component> out,
                                        net.minecraft.world.item.TooltipFlag f) {
                hint(out, null);
            }
        };
    }

    public static Item pickaxe(Item.Properties p) {
        // Pickaxe attributes: +1.0 attack damage, -2.8 attack speed.
        return new PickaxeItem(TIER, p.attributes(DiggerItem.createAttributes(TIER, 1.0f, -2.8f))) {
            @Override
            public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
                                                           java.util.function.Consumer<Item> onBroken) {
                return ManaDurability.damage(stack, amount, entity);
            }

            @Override
            public void appendHoverText(ItemStack s, Item.TooltipContext c,
                                        java.util.List<net.minecraft.network.chat.Component> out,
                                        net.minecraft.world.item.TooltipFlag f) {
                // Adds the pickaxe-specific gray line, keyed "quintessence.manasteel.pickaxe".
                hint(out, "pickaxe");
            }
        };
    }

    public static Item axe(Item.Properties p) {
        // Axe attributes: +5.0 attack damage, -3.0 attack speed.
        return new AxeItem(TIER, p.attributes(DiggerItem.createAttributes(TIER, 5.0f, -3.0f))) {
            @Override
            public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
                                                           java.util.function.Consumer<Item> onBroken) {
                return ManaDurability.damage(stack, amount, entity);
            }

            @Override
            public void appendHoverText(ItemStack s, Item.TooltipContext c,
                                        java.util.List<net.minecraft.network.chat.Component> out,
                                        net.minecraft.world.item.TooltipFlag f) {
                // Passes null, so the axe shows only the shared line.
                hint(out, null);
            }
        };
    }

    /** Astralite tool tier: netherite mining level, 1900 uses, enchantability 16. */
    public static final Tier ASTRALITE = new SimpleTier(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 1_900, 8.5f, 3.5f, 16,
            () -> Ingredient.of(QItems.ASTRALITE_INGOT.get()));

    /** A Manasteel shovel. */
    public static Item shovel(Item.Properties p) {
        // Shovel attributes: +1.5 attack damage, -3.0 attack speed.
        return new ShovelItem(TIER, p.attributes(DiggerItem.createAttributes(TIER, 1.5f, -3.0f))) {
            @Override
            public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
                                                           java.util.function.Consumer<Item> onBroken) {
                return ManaDurability.damage(stack, amount, entity);
            }

            @Override
            public void appendHoverText(ItemStack s, Item.TooltipContext c,
                                        java.util.List<net.minecraft.network.chat.Component> out,
                                        net.minecraft.world.item.TooltipFlag f) {
                // Passes null, so the shovel shows only the shared line.
                hint(out, null);
            }
        };
    }

    /** Manasteel armour (durability multiplier 30); {@link #starsteel} makes the
     *  fire-resistant rare Starsteel variant (multiplier 36). */
    public static class Armor extends net.minecraft.world.item.ArmorItem {
        public Armor(Type type, Item.Properties props) {
            // The public constructor always uses the Manasteel material with multiplier 30.
            // type.getDurability multiplies the slot's base value, so a helmet (base 11) gets 330.
            super(QMaterials.MANASTEEL, type, props.durability(type.getDurability(30)));
        }

        /**
         * Same slot rule with multiplier 36, so a helmet gets 396. It also adds fire resistance
         * and rare rarity.
         */
        public static Armor starsteel(Type type, Item.Properties props) {
            return new Armor(QMaterials.STARSTEEL, type,
                    props.durability(type.getDurability(36)).fireResistant().rarity(net.minecraft.world.item.Rarity.RARE));
        }

        /**
         * Private, so the Starsteel material is reachable only through starsteel.
         */
        private Armor(net.minecraft.core.Holder<net.minecraft.world.item.ArmorMaterial> material, Type type, Item.Properties props) {
            super(material, type, props);
        }

        @Override
        public <T extends LivingEntity> int damageItem(ItemStack stack, int amount, T entity,
                                                       java.util.function.Consumer<Item> onBroken) {
            // Both armour materials follow the same mana-before-durability rule.
            return ManaDurability.damage(stack, amount, entity);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx,
                                    java.util.List<net.minecraft.network.chat.Component> out,
                                    net.minecraft.world.item.TooltipFlag flag) {
            // The gray line uses the slot name, for example "helmet" for
            // "quintessence.manasteel.helmet". Starsteel pieces use the same manasteel keys.
            hint(out, getType().getName());
        }
    }
}
