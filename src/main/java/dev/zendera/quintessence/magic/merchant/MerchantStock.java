package dev.zendera.quintessence.magic.merchant;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.Scrolls;
import dev.zendera.quintessence.magic.Sockets;
import dev.zendera.quintessence.magic.fragment.Fragments;
import dev.zendera.quintessence.magic.necro.SoulPhialItem;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.spells.SpellFocus;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Stock rolling for the merchant: the pool turned into offers, one or two
 * per tier, skipping cosmetics the player already owns and weighted toward
 * mobs already in the player's bestiary. The RNG arrives as a parameter.
 */
public final class MerchantStock {
    /**
     * Trades for mobs already in the bestiary weigh this much more than others.
     */
    static final int KNOWN_MOB_WEIGHT = 3;

    private MerchantStock() {
    }

    /**
     * Rolls a stocking out of the pool. 1-2 offers per tier, never the same
     * trade twice, never trades for cosmetics already owned.
     */
    public static List<Offer> roll(RegistryAccess access, Progress progress,
                                   List<MerchantTrade> pool, RandomSource random) {
        List<Offer> out = new ArrayList<>();
        for (int tier = 1; tier <= MerchantTrade.MAX_TIER; tier++) {
            // Effectively final copy of tier for the lambda.
            int t = tier;
            List<MerchantTrade> candidates = new ArrayList<>(
                    pool.stream().filter(x -> x.tier() == t)
                            .filter(x -> !owned(progress, x)).toList());
            // wanted is 1 or 2.
            int wanted = 1 + random.nextInt(2);
            // Stops early when the tier runs out of candidates, so a tier can give fewer offers
            // than wanted, or none.
            for (int n = 0; n < wanted && !candidates.isEmpty(); n++) {
                MerchantTrade pick = weighted(candidates, progress, random);
                // Removing the pick keeps it from being drawn again in this tier.
                candidates.remove(pick);
                Offer offer = materialize(access, pick, random);
                if (offer != null) {
                    out.add(offer);
                } else {
                    // Every pick is removed from the candidates, so retrying still ends once they
                    // run out.
                    n--; // a broken pool entry does not spend the slot
                }
            }
        }
        return out;
    }

    /** Already-owned cosmetics do not come around again. */
    private static boolean owned(Progress progress, MerchantTrade trade) {
        // Only cosmetic rewards are filtered. A cosmetic reward with no id never counts as owned.
        return "cosmetic".equals(trade.reward().type())
                && trade.reward().cosmetic()
                        .map(progress::hasCosmetic).orElse(false);
    }

    private static MerchantTrade weighted(List<MerchantTrade> candidates,
                                          Progress progress, RandomSource random) {
        long total = 0;
        for (MerchantTrade c : candidates) {
            total += weight(c, progress);
        }
        // nextDouble is in [0, 1), so roll is in [0, total). For example, with weights 10 and 30
        // the total is 40. A roll of 0-9 picks the first trade, and 10-39 picks the second.
        long roll = (long) (random.nextDouble() * total);
        for (MerchantTrade c : candidates) {
            roll -= weight(c, progress);
            if (roll < 0) {
                return c;
            }
        }
        // Reached when every weight is 0: roll stays at 0 and never drops below it, so the last
        // candidate is taken.
        return candidates.get(candidates.size() - 1);
    }

    private static int weight(MerchantTrade trade, Progress progress) {
        // A mob counts as known once its bestiary entry is above 0. A trade weight of 10 then
        // becomes 30.
        int known = progress.bestiary().getOrDefault(trade.mob(), 0) > 0
                ? KNOWN_MOB_WEIGHT : 1;
        return trade.weight() * known;
    }

    /** Turns a rolled trade into an offer; null means it cannot be sold. */
    public static Offer materialize(RegistryAccess access, MerchantTrade trade,
                                    RandomSource random) {
        MerchantTrade.Reward r = trade.reward();
        ItemStack stack = switch (r.type()) {
            // The reward tier is not range-checked by the codec, so it is clamped to 1..5 here.
            case "scroll" -> Scrolls.random(access,
                    Math.max(1, Math.min(5, r.tier())), random);
            case "rune" -> runeStone(access, r, random);
            case "focus" -> focus(r, random);
            // Counts below 1 become 1, and phial then caps the stored count at 16.
            case "phial" -> phial(trade.mob(), Math.max(1, r.count()));
            case "fragment" -> Fragments.fragment(
                    Fragments.randomSchool(random), Math.max(1, r.count()));
            // An id missing from the item registry gives null, and the offer is dropped.
            case "item" -> r.id()
                    .flatMap(id -> BuiltInRegistries.ITEM.getOptional(id)
                            .map(item -> new ItemStack(item, Math.max(1, r.count()))))
                    .orElse(null);
            // EMPTY rather than null, so cosmetic rewards pass the null check below.
            case "cosmetic" -> ItemStack.EMPTY; // the cosmetic id is set below
            default -> null;
        };
        if (stack == null) {
            return null;
        }
        // Only cosmetic rewards carry a cosmetic id; one given on another type is ignored.
        String cosmetic = "cosmetic".equals(r.type())
                ? r.cosmetic().orElse("") : "";
        // An empty stack with no cosmetic id, such as a cosmetic reward without an id, cannot be
        // sold.
        if (stack.isEmpty() && cosmetic.isEmpty()) {
            return null;
        }
        return new Offer(trade.mob(), trade.kills(), trade.tier(), stack, cosmetic, false);
    }

