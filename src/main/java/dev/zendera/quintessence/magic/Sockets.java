/*
 * Handles rune stone "pieces" in a player's inventory and carves new rune stones from blanks. A
 * Piece both builds a stack and recognises matching stacks; pieces tallies how many of each piece
 * a list of runes needs. has, take and give walk every inventory slot, and creative players skip
 * all three. take removes whatever it finds without checking totals, so callers need has first.
 * carve checks every requirement before it consumes anything.
 */
package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Rune stone pieces: counting, taking and giving them in a player's inventory, and carving new
 * rune stones from blanks. Pieces are identity-keyed: a stack matches its rune.
 */
public final class Sockets {
    private Sockets() {}

    /** An identity-keyed piece, matched against inventory stacks. */
    public sealed interface Piece permits RunePiece {
        ItemStack stack();

        boolean matches(ItemStack stack);
    }

    /**
     * Record equality is by rune id, so equal runes merge into one HashMap key with a summed
     * count.
     */
    public record RunePiece(ResourceLocation rune) implements Piece {
        @Override
        public ItemStack stack() {
            return runeStone(rune);
        }

        @Override
        public boolean matches(ItemStack stack) {
            // A stack matches only if it is a rune stone whose RUNE component equals this id;
            // stone items without the component never match.
            return stack.is(QItems.RUNE_STONE.get())
                    && rune.equals(stack.get(QDataComponents.RUNE.get()));
        }
    }

    public static ItemStack runeStone(ResourceLocation rune) {
        ItemStack stack = new ItemStack(QItems.RUNE_STONE.get());
        stack.set(QDataComponents.RUNE.get(), rune);
        return stack;
    }

    /** Counts one rune stone piece for each present rune. */
    public static Map<Piece, Integer> pieces(List<Optional<ResourceLocation>> runes) {
        Map<Piece, Integer> out = new HashMap<>();
        for (Optional<ResourceLocation> r : runes) {
            r.ifPresent(id -> out.merge(new RunePiece(id), 1, Integer::sum));
        }
        return out;
    }

    public static int count(Player p, Piece piece) {
        int n = 0;
        var inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // Whole stack counts are summed across every slot the inventory reports.
            if (piece.matches(s)) n += s.getCount();
        }
        return n;
    }

    public static boolean has(Player p, Map<Piece, Integer> need) {
        // Creative players always pass, and an empty requirement map also passes.
        if (p.getAbilities().instabuild) return true;
        for (var e : need.entrySet()) {
            if (count(p, e.getKey()) < e.getValue()) return false;
        }
        return true;
    }

    public static void take(ServerPlayer p, Map<Piece, Integer> need) {
        if (p.getAbilities().instabuild) return;
        var inv = p.getInventory();
        for (var e : need.entrySet()) {
            int left = e.getValue();
            // Slots are drained in index order until the need is met; if there is not enough,
            // whatever was found is removed and the shortfall is silently ignored.
            for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
                ItemStack s = inv.getItem(i);
                if (!e.getKey().matches(s)) continue;
                int n = Math.min(left, s.getCount());
                s.shrink(n);
                left -= n;
            }
        }
        inv.setChanged();
    }

    // ---- carving rune stones ----------------------------------------------------------

    /** Outcome of {@link #carve}. */
    public enum Carve { DONE, UNKNOWN_RUNE, NOT_LEARNED, NO_BLANK, NO_LEVELS }

    /** Levels carving a rune takes: tier 1 free, each tier up one level more. */
    public static int carveLevels(Rune rune) {
        // For example, a tier 1 rune costs 0 levels and a tier 3 rune costs 2.
        return rune.tier() - 1;
    }

    public static Carve carve(ServerPlayer p, ResourceLocation id) {
        Rune rune = p.level().registryAccess().registryOrThrow(QDatapackRegistries.RUNE).get(id);
        // The checks run in a fixed order: unknown rune, then not learned, then, for non-creative
        // players, no blank before too few levels.
        if (rune == null) return Carve.UNKNOWN_RUNE;
        if (!p.getData(QAttachments.KNOWLEDGE).knowsRune(id)) return Carve.NOT_LEARNED;
        boolean creative = p.getAbilities().instabuild;
        int levels = carveLevels(rune);
        if (!creative) {
            int slot = -1;
            // The loop stops at the first blank, so the lowest-index slot pays.
            for (int i = 0; i < p.getInventory().getContainerSize() && slot < 0; i++) {
                if (p.getInventory().getItem(i).is(QItems.RUNE_BLANK.get())) slot = i;
            }
            if (slot < 0) return Carve.NO_BLANK;
            if (p.experienceLevel < levels) return Carve.NO_LEVELS;
            // The blank and the levels are taken only after both checks have passed, so a failed
            // carve costs nothing.
            p.getInventory().getItem(slot).shrink(1);
            p.giveExperienceLevels(-levels);
        }
        ItemStack stone = runeStone(id);
        // If the inventory is full, the stone is dropped at the player instead of lost.
        if (!p.getInventory().add(stone)) p.drop(stone, false);
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.GRINDSTONE_USE, SoundSource.PLAYERS, 0.7f, 1.3f);
        return Carve.DONE;
    }

    /** Gives the pieces to the player, dropping what doesn't fit; nothing in creative. */
    public static void give(ServerPlayer p, Map<Piece, Integer> pieces) {
        if (p.getAbilities().instabuild) return;
        pieces.forEach((piece, n) -> {
            // One stack is built and added per unit, so leftovers drop one item at a time.
            for (int i = 0; i < n; i++) {
                ItemStack stack = piece.stack();
                if (!p.getInventory().add(stack)) p.drop(stack, false);
            }
        });
    }
}
