package dev.zendera.quintessence.magic.progress;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * The persistent progression state of one player: Mastery, Essence Affinity, the
 * bestiary, the Weekly challenge and the prestige wallet.
 *
 * <p>It is also the wire form - sent to the client whole via {@link #STREAM_CODEC}.
 * A fresh record starts at nothing.
 */
public final class Progress {
    /** File format version. */
    public static final int VERSION = 1;

    // ================ persisted records ================

    /** Lifetime cast counts by spell, and purchased perks. */
    public record Mastery(Map<ResourceLocation, Integer> casts,
                          Map<ResourceLocation, String> perks) {
        /**
         * Absent fields decode as empty maps. The decoded maps are copied into HashMaps so callers
         * can update them in place.
         */
        static final Codec<Mastery> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
                .optionalFieldOf("casts", Map.of()).forGetter(Mastery::casts),
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.STRING)
                .optionalFieldOf("perks", Map.of()).forGetter(Mastery::perks)
        ).apply(i, (casts, perks) -> new Mastery(new HashMap<>(casts), new HashMap<>(perks))));
    }

    /** Grown affinity points per element and the chosen elements. */
    public record Affinity(Map<ResourceLocation, Float> points,
                           List<ResourceLocation> chosen) {
        /**
         * chosen is a List, so it keeps order and any repeated element id exactly as stored.
         */
        static final Codec<Affinity> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.FLOAT)
                .optionalFieldOf("points", Map.of()).forGetter(Affinity::points),
            ResourceLocation.CODEC.listOf()
                .optionalFieldOf("chosen", List.of()).forGetter(Affinity::chosen)
        ).apply(i, (points, chosen) -> new Affinity(new HashMap<>(points), new ArrayList<>(chosen))));
    }

    /** Lifetime counters. Open map so adding a tracked quantity is one {@link #addStat} call. */
    public record Stats(Map<String, Long> totals,
                        Map<ResourceLocation, Long> damageByElement,
                        Map<ResourceLocation, Integer> kills) {
        /**
         * The damageByElement component is stored under the key "damage". Renaming either the key
         * or the component without the other stops existing saves from loading that map.
         */
        static final Codec<Stats> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Codec.LONG)
                .optionalFieldOf("totals", Map.of()).forGetter(Stats::totals),
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.LONG)
                .optionalFieldOf("damage", Map.of()).forGetter(Stats::damageByElement),
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
                .optionalFieldOf("kills", Map.of()).forGetter(Stats::kills)
        ).apply(i, (t, d, k) -> new Stats(new HashMap<>(t),
            new HashMap<>(d), new HashMap<>(k))));

        /**
         * An untracked key reads as 0.
         */
        public long total(String key) {
            return totals.getOrDefault(key, 0L);
        }
    }

    /** The current weekly challenge: which goals rolled, progress toward them, finished. */
    public record Weekly(long week,
                         List<ResourceLocation> goals,
                         Map<ResourceLocation, Integer> progress,
                         Set<ResourceLocation> done) {
        /**
         * week defaults to -1 when absent. done is a set written as a list; decoding into a
         * LinkedHashSet keeps the stored order and drops repeated ids.
         */
        static final Codec<Weekly> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("week", -1L).forGetter(Weekly::week),
            ResourceLocation.CODEC.listOf()
                .optionalFieldOf("goals", List.of()).forGetter(Weekly::goals),
            Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
                .optionalFieldOf("progress", Map.of()).forGetter(Weekly::progress),
            ResourceLocation.CODEC.listOf()
                .optionalFieldOf("done", List.of()).forGetter(w -> List.copyOf(w.done()))
        ).apply(i, (week, goals, progress, done) -> new Weekly(week,
            new ArrayList<>(goals), new HashMap<>(progress), new LinkedHashSet<>(done))));
    }

    /** The prestige wallet + identity: Attunement Points, titles, the worn title, owned perk cards
     *  and the focused (equipped) keystones. */
    public record Wallet(int ap, long apEarned,
                         Set<ResourceLocation> titles,
                         Optional<ResourceLocation> title,
                         Set<ResourceLocation> cards,
                         List<ResourceLocation> equipped) {
        /**
         * titles and cards are sets written as lists, so duplicates collapse on load. title has no
         * default: an empty Optional writes no "title" key and reads back as empty.
         */
        static final Codec<Wallet> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("ap", 0).forGetter(Wallet::ap),
            Codec.LONG.optionalFieldOf("ap_earned", 0L).forGetter(Wallet::apEarned),
            ResourceLocation.CODEC.listOf().optionalFieldOf("titles", List.of())
                .forGetter(w -> List.copyOf(w.titles())),
            ResourceLocation.CODEC.optionalFieldOf("title").forGetter(Wallet::title),
            ResourceLocation.CODEC.listOf().optionalFieldOf("cards", List.of())
                .forGetter(w -> List.copyOf(w.cards())),
            ResourceLocation.CODEC.listOf().optionalFieldOf("equipped", List.of())
                .forGetter(Wallet::equipped)
        ).apply(i, (ap, apEarned, titles, title, cards, equipped) -> new Wallet(ap, apEarned,
            new LinkedHashSet<>(titles), title, new LinkedHashSet<>(cards), new ArrayList<>(equipped))));
    }

    /** The serialization codec for the whole progression record. */
    public static final Codec<Progress> CODEC = RecordCodecBuilder.create(i -> i.group(
        Mastery.CODEC.optionalFieldOf("mastery",
            new Mastery(new HashMap<>(), new HashMap<>())).forGetter(p -> p.mastery),
        Affinity.CODEC.optionalFieldOf("affinity",
            new Affinity(new HashMap<>(), new ArrayList<>())).forGetter(p -> p.affinity),
        Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
            .optionalFieldOf("hunter", Map.of()).forGetter(p -> p.hunter),
        Stats.CODEC.optionalFieldOf("stats",
            new Stats(new HashMap<>(), new HashMap<>(), new HashMap<>())).forGetter(p -> p.stats),
        Weekly.CODEC.optionalFieldOf("weekly",
            new Weekly(-1L, new ArrayList<>(), new HashMap<>(), new LinkedHashSet<>())).forGetter(p -> p.weekly),
        Wallet.CODEC.optionalFieldOf("wallet", emptyWallet()).forGetter(Progress::wallet),
        // Bestiary: lifetime kills per mob and levelling spend per mob (free = kills - spent).
        Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
            .optionalFieldOf("bestiary", Map.of()).forGetter(p -> p.bestiary),
        Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
            .optionalFieldOf("rift_kills", Map.of()).forGetter(p -> p.riftKills),
        Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
            .optionalFieldOf("bestiary_spent", Map.of()).forGetter(p -> p.spent),
        Codec.STRING.listOf().optionalFieldOf("cosmetics", List.of())
            .forGetter(p -> List.copyOf(p.cosmetics)),
        Codec.STRING.listOf().optionalFieldOf("hex_log", List.of())
            .forGetter(p -> List.copyOf(p.hexLog)),
        // Which fragment kind each fragment spell grants.
        Codec.unboundedMap(ResourceLocation.CODEC, ResourceLocation.CODEC)
            .optionalFieldOf("fragment_kinds", Map.of()).forGetter(p -> p.fragmentKinds),
        Codec.STRING.optionalFieldOf("path_focus").forGetter(p -> p.pathFocus),
        // How much of each card's cost was paid at unlock, so forgetting refunds exactly that, not the full cost.
        Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT)
            .optionalFieldOf("card_paid", Map.of()).forGetter(p -> p.cardPaid)
    ).apply(i, (mastery, affinity, hunter, stats, weekly, wallet, bestiary,
                riftKills, spent, cosmetics, hexLog, fragmentKinds, pathFocus, cardPaid) -> new Progress(mastery, affinity,
        hunter, stats, weekly, wallet, bestiary, riftKills, spent, cosmetics, hexLog,
        fragmentKinds, pathFocus, cardPaid)));

    /** The network form - the same data, sent whole to the client. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Progress> STREAM_CODEC =
        ByteBufCodecs.fromCodecWithRegistries(CODEC);

    // ================ state ================

    private final Mastery mastery;
    private final Affinity affinity;
    private final Map<ResourceLocation, Integer> hunter;
    /** Unlocked cosmetic ids. */
    private final Set<String> cosmetics;
    /** Recent hex-cast entries, newest last. */
    private final List<String> hexLog;
    /** Fragment spell to its fragment kind. */
    private final Map<ResourceLocation, ResourceLocation> fragmentKinds;
    /** The pinned path, if any. Empty contributes nothing. */
    private Optional<String> pathFocus;
    /** For each perk card owned, how much of its cost was paid then. */
    private final Map<ResourceLocation, Integer> cardPaid;
    /** Lifetime slain count per mob. */
    private final Map<ResourceLocation, Integer> bestiary;
    /** Rift wave kills per mob. */
    private final Map<ResourceLocation, Integer> riftKills;
    /** Kills per mob already committed to levels. */
    private final Map<ResourceLocation, Integer> spent;
    private final Stats stats;
    /**
     * Not final because newWeek replaces the whole record rather than clearing its collections.
     */
    private Weekly weekly;
    /**
     * The wallet is held flattened into these fields and rebuilt by wallet() only when encoding.
     */
    private int ap;
    private long apEarned;
    private final Set<ResourceLocation> titles;
    private Optional<ResourceLocation> title;
    private final Set<ResourceLocation> cards;
    private final List<ResourceLocation> equipped;

    /** Attribute ids touched by the last {@link ProgressBonuses} pass - tracked so a bonus that faded away gets swept. */
    private final Set<ResourceLocation> touched = new HashSet<>();
    /**
     * Set by every mutator here except wearTitle's own path, which goes through markBonusesDirty
     * and sets it anyway. Cleared only by takeDirty.
     */
    private boolean dirty;
    /**
     * Starts true so the first bonus pass after creation or load applies modifiers even before
     * anything has changed.
     */
    private boolean bonusesDirty = true;

    /** A fresh, empty record - a player with nothing. */
    public Progress() {
        this(new Mastery(new HashMap<>(), new HashMap<>()),
            new Affinity(new HashMap<>(), new ArrayList<>()),
            Map.of(),
            new Stats(new HashMap<>(), new HashMap<>(), new HashMap<>()),
            new Weekly(-1L, new ArrayList<>(), new HashMap<>(), new LinkedHashSet<>()),
            emptyWallet(), Map.of(), Map.of(), Map.of(),
            List.of(), List.of(), Map.of(), Optional.empty(), Map.of());
    }

    /**
     * Parameter order must match the lambda in CODEC, which passes the fourteen decoded fields
     * positionally. Two same-typed maps swapped there (bestiary, rift_kills, bestiary_spent) would
     * still compile but load into the wrong fields.
     */
    private Progress(Mastery mastery, Affinity affinity,
                     Map<ResourceLocation, Integer> hunter, Stats stats,
                     Weekly weekly, Wallet wallet, Map<ResourceLocation, Integer> bestiary,
                     Map<ResourceLocation, Integer> riftKills,
                     Map<ResourceLocation, Integer> spent, List<String> cosmetics,
                     List<String> hexLog, Map<ResourceLocation, ResourceLocation> fragmentKinds,
                     Optional<String> pathFocus, Map<ResourceLocation, Integer> cardPaid) {
        // Every loose collection is copied into a mutable HashMap, LinkedHashSet or ArrayList.
        // That lets callers pass immutable inputs such as Map.of() and still mutate the result
        // through the accessors. Mastery, Affinity and Stats are rebuilt around copies of their
        // collections; Weekly is kept as given, not copied.
        this.cardPaid = new HashMap<>(cardPaid);
        this.fragmentKinds = new HashMap<>(fragmentKinds);
        this.pathFocus = pathFocus;
        this.mastery = new Mastery(new HashMap<>(mastery.casts()), new HashMap<>(mastery.perks()));
        this.affinity = new Affinity(new HashMap<>(affinity.points()), new ArrayList<>(affinity.chosen()));
        this.hunter = new HashMap<>(hunter);
        this.bestiary = new HashMap<>(bestiary);
        this.riftKills = new HashMap<>(riftKills);
        this.spent = new HashMap<>(spent);
        this.cosmetics = new LinkedHashSet<>(cosmetics);
        this.hexLog = new ArrayList<>(hexLog);
        this.stats = new Stats(new HashMap<>(stats.totals()),
            new HashMap<>(stats.damageByElement()), new HashMap<>(stats.kills()));
        this.weekly = weekly;
        this.ap = wallet.ap();
        this.apEarned = wallet.apEarned();
        this.titles = new LinkedHashSet<>(wallet.titles());
        this.title = wallet.title();
        this.cards = new LinkedHashSet<>(wallet.cards());
        this.equipped = new ArrayList<>(wallet.equipped());
    }

    /** The zero wallet - no Attunement, no titles, no cards, nothing focused. */
    private static Wallet emptyWallet() {
        // Fresh collections per call. The constructor copies them again, so a Progress never holds
        // these instances.
        return new Wallet(0, 0L, new LinkedHashSet<>(), Optional.empty(),
            new LinkedHashSet<>(), new ArrayList<>());
    }

    // ---- persistence projection ----

    private Wallet wallet() {
        // Passes the live collections. The codec getters copy titles and cards into lists when
        // encoding.
        return new Wallet(ap, apEarned, titles, title, cards, equipped);
    }

    // ---- access ----

    /** The player's mastery data record. */
    public Mastery mastery() {
        return mastery;
    }

    /** The player's affinity data record. */
    public Affinity affinity() {
        return affinity;
    }

    /** The player's bestiary: lifetime slain counts per mob (the levelling input). */
    public Map<ResourceLocation, Integer> bestiary() {
        return bestiary;
    }

    /** The player's pinned path (serialized form), for Path training. */
    public Optional<String> pathFocus() {
        return pathFocus;
    }

    /** Pin which path to train. */
    public void setPathFocus(Optional<String> path) {
        this.pathFocus = path;
        markBonusesDirty();
        markDirty();
    }

    /** The fragment kind each fragment spell grants. */
    public Map<ResourceLocation, ResourceLocation> fragmentKinds() {
        return fragmentKinds;
    }

    /** Rift wave kills per mob. */
    public Map<ResourceLocation, Integer> riftKills() {
        return riftKills;
    }

    /** How many kills of each mob are committed to levels. */
    public Map<ResourceLocation, Integer> spent() {
        return spent;
    }

    /** Kills free to spend on levels: bestiary count minus what is already committed. */
    public int freeKills(ResourceLocation mob) {
        // Clamped at zero so a spent count above the kill count never goes negative. Example: 12
        // kills, 5 spent gives 7; 4 kills, 9 spent gives 0.
        return Math.max(0, bestiary.getOrDefault(mob, 0) - spent.getOrDefault(mob, 0));
    }

    /** Unlocked cosmetic ids. */
    public Set<String> cosmetics() {
        return cosmetics;
    }

    /** The recent hex-cast consequence log (newest last). */
    public List<String> hexLog() {
        return hexLog;
    }

    /**
     * Append to the hex-cast consequence log, keeping only the 12 most recent entries.
     *
     * @param entry the consequence string to log
     */
    public void logHex(String entry) {
        // The while loop, not a single removal, also trims a list loaded with more than 12
        // entries. The oldest entry is at index 0, so it is the one dropped: the 13th add leaves
        // entries 2 to 13.
        hexLog.add(entry);
        while (hexLog.size() > 12) hexLog.remove(0);
        markDirty();
    }

    /** Whether a cosmetic by this id is unlocked. */
    public boolean hasCosmetic(String id) {
        return cosmetics.contains(id);
    }

    /** The player's hunter data record. */
    public Map<ResourceLocation, Integer> hunter() {
        return hunter;
    }

    /** The player's prestige-stats data record. */
    public Stats stats() {
        return stats;
    }

    /** The player's weekly-challenge data record. */
    public Weekly weekly() {
        return weekly;
    }

    /**
     * Replace the weekly challenge with a freshly rolled one.
     *
     * @param week the new week index
     * @param goals the rolled weekly-goal ids
     */
    public void newWeek(long week, List<ResourceLocation> goals) {
        // A new week starts with empty progress and done, so nothing from the previous week's
        // goals carries over.
        this.weekly = new Weekly(week, new ArrayList<>(goals), new HashMap<>(), new LinkedHashSet<>());
        markDirty();
    }

    /** The player's current Attunement Points balance. */
    public int ap() {
        return ap;
    }

    /** The player's lifetime Attunement Points earned (never decreases). */
    public long apEarned() {
        return apEarned;
    }

    /**
     * Add Attunement Points to the balance and the lifetime earned total.
     *
     * @param amount the positive amount to grant (ignored if &le; 0)
     */
    public void earnAp(int amount) {
        // Both counters move together here. The balance alone moves in spendAp and refundAp.
        if (amount <= 0) return;
        ap += amount;
        apEarned += amount;
        markDirty();
    }

    /**
     * Spend Attunement Points if the balance covers it (all-or-nothing).
     *
     * @param amount the amount to spend
     * @return {@code true} if the points were deducted, {@code false} if short
     */
    public boolean spendAp(int amount) {
        // A negative amount is refused, so spending can never raise the balance. Spending exactly
        // the balance is allowed and leaves 0.
        if (amount < 0 || ap < amount) return false;
        ap -= amount;
        markDirty();
        return true;
    }

    /** The player's unlocked titles. */
    public Set<ResourceLocation> titles() {
        return titles;
    }

    /** The player's currently worn title (if any). */
    public Optional<ResourceLocation> title() {
        return title;
    }

    /**
     * Set the worn title and flag bonuses for recompute (a title's perks can change).
     *
     * @param t the title to wear, or empty to wear none
     */
    public void wearTitle(Optional<ResourceLocation> t) {
        // markBonusesDirty also sets dirty, so the worn title is persisted as well as recomputed.
        this.title = t;
        markBonusesDirty();
    }

    /** The player's owned perk-card ids. */
    public Set<ResourceLocation> cards() {
        return cards;
    }

    /** For each owned card, how much of its cost was paid - so forgetting refunds the right amount. */
    public Map<ResourceLocation, Integer> cardPaid() {
        return cardPaid;
    }

    /**
     * Refund Attunement Points outright (forgetting a card/upgrade); deliberately no
     * lifetime-earned bump - {@code apEarned} measures earning, not net holdings.
     *
     * @param amount the positive amount to refund (ignored if &le; 0)
     */
    public void refundAp(int amount) {
        if (amount <= 0) return;
        ap += amount;
        markDirty();
    }

    /** The player's currently equipped keystones. */
    public List<ResourceLocation> equipped() {
        return equipped;
    }

    /** Bump an open-map stat counter. */
    public void addStat(String key, long amount) {
        // A key not yet present starts at amount. A negative amount lowers the total.
        stats.totals().merge(key, amount, Long::sum);
        markDirty();
    }

    // ---- persistence flags ----

    /** Flag the record for persistence. */
    public void markDirty() {
        dirty = true;
    }

    /** Flag attribute bonuses for recompute, and the record for persistence. */
    public void markBonusesDirty() {
        bonusesDirty = true;
        dirty = true;
    }

    /**
     * Take and clear the pending-save flag.
     *
     * @return {@code true} if there were unsaved changes
     */
    boolean takeDirty() {
        // Read-then-clear, so each change is reported to exactly one caller.
        boolean d = dirty;
        dirty = false;
        return d;
    }

    /**
     * Take and clear the pending-recompute flag for attribute bonuses.
     *
     * @return {@code true} if bonuses need recalculating
     */
    boolean takeBonusesDirty() {
        boolean d = bonusesDirty;
        bonusesDirty = false;
        return d;
    }

    /** The mutable set of attribute ids {@link ProgressBonuses} has touched (for
     *  sweeping bonuses that have since gone inactive). */
    public Set<ResourceLocation> touchedAttributes() {
        return touched;
    }

    /**
     * Force a bonus recompute without flagging the record for persistence.
     */
    public void forceBonuses() {
        // For re-applying modifiers when nothing persisted changed; leaves dirty untouched.
        this.bonusesDirty = true;
    }
}
