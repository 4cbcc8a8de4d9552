package dev.zendera.quintessence.magic.fragment;

import dev.zendera.quintessence.magic.spells.FormulaClues;
import dev.zendera.quintessence.magic.spells.FormulaDiscovery;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** Rules for reading a research note: which formula it reveals and when the note is spent. */
public final class Research {
    /** The outcome an item-use reports back to the use path. */
    public enum Result {LEARNED, NONE_LEFT, BAD_NOTE}

    private Research() {

    }


    /**
     * Of the candidate formulas, one with the most clue bits set; ties fall to
     * a random pick among them. With no clue bits anywhere, any candidate may
     * come up. Null when there are no candidates.
     */
    public static ResourceLocation pick(List<ResourceLocation> candidates, ToIntFunction<ResourceLocation> clueBits, RandomSource random) {
        if (candidates.isEmpty()) return null;
        // best starts at 0, so candidates whose lookup has no bits set never raise it.
        int best = 0;
        // The count is of set bits, not their value. For example, 0b101 scores 2 and beats 0b1000,
        // which scores 1.
        for (ResourceLocation c : candidates) best = Math.max(best, Integer.bitCount(clueBits.applyAsInt(c)));
        List<ResourceLocation> pool = candidates;
        // When every candidate scores zero, the whole list stays the pool.
        if (best > 0) {
            final int top = best;
            pool = candidates.stream().filter(c -> Integer.bitCount(clueBits.applyAsInt(c)) == top).toList();
        }
        return pool.get(random.nextInt(pool.size()));
    }

    /**
     * One note into a player's hands: picks a formula still unlearned in the
     * stamped school, learns it and spends one note. A note with no stamp, a
     * stamp that is not a school, or nothing left to learn keeps the note.
     */
    public static Result read(ServerPlayer p, ItemStack stack) {
        ResourceLocation school = Fragments.school(stack).orElse(null);
        // An unstamped note and a stamp outside the base schools are treated alike.
        if (school == null || !Fragments.isSchool(school)) {
            p.displayClientMessage(Component.translatable("quintessence.research.bad_note"), true);
            return Result.BAD_NOTE;
        }
        List<ResourceLocation> candidates = FormulaDiscovery.insightCandidates(p, school);
        if (candidates.isEmpty()) {
            p.displayClientMessage(Component.translatable("quintessence.research.none_left", Fragments.schoolName(school)), true);
            return Result.NONE_LEFT;
        }
        FormulaClues clues = p.getData(QAttachments.FORMULA_CLUES);
        ResourceLocation pick = pick(candidates, clues::get, p.getRandom());
        // If learning fails, the result reads as nothing left and the note is kept.
        if (!FormulaDiscovery.learn(p, pick, "quintessence.discovery.research")) return Result.NONE_LEFT;
        // The note is spent only after the formula was actually learned.
        stack.shrink(1);
        return Result.LEARNED;
    }
}
