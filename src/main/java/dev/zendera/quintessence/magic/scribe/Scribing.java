package dev.zendera.quintessence.magic.scribe;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.ScrollData;
import dev.zendera.quintessence.magic.Scrolls;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Rules for writing and copying scrolls at the Scriptorium: costs, catalyst check, smudge chance,
 * the list of writable entries and a per-player cooldown.
 */
public final class Scribing {

    private Scribing() {
    }

    /** Why the Scriptorium refuses to write. */
    public enum Fail {
        NONE,
        DISABLED,
        COOLDOWN,
        NOTHING_CHOSEN,
        NOT_KNOWN,
        NO_PAPER,
        NO_INK,
        NO_CATALYST
    }

    /** Price of one scroll: ink count, paper count and whether a catalyst is needed. */
    public record Cost(int ink, int paper, boolean catalyst) {
    }

    /**
     * A smudge is not a failure: fail stays NONE, smudged is true and scroll is empty.
     */
    public record Outcome(Fail fail, boolean smudged, ItemStack scroll) {
        public static Outcome failed(Fail f) {
            return new Outcome(f, false, ItemStack.EMPTY);
        }

        /**
         * True only when a scroll was actually produced.
         */
        public boolean done() {
            return fail == Fail.NONE && !smudged;
        }
    }

    /**
     * Game time of each player's last accepted attempt. It lives only in memory and is cleared by
     * forget and reset.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();

    public static boolean enabled() {
        return QConfig.get(QConfig.SCRIPTORIUM_ENABLED);
    }

    /** Cost by tier; the ink amount comes from the configured list, clamped to its bounds. */
    public static Cost cost(int tier) {
        List<Integer> ink = QConfig.ints(QConfig.SCRIPTORIUM_INK);
        // Tier picks a 1-based entry and is clamped to both ends. With five entries, tier 3 uses
        // index 2, tier 7 the last entry (index 4) and tier 0 the first.
        int i = Math.max(0, Math.min(tier, ink.size()) - 1);
        return new Cost(ink.get(i), 1, tier >= 5);
    }

    public static boolean isCatalyst(ItemStack stack) {
        ResourceLocation id = ResourceLocation.tryParse(QConfig.text(QConfig.SCRIPTORIUM_CATALYST));
        return id != null && !stack.isEmpty()
                && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(id);
    }

    /** Grows with each generation past the first up to the configured cap; tier 5 and above
     *  multiplies it by 1.5. */
    public static double smudgeChance(int generation, int tier) {
        // Generation 1 never smudges. With step 0.1 and cap 0.5, generation 3 gives 0.2, or 0.3 at
        // tier 5.
        double chance = Math.min(
                QConfig.get(QConfig.SCRIPTORIUM_SMUDGE_CAP),
                QConfig.get(QConfig.SCRIPTORIUM_SMUDGE_STEP) * Math.max(0, generation - 1));
        if (tier >= 5) {
            chance *= 1.5;
        }
        // The 1.5 factor is applied after the cap, so it can push past the cap. This keeps it a
        // valid probability.
        return Math.min(1.0, chance);
    }

    /** Known formula spells and known runes, excluding starters, sorted by tier, kind, then id. */
    public static List<ScrollData> writable(Player p, RegistryAccess access) {
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        List<ScrollData> out = new ArrayList<>();
        for (var e : access.registryOrThrow(QDatapackRegistries.SPELL).entrySet()) {
            if (e.getValue().isFormula() && !e.getValue().starter() && k.knowsSpell(e.getKey().location())) {
                out.add(new ScrollData(ScrollData.Kind.SPELL, e.getKey().location(), Scrolls.tier(e.getValue())));
            }
        }
        for (var e : access.registryOrThrow(QDatapackRegistries.RUNE).entrySet()) {
            if (!e.getValue().starter() && k.knowsRune(e.getKey().location())) {
                out.add(new ScrollData(ScrollData.Kind.RUNE, e.getKey().location(), e.getValue().tier()));
            }
        }
        // Gives a stable order, since the menu refers to rows by index.
        out.sort(Comparator
                .comparingInt(ScrollData::tier)
                .thenComparing(s -> s.kind().ordinal())
                .thenComparing(s -> s.id().toString()));
        return out;
    }

