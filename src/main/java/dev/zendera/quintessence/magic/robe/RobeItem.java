package dev.zendera.quintessence.magic.robe;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QMaterials;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A piece of robe armor. One item class, with the element given by {@link #kind()}: the kind picks the
 * armor material; the kind's magic rides the piece's modifiers while worn and its full-set bonus is applied
 * to the wearer's attributes (see {@link Robes}).
 * Set bonuses key off the <b>kind</b>, so {@link Robes#fullSet} needs all four pieces of the same kind.
 */
public class RobeItem extends ArmorItem {
    /** The four armor slots a robe piece can cover. */
    public enum Piece {
        HOOD("hood", Type.HELMET),
        ROBE("robe", Type.CHESTPLATE),
        SKIRT("skirt", Type.LEGGINGS),
        BOOTS("boots", Type.BOOTS);

        /** Name fragment for this piece. */
        public final String id;
        /** Vanilla armor type of this piece. */
        public final Type type;

        Piece(String id, Type type) {
            this.id = id;
            this.type = type;
        }
    }

    private final String kind;

    public RobeItem(String kind, Piece piece, Properties props) {
        // Durability is the piece type's own base value times 12, so each piece of a set wears at
        // a different rate.
        super(QMaterials.robe(kind), piece.type, props.durability(piece.type.getDurability(12)));
        this.kind = kind;
    }

    /** This piece's element kind. */
    public String kind() {
        return kind;
    }

    /** Whether this kind's magic is a base element. */
    public boolean elemental() {
        // Only base elements add a per-piece power modifier and an element tooltip line. Other
        // non-vestment kinds still get mana, regen and a set bonus.
        return QAttributes.BASE_ELEMENTS.contains(kind);
    }

    /** Whether this piece is a vestment — mana-path garb instead of elemental robe magic. */
    public boolean vestment() {
        return QMaterials.VESTMENT_KINDS.contains(kind);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Vestments show only their own line and return early. This matches Robes, which gives
        // vestments no piece modifiers and no robe set bonus.
        if (vestment()) {
            // Every vestment kind other than "vein" falls through to the awakened tooltip.
            if (kind.equals("vein")) {
                // Fractional config values are shown as whole percents, so 0.25 shows as 25.
                tooltip.add(Component.translatable("quintessence.robe.tip.vein",
                        (int) Math.round(QConfig.get(QConfig.VEST_VEIN_POWER) * 100),
                        (int) Math.round(QConfig.get(QConfig.VEST_VEIN_DEBT) * 100),
                        (int) Math.round(QConfig.get(QConfig.VEST_VEIN_LIFESTEAL) * 100)).withStyle(ChatFormatting.DARK_RED));
            } else {
                tooltip.add(Component.translatable("quintessence.robe.tip.awakened",
                        QConfig.get(QConfig.VEST_AWAKENED_MANA),
                        String.format("%.2f", QConfig.get(QConfig.VEST_AWAKENED_REGEN)),
                        (int) Math.round(QConfig.get(QConfig.VEST_AWAKENED_ASPECT) * 100)).withStyle(ChatFormatting.GOLD));
            }
            return;
        }
        // These are the same config values that Robes.onAttributes adds, so the tooltip tracks the
        // actual modifiers.
        tooltip.add(Component.translatable("quintessence.robe.tip.piece",
                QConfig.get(QConfig.ROBE_MANA), String.format("%.1f", QConfig.get(QConfig.ROBE_REGEN)))
                .withStyle(ChatFormatting.GRAY));
        if (elemental()) {
            tooltip.add(Component.translatable("quintessence.robe.tip.element",
                    (int) Math.round(QConfig.get(QConfig.ROBE_ELEMENT_POWER) * 100),
                    Component.translatable("element.quintessence." + kind)).withStyle(ChatFormatting.GRAY));
        }
        // The key is built from the kind, so every non-vestment kind needs its own set
        // translation.
        tooltip.add(Component.translatable("quintessence.robe.tip.set." + kind,
                (int) Math.round(QConfig.get(QConfig.ROBE_SET_COOLDOWN) * 100),
                (int) Math.round(QConfig.get(QConfig.ROBE_SET_ELEMENT_POWER) * 100)).withStyle(ChatFormatting.DARK_AQUA));
    }
}
