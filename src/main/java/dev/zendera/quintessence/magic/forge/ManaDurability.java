package dev.zendera.quintessence.magic.forge;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.infusion.Infusion;
import dev.zendera.quintessence.magic.infusion.InfusionEvents;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.registry.QAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Gear that spends mana instead of durability. When the mana can't be paid, the
 * durability damage goes through as normal.
 */
public final class ManaDurability {

    private ManaDurability() {}

    /**
     * Intercept durability damage: spend aether mana instead. Returns the damage
     * to actually apply — 0 when the mana cost was paid (the tool is untouched),
     * the {@code amount} unchanged when the caster couldn't cover it.
     */
    public static int damage(ItemStack stack, int amount, LivingEntity entity) {
        // Damage to non-players, and zero or negative damage, passes through unchanged.
        if (!(entity instanceof ServerPlayer p) || amount <= 0) return amount;
        // For example, 2 damage at 1.5 mana per durability costs 3 mana.
        float cost = (float) (amount * QConfig.get(QConfig.MANASTEEL_MANA_PER_DURABILITY));
        return spend(p, stack, cost) ? 0 : amount;
    }

    /**
     * Charge {@code mana} to the player, scaled by the item's cost factor and the
     * technology-age thrift. Drains the item's own Infusion charge first, then the
     * player's pool. False when the two together can't cover it. Creative players
     * are never charged.
     */
    public static boolean spend(ServerPlayer p, ItemStack stack, float mana) {
        if (p.getAbilities().instabuild) return true;
        float cost = mana * InfusionEvents.costFactor(stack);
        // Technology-age thrift — a player perk, not per-tool.
        if (Paths.techStage(p) >= 1) cost *= 1f - (float) QConfig.get(QConfig.TECH_THRIFT);
        ManaPool pool = QAttachments.mana(p);
        float stored = Infusion.get(stack).charge();
        // The total is checked before anything is drained, so a payment that can't be covered
        // spends nothing.
        if (stored + pool.mana() < cost) return false;
        float fromItem = Infusion.drain(stack, Math.min(stored, cost));
        // The pool pays whatever the item charge didn't, never less than zero.
        return pool.spend(Math.max(0f, cost - fromItem));
    }
}
