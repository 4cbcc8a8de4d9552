package dev.zendera.quintessence.magic.travel;

import dev.zendera.quintessence.compat.Worn;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaCost;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;

/**
 * A charm that blinks its wearer a short way forward on a key press, for mana.
 * It works from anywhere it is worn or carried.
 */
public class BlinkCharmItem extends Item {

    private static final int COLOR = 0xCFEFFF;

    public BlinkCharmItem(Properties properties) {
        super(properties);
    }

    /** The charm, wherever it is about the player, or empty if they carry none. */
    public static Optional<ItemStack> carried(ServerPlayer p) {
        for (Worn.Slot slot : Worn.everything(p)) {
            // The first charm in Worn.everything's order is the one used.
            if (slot.get().getItem() instanceof BlinkCharmItem) return Optional.of(slot.get());
        }
        return Optional.empty();
    }

    /**
     * Blinks the player if they carry a charm that is off cooldown, there is room, and they can pay.
     */
    public static boolean press(ServerPlayer p) {
        if (!QConfig.get(QConfig.TELEPORTS_ENABLED)) return false;
        Optional<ItemStack> charm = carried(p);
        // Cooldowns are per item, so every charm of this kind shares one.
        if (charm.isEmpty() || p.getCooldowns().isOnCooldown(charm.get().getItem())) return false;

        // Room is checked before paying, so a blocked blink costs no mana.
        Optional<Vec3> to = Teleports.blinkTarget(p, QConfig.get(QConfig.BLINK_CHARM_RANGE));
        if (to.isEmpty()) {
            p.displayClientMessage(Component.translatable("quintessence.blink.no_room"), true);
            return false;
        }
        float cost = QConfig.get(QConfig.BLINK_CHARM_MANA);
        if (!ManaCost.pay(p, cost)) {
            p.displayClientMessage(Component.translatable("quintessence.travel.mana", (int) cost), true);
            return false;
        }
        Teleports.jump(p, to.get(), COLOR);
        // The cooldown starts only after mana is paid and the jump is made.
        p.getCooldowns().addCooldown(charm.get().getItem(), QConfig.get(QConfig.BLINK_CHARM_COOLDOWN));
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The range is rounded to whole blocks for display.
        tooltip.add(Component.translatable("quintessence.blink.use",
                Math.round(QConfig.get(QConfig.BLINK_CHARM_RANGE)), QConfig.get(QConfig.BLINK_CHARM_MANA))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("quintessence.blink.key").withStyle(ChatFormatting.GRAY));
    }
}
