/*
 * Sigil items each bind one element, fixed when constructed. Their tooltip shows the element's
 * translated name and the configured power and resist bonuses as whole percentages.
 */
package dev.zendera.quintessence.magic.travel;

import dev.zendera.quintessence.core.QConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A Sigil carries an element; its tooltip shows the configured power ({@link QConfig#SIGIL_POWER}) and
 * resist ({@link QConfig#SIGIL_RESIST}) bonuses for that element.
 */
public class SigilItem extends Item {

    private final ResourceLocation element;

    public SigilItem(ResourceLocation element, Properties properties) {
        super(properties);
        this.element = element;
    }

    /** Which element this Sigil binds. */
    public ResourceLocation element() { return element; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The name key is element.<namespace>.<path>; without a translation the bare path is
        // shown.
        Component name = Component.translatableWithFallback("element." + element.getNamespace() + "."
                + element.getPath(), element.getPath());
        // A config fraction becomes a rounded percent, so 0.15 shows as 15.
        tooltip.add(Component.translatable("quintessence.sigil.bonus", name,
                Math.round(QConfig.get(QConfig.SIGIL_POWER) * 100.0),
                Math.round(QConfig.get(QConfig.SIGIL_RESIST) * 100.0)).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("quintessence.sigil.use").withStyle(ChatFormatting.GRAY));
    }
}
