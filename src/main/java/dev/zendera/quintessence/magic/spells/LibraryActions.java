/*
 * Applies one library panel request to the player's SpellLibrary attachment: each branch checks
 * its inputs, builds a new library value from the old one, stores it with setData, and returns a
 * Result for the caller. Loading a saved spell goes through Inscription.inscribe, so it is judged
 * like a hand-drawn one, and fusing compiles the combined pattern before any essences are paid.
 * FULL and DUPLICATE are shown to the player through say; other refusals either return silently or
 * show the failure message themselves.
 */
package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.network.LibraryActionPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Applies the spell library panel's actions server-side. */
public final class LibraryActions {

    public enum Result {
        OK, EMPTY_SLOT, FULL, DUPLICATE, NO_ENTRY, REFUSED, NO_ESSENCE
    }

    private LibraryActions() {
    }

    public static Result apply(ServerPlayer p, LibraryActionPayload a) {
        SpellLibrary lib = p.getData(QAttachments.LIBRARY);
        switch (a.action()) {
            case LibraryActionPayload.SAVE -> {
                // An out-of-range slot is reported the same way as an empty one.
                if (a.slot() < 0 || a.slot() >= Grimoire.rows(p)) return Result.EMPTY_SLOT;
                Optional<SpellMatrix> matrix = p.getData(QAttachments.GRIMOIRE).get(a.slot());
                if (matrix.isEmpty()) return Result.EMPTY_SLOT;
                if (lib.full()) return say(p, Result.FULL);
                if (lib.has(matrix.get())) return say(p, Result.DUPLICATE);
                // The new entry is stamped with the current game time.
                p.setData(QAttachments.LIBRARY, lib.with(matrix.get(), p.level().getGameTime()));
                return Result.OK;
            }
            case LibraryActionPayload.DELETE -> {
                if (lib.get(a.index()).isEmpty()) return Result.NO_ENTRY;
                p.setData(QAttachments.LIBRARY, lib.without(a.index()));
                return Result.OK;
            }
            case LibraryActionPayload.RENAME -> {
                if (lib.get(a.index()).isEmpty()) return Result.NO_ENTRY;
                p.setData(QAttachments.LIBRARY, lib.renamed(a.index(), a.name()));
                return Result.OK;
            }
            case LibraryActionPayload.FAVOURITE -> {
                if (lib.get(a.index()).isEmpty()) return Result.NO_ENTRY;
                p.setData(QAttachments.LIBRARY, lib.toggled(a.index()));
                return Result.OK;
            }
            case LibraryActionPayload.TO_SLOT -> {
                Optional<SpellLibrary.Entry> e = lib.get(a.index());
                if (e.isEmpty()) return Result.NO_ENTRY;
                // Loading inscribes the saved pattern onto the slot.
                Casting.Failure f = Inscription.inscribe(p, a.slot(), Optional.of(e.get().matrix()));
                if (f != Casting.Failure.NONE) {
                    p.displayClientMessage(Component.translatable(
                            "quintessence.fail." + f.name().toLowerCase(java.util.Locale.ROOT)), true);
                    return Result.REFUSED;
                }
                return Result.OK;
            }
            case LibraryActionPayload.FUSE -> {
                return fuse(p, lib, a.index(), a.slot());
            }
            default -> {
                return Result.REFUSED;
            }
        }
    }

    /**
     * Body plus carried rider, written as a new spell — an ordinary entry,
     * renamable and loadable like any other. Costs essences unless the player
     * can build instantly.
     */
    private static Result fuse(ServerPlayer p, SpellLibrary lib, int first, int second) {
        Optional<SpellLibrary.Entry> a = lib.get(first);
        Optional<SpellLibrary.Entry> b = lib.get(second);
        // Fusing an entry with itself is refused as if an entry were missing.
        if (a.isEmpty() || b.isEmpty() || first == second) return Result.NO_ENTRY;
        if (lib.full()) return say(p, Result.FULL);
        // The second spell's own rider is stripped before it is attached, so a fusion nests only
        // one level deep.
        SpellMatrix joined = a.get().matrix().withCarried(Optional.of(
                b.get().matrix().withCarried(Optional.empty())));
        // Slot -1 is passed because the joined pattern is only validated here; it is not written
        // to a grimoire slot.
        Casting.Failure f = Casting.compile(p.level().registryAccess(), joined, -1, p).failure();
        if (f != Casting.Failure.NONE) {
            p.displayClientMessage(Component.translatable(
                    "quintessence.fail." + f.name().toLowerCase(java.util.Locale.ROOT)), true);
            return Result.REFUSED;
        }
        // Duplicates are checked on the joined pattern, so fusing the same pair twice is caught.
        if (lib.has(joined)) return say(p, Result.DUPLICATE);
        int price = price();
        // Players who can build instantly skip the cost. Other players are checked before anything
        // is taken, so a short balance costs nothing.
        if (!p.getAbilities().instabuild) {
            if (Paths.countEssences(p) < price) {
                p.displayClientMessage(Component.translatable(
                        "quintessence.library.no_essence", price), true);
                return Result.NO_ESSENCE;
            }
            Paths.takeEssences(p, price);
        }
        p.setData(QAttachments.LIBRARY, lib.with(joined, p.level().getGameTime()));
        return Result.OK;
    }

    public static int price() {
        // The cost is twice the configured value: a setting of 3 makes a fusion cost 6 essences.
        return 2 * QConfig.get(
                QConfig.FUSION_ESSENCES);
    }

    private static Result say(ServerPlayer p, Result r) {
        p.displayClientMessage(Component.translatable("quintessence.library."
                + r.name().toLowerCase(java.util.Locale.ROOT)), true);
        return r;
    }
}
