package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Perk-card standing: buy cards with AP, equip keystones into perk slots, and
 * respec for XP levels, refunding the AP the cards were bought with. */
public final class PerkCards {
    private PerkCards() {}

    public enum Result { OK, UNKNOWN, OWNED, NOT_OWNED, NEEDS_CARD, NO_AP,
        NO_SLOT, ALREADY_WORN, NOT_KEYSTONE, IN_COMBAT, BAD_PATH, NEEDS_PATH, NO_LEVELS, NOTHING }

    /** What this card costs you now: its base cost, discounted by the player's chosen affinity. */
    public static int price(ServerPlayer player, PerkCard card) {
        Progress p = Progression.of(player);
        // The discount depends on the card's tree element and the player's chosen affinity, tuned
        // by the two focus-discount config values.
        return TreeMath.cost(card.cost(), card.tree().element(), p.affinity().chosen(),
                QConfig.get(QConfig.FOCUS_DISCOUNT_FIRST), QConfig.get(QConfig.FOCUS_DISCOUNT_OTHER));
    }

    /** Buy a card onto the kept tree at its current price. */
    public static Result buy(ServerPlayer player, ResourceLocation id) {
        MinecraftServer server = player.server;
        Registry<PerkCard> cards = server.registryAccess().registryOrThrow(QDatapackRegistries.PERK_CARD);
        PerkCard card = cards.get(id);
        if (card == null) return Result.UNKNOWN;
        Progress p = Progression.of(player);
        // Ownership is checked before prerequisites, so an owned card always reports OWNED.
        if (p.cards().contains(id)) return Result.OWNED;
        // The prerequisite card must be owned first.
        if (card.requires().isPresent() && !p.cards().contains(card.requires().get()))
            return Result.NEEDS_CARD;
        // The path check runs before any AP is spent.
        if (!card.pathMet(player)) return Result.NEEDS_PATH;
        int price = price(player, card);
        // If spendAp fails, nothing is changed.
        if (!p.spendAp(price)) return Result.NO_AP;
        p.cards().add(id);
        p.cardPaid().put(id, price); // what it really cost, for refunds at respec
        p.markDirty();
        p.markBonusesDirty();
        return Result.OK;
    }

    /** Equip an owned KEYSTONE into a free perk slot, out of combat. */
    public static Result equip(ServerPlayer player, ResourceLocation id) {
        Progress p = Progression.of(player);
        Registry<PerkCard> cards = player.server.registryAccess().registryOrThrow(QDatapackRegistries.PERK_CARD);
        // Drop worn ids that are unknown or not keystones.
        p.equipped().removeIf(e -> {
            PerkCard c = cards.get(e);
            return c == null || c.tree().kind() != PerkCard.Kind.KEYSTONE;
        });
        if (!p.cards().contains(id)) return Result.NOT_OWNED;
        PerkCard card = cards.get(id);
        if (card == null) return Result.UNKNOWN;
        if (card.tree().kind() != PerkCard.Kind.KEYSTONE) return Result.NOT_KEYSTONE;
        if (p.equipped().contains(id)) return Result.ALREADY_WORN;
        // The combat check comes after the card checks, so an invalid card reports its own reason
        // first.
        if (Combat.recent(player)) return Result.IN_COMBAT;
        // The slot count comes from config on each call.
        if (p.equipped().size() >= QConfig.get(QConfig.PERK_SLOTS)) return Result.NO_SLOT; // all slots taken
        p.equipped().add(id);
        p.markBonusesDirty();
        return Result.OK;
    }

    /** Unequip a worn card — out of combat only. */
    public static Result unequip(ServerPlayer player, ResourceLocation id) {
        Progress p = Progression.of(player);
        // NOT_OWNED is also returned for a card that is owned but not worn.
        if (!p.equipped().contains(id)) return Result.NOT_OWNED;
        if (Combat.recent(player)) return Result.IN_COMBAT;
        p.equipped().remove(id);
        p.markBonusesDirty();
        return Result.OK;
    }

    /** The respec's XP-level toll — free in creative. */
    public static int respecLevels(ServerPlayer player) {
        // Creative mode is detected by the instabuild ability.
        return player.getAbilities().instabuild ? 0 : QConfig.get(QConfig.TREE_RESPEC_LEVELS);
    }

    /** What a full respec returns: the per-card paid amount, falling back to the
     * card's base cost (0 if the card is unknown). */
    public static int refundOf(ServerPlayer player) {
        Progress p = Progression.of(player);
        Registry<PerkCard> cards = player.server.registryAccess().registryOrThrow(QDatapackRegistries.PERK_CARD);
        int sum = 0;
        for (ResourceLocation id : p.cards()) {
            PerkCard c = cards.get(id);
            // A card with no recorded price refunds its base cost. An id no longer in the registry
            // refunds 0.
            sum += p.cardPaid().getOrDefault(id, c == null ? 0 : c.cost());
        }
        return sum;
    }

    public static Result respec(ServerPlayer player, boolean free) {
        Progress p = Progression.of(player);
        // With no cards, no levels are taken.
        if (p.cards().isEmpty()) return Result.NOTHING;
        // A free respec skips the toll even outside creative mode.
        int levels = free ? 0 : respecLevels(player);
        // Levels are checked before anything changes, so NO_LEVELS leaves the player as they were.
        if (player.experienceLevel < levels) return Result.NO_LEVELS;
        if (levels > 0) player.giveExperienceLevels(-levels);
        int refund = refundOf(player); // summed before the cards are cleared
        p.refundAp(refund);
        // Cards, paid prices and worn keystones are all cleared together, so no worn id can
        // outlive its owned card.
        p.cards().clear();
        p.cardPaid().clear();
        p.equipped().clear(); // worn keystones are cleared too
        p.markDirty();
        p.markBonusesDirty();
        player.displayClientMessage(
                Component.translatable("quintessence.card.respec_done", refund), true);
        return Result.OK;
    }
}