    private static ItemStack phial(ResourceLocation kind, int count) {
        ItemStack stack = new ItemStack(QItems.SOUL_PHIAL.get());
        stack.set(QDataComponents.SOUL_PHIAL.get(),
                new SoulPhialItem.Data(kind, Math.min(16, count)));
        return stack;
    }

    private static ItemStack runeStone(RegistryAccess access, MerchantTrade.Reward r,
                                       RandomSource random) {
        if (r.id().isPresent()) {
            // A rune missing from this world's rune registry is not sold.
            return access.registryOrThrow(QDatapackRegistries.RUNE)
                    .containsKey(r.id().get())
                    ? Sockets.runeStone(r.id().get()) : null;
        }
        var registry = access.registryOrThrow(QDatapackRegistries.RUNE);
        // tier doubles as a rarity band here: tier 1 picks the lowest rarity,
        // tier 5 the highest. With no rune of that rarity, any rune will do.
        int rarity = Math.max(0, Math.min(4, r.tier() - 1));
        // Sorted, so the pick depends only on the RNG and not on registry iteration order.
        List<ResourceLocation> ids = registry.entrySet().stream()
                .filter(e -> e.getValue().rarity().ordinal() == rarity)
                .map(e -> e.getKey().location()).sorted().toList();
        if (ids.isEmpty()) {
            ids = registry.entrySet().stream()
                    .map(e -> e.getKey().location()).sorted().toList();
        }
        // With no runes registered at all, the offer is dropped.
        return ids.isEmpty() ? null : Sockets.runeStone(ids.get(random.nextInt(ids.size())));
    }

    private static ItemStack focus(MerchantTrade.Reward r, RandomSource random) {
        // The name is lower-cased before matching, and a missing or unknown name gets a random
        // focus. The orElse argument is evaluated every time, so the RNG advances even when the
        // name matches.
        SpellFocus focus = r.focus()
                .flatMap(name -> Arrays.stream(SpellFocus.values())
                        .filter(f -> f.getSerializedName()
                                .equals(name.toLowerCase(Locale.ROOT)))
                        .findFirst())
                .orElse(SpellFocus.values()[random.nextInt(SpellFocus.values().length)]);
        var item = QItems.focusItem(focus).get();
        return new ItemStack(item, Math.max(1, r.count()));
    }

    /** Rolls a stocking for a real player. */
    public static List<Offer> rollFor(ServerPlayer p, RandomSource random) {
        return roll(p.level().registryAccess(), Progression.of(p),
                MerchantPool.trades(), random);
    }

    /** Enough unspent kills of the right kind on the ledger. */
    public static boolean affordable(Progress progress, Offer offer) {
        // A bought offer is never affordable. The cost is checked against unspent kills of that
        // mob only.
        return !offer.bought()
                && progress.freeKills(offer.mob()) >= offer.kills();
    }

    /**
     * What buying this offer costs in AP: a base price by tier, scaled by the
     * merchant AP percent setting. A percent of 0 or less disables AP purchases.
     */
    private static final int[] AP_BY_TIER = {30, 60, 110, 180, 300};

    public static int apPrice(Offer offer) {
        int percent = QConfig.get(QConfig.MERCHANT_AP_PERCENT);
        // 0 means AP purchases are off, and affordableAp relies on this by requiring a price above
        // 0.
        if (percent <= 0) {
            return 0;
        }
        // Tiers outside 1..5 clamp to the nearest end of the table.
        int base = AP_BY_TIER[Math.max(0, Math.min(AP_BY_TIER.length - 1, offer.tier() - 1))];
        // For example, tier 3 at 50 percent gives round(55.0) = 55. Tier 1 at 1 percent gives
        // round(0.3) = 0, raised to 1 so an enabled purchase is never free.
        return Math.max(1, Math.round(base * percent / 100f));
    }

    /** Whether the offer can be bought with AP instead. */
    public static boolean affordableAp(Progress progress, Offer offer) {
        int price = apPrice(offer);
        return price > 0 && !offer.bought() && progress.ap() >= price;
    }

    /** One-line log text for an offer: {@code "tier <n>: <kills> of <mob> for <reward>"}. */
    static String describe(Offer o) {
        // Cosmetic offers hold an empty stack, so the text falls back to the cosmetic id.
        Optional<ResourceLocation> item = o.stack().isEmpty()
                ? Optional.<ResourceLocation>empty()
                : Optional.of(BuiltInRegistries.ITEM.getKey(o.stack().getItem()));
        return "tier " + o.tier() + ": " + o.kills() + " of " + o.mob()
                + " for " + item.<String>map(ResourceLocation::toString)
                        .orElse(o.cosmetic());
    }
}
