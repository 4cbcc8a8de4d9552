package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.api.event.ProgressEvent;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.path.PathEvents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Spell mastery: per-spell casts drive a kept rank; each rank offers a choice of
 * perk modifiers — **Power** (more effect), **Thrift** (less mana), **Haste** (less
 * cooldown) — applied automatically at cast time.
 *
 * <p>Each cast adds 1 to a per-spell counter; the rank is the number of configured
 * thresholds crossed. Each rank crossed pays AP from {@code mastery.ap}.
 */
public final class Mastery {

    /** Perk modifier kinds — one char each in the player's mastery string. */
    public static final char POWER = 'P';
    public static final char THRIFT = 'T';
    public static final char HASTE = 'H';
    public static final char UNPICKED = '-';

    /** A spell's resolved modifiers, applied once at cast. */
    public record Mods(double power, double mana, double cooldown) {
        public static final Mods NONE = new Mods(1, 1, 1);
    }

    private Mastery() {}

    /** Cast count for {@code spell} (0 if never cast). */
    public static int casts(Progress p, ResourceLocation spell) {
        return p.mastery().casts().getOrDefault(spell, 0);
    }

    /** Rank reached for {@code spell}: 0..n by cast thresholds. */
    public static int rank(Progress p, ResourceLocation spell) {
        return Progression.tier(casts(p, spell), QConfig.ints(QConfig.MASTERY_THRESHOLDS));
    }

    /** The perk string for {@code spell}, padded with '-' to the current rank. */
    public static String perks(Progress p, ResourceLocation spell) {
        int rank = rank(p, spell);
        StringBuilder sb = new StringBuilder(p.mastery().perks().getOrDefault(spell, ""));
        while (sb.length() < rank) sb.append(UNPICKED);
        // Stored picks beyond the current rank are cut off, so they do not apply until the rank is
        // reached again.
        return sb.substring(0, rank);
    }

    /** Pure: turn a perk string + tuning into modifiers. Any char other than T or H, unpicked included, counts as Power. */
    public static Mods mods(String perks, double power, double thrift, double haste) {
        int p = 0, t = 0, h = 0;
        for (char c : perks.toCharArray()) switch (c) {
            case HASTE -> h++;
            case THRIFT -> t++;
            default -> p++;
        }
        // Example: power 0.1, thrift 0.2, perks "PTT" gives power 1.1, mana 0.8^2 = 0.64, cooldown
        // 1. The 0.1 floor keeps mana and cooldown from going to zero or below however many picks
        // stack.
        return new Mods(1 + p * power, Math.max(0.1, Math.pow(1 - thrift, t)), Math.max(0.1, Math.pow(1 - haste, h)));
    }

    /** Modifiers for casting {@code spell} as this player. */
    public static Mods mods(Progress p, ResourceLocation spell) {
        String perks = perks(p, spell);
        // Rank 0 yields an empty string, so no config is read and the neutral modifiers apply.
        if (perks.isEmpty()) return Mods.NONE;
        return mods(perks, QConfig.get(QConfig.MASTERY_POWER), QConfig.get(QConfig.MASTERY_THRIFT),
                QConfig.get(QConfig.MASTERY_HASTE));
    }

    /** Record one counted cast; award a rank milestone's AP if it crosses one. */
    public static void onCast(ServerPlayer player, ResourceLocation spell) {
        Progress p = Progression.of(player);
        // The rank is taken before and after the increment, so this block runs only on the cast
        // that crosses a threshold.
        int before = rank(p, spell);
        p.mastery().casts().merge(spell, 1, Integer::sum);
        p.markDirty();
        int after = rank(p, spell);
        if (after > before) {
            List<Integer> ap = QConfig.ints(QConfig.MASTERY_AP);
            // AP is looked up for the new rank only, while path events below fire once for each
            // rank crossed.
            Progression.award(player, Progression.byRank(ap, after),
                    Component.translatable("quintessence.mastery.rank",
                            Progression.name("spell", spell), after));
            Challenges.record(player, ChallengeDef.Goal.MASTERY_RANKS, null, 1L);
            for (int r = before + 1; r <= after; r++) PathEvents.onMastery(player, spell, r);
            MomentCards.title(player,
                    Component.translatable("quintessence.moment.mastery", after),
                    Progression.name("spell", spell),
                    0xE3B341);
            NeoForge.EVENT_BUS.post(
                    new ProgressEvent.MasteryRank(player, spell, after));
        }
    }

    /** Pick a perk (P/T/H) for {@code spell} at the given 1-based rank. */
    public static boolean pick(ServerPlayer player, ResourceLocation spell, int rank, char perk) {
        // Only P, T or H can be stored. '-' cannot be picked, so a rank cannot be reset to
        // unpicked.
        if (perk != POWER && perk != THRIFT && perk != HASTE) return false;
        Progress p = Progression.of(player);
        String current = perks(p, spell);                 // current rank, padded
        // A pick may only target a rank already reached. Earlier unpicked ranks stay '-' from the
        // padding.
        if (rank < 1 || rank > current.length()) return false;
        StringBuilder sb = new StringBuilder(current);
        sb.setCharAt(rank - 1, perk);
        // This overwrites the stored string with one trimmed to the current rank, so any stored
        // picks past it are dropped.
        p.mastery().perks().put(spell, sb.toString());
        p.markDirty();
        return true;
    }
}