    /** Whether the player knows the spell, rune or element the scroll data names. */
    public static boolean knows(Player p, ScrollData d) {
        Knowledge k = p.getData(QAttachments.KNOWLEDGE);
        return switch (d.kind()) {
            case SPELL -> k.knowsSpell(d.id());
            case RUNE -> k.knowsRune(d.id());
            case ELEMENT -> k.knowsElement(d.id());
        };
    }

    /** Writes one scroll. {@code source} present → a COPY of that scroll, no knowledge needed.
     *  Absent → a WRITE from the player's own knowledge of {@code wanted}, signed with the player's
     *  name as generation 1. Shrinks the paper, ink and catalyst stacks (unless creative) and rolls
     *  for a smudge. */
    public static Outcome make(ServerPlayer p, ScrollData source, ScrollData wanted,
            ItemStack paper, ItemStack ink, ItemStack catalyst, RandomSource random) {
        if (!enabled()) {
            return Outcome.failed(Fail.DISABLED);
        }
        ScrollData base = source != null ? source : wanted;
        if (base == null) {
            return Outcome.failed(Fail.NOTHING_CHOSEN);
        }
        long now = p.level().getGameTime();
        Long last = LAST.get(p.getUUID());
        // The cooldown is checked before the creative check, so it applies in creative too.
        if (last != null && now - last < QConfig.get(QConfig.SCRIPTORIUM_COOLDOWN)) {
            return Outcome.failed(Fail.COOLDOWN);
        }
        if (source == null && !knows(p, wanted)) {
            return Outcome.failed(Fail.NOT_KNOWN); // you cannot write what you do not know
        }
        boolean free = p.getAbilities().instabuild;
        Cost cost = cost(base.tier());
        if (!free) {
            if (paper.getCount() < cost.paper() || !paper.is(Items.PAPER)) {
                return Outcome.failed(Fail.NO_PAPER);
            }
            if (ink.getCount() < cost.ink() || !ink.is(QItems.MAGIC_INK.get())) {
                return Outcome.failed(Fail.NO_INK);
            }
            if (cost.catalyst() && (catalyst.isEmpty() || !isCatalyst(catalyst))) {
                return Outcome.failed(Fail.NO_CATALYST);
            }
        }
        // The cooldown starts only after every check passes, so a refused attempt never delays the
        // next one.
        LAST.put(p.getUUID(), now);

        // The scroll to make: a copy of the source, or a fresh first-generation scroll.
        ScrollData made;
        if (source != null) {
            made = source.copy("");
        } else {
            made = new ScrollData(base.kind(), base.id(), base.tier(),
                    p.getGameProfile().getName(), 1);
        }

        // Creative players spend nothing.
        if (!free) {
            ink.shrink(cost.ink()); // ink is spent whether or not the scroll smudges
            if (cost.catalyst()) {
                catalyst.shrink(1); // the catalyst too, smudged or not
            }
        }

        if (random.nextDouble() < smudgeChance(made.generation(), made.tier())) {
            return new Outcome(Fail.NONE, true, ItemStack.EMPTY);
        }

        // Paper is taken only when a scroll is produced.
        if (!free) {
            paper.shrink(cost.paper());
        }
        ItemStack scroll = new ItemStack(QItems.SCROLL.get());
        scroll.set(QDataComponents.SCROLL.get(), made);
        return new Outcome(Fail.NONE, false, scroll);
    }

    public static void forget(UUID player) {
        LAST.remove(player);
    }

    public static void reset() {
        LAST.clear();
    }
}
