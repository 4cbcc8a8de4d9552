package dev.zendera.quintessence.magic.infusion;

import dev.zendera.quintessence.compat.Worn;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.registry.QDataComponents;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/// Mana cells as a carried reservoir: carried and worn cells count toward
/// infusing, and paying drains the emptiest cell first.
public final class Cells {

    private Cells() {}

    /// Total cell mana the player carries.
    public static int total(Player p) {
        int n = 0;
        // Mana is counted per cell, so a stack of sealed cells counts mana times its count.
        for (var s : Worn.everything(p)) n += ManaCellItem.mana(s.get()) * s.get().getCount();
        return n;
    }

    /// Drain up to `amount` across cells, emptiest first. Returns how much of
    /// `amount` was covered.
    ///
    /// From tech stage 2 on, each point taken from a cell covers more of the
    /// demand (see [QConfig#TECH_CELL_SAVE]).
    public static float pay(Player p, float amount) {
        var sources = Worn.everything(p);
        // Example: a TECH_CELL_SAVE of 0.25 gives a factor of 0.75. A demand of 8 takes ceil(6) =
        // 6 points, which cover 8.
        float factor = Paths.techStage(p) >= 2 ? 1 - (float) QConfig.get(QConfig.TECH_CELL_SAVE) : 1;
        float left = amount;
        // Each pass drains one cell. The loop stops when the demand is covered or no cell has mana
        // left. Because of the ceil, `left` can go below zero.
        while (left > 0) {
            Worn.Slot best = null;
            int bestMana = Integer.MAX_VALUE;
            for (var s : sources) {
                int m = ManaCellItem.mana(s.get());
                // Strict less-than: among equally empty cells, the first slot in Worn.everything
                // order is used.
                if (m > 0 && m < bestMana) {
                    best = s;
                    bestMana = m;
                }
            }
            if (best == null) break;

            var stack = best.get();
            var kind = ((ManaCellItem) stack.getItem()).kind(stack);
            var rest = stack.copy();
            rest.shrink(1);
            // At most one cell's worth per pass. Example, factor 1: left 5 and a cell of 3 gives
            // take 3, leaving 2 for the next pass.
            int take = (int) Math.min(bestMana, Math.ceil(left * factor));
            left -= take / factor;

            // A drained cell stays sealed with what is left, or turns empty.
            ItemStack after = bestMana - take > 0 ? ManaCellItem.sealed(kind, bestMana - take) : ManaCellItem.empty(kind);
            // An empty `rest` means the slot held a single cell.
            if (rest.isEmpty()) {
                best.set(after);
            } else {
                // One cell out of a stack was drained: the rest of the stack
                // keeps the slot and the drained cell goes to the inventory.
                best.set(rest);
                // If the inventory is full, the drained cell is dropped at the player's feet.
                if (!p.getInventory().add(after)) p.drop(after, false);
            }
        }
        p.getInventory().setChanged();
        // The result is clamped so overshoot from rounding never reports more than `amount`. It is
        // less than `amount` when the cells ran dry.
        return amount - Math.max(0, left);
    }

    /// Top up the least filled, partly filled single cell with up to `amount`.
    /// Returns how much was put in.
    public static int refill(Player p, int amount) {
        Worn.Slot best = null;
        int bestMana = Integer.MAX_VALUE;
        for (var s : Worn.everything(p)) {
            var stack = s.get();
            // Only a cell that is not stacked is filled in place.
            if (stack.getItem() instanceof ManaCellItem cell && stack.getCount() == 1) {
                int m = ManaCellItem.mana(stack);
                // Empty cells (0) and full cells are skipped; this never refills an empty cell.
                if (m > 0 && m < cell.kind(stack).max() && m < bestMana) {
                    best = s;
                    bestMana = m;
                }
            }
        }
        if (best == null) return 0;

        var kind = ((ManaCellItem) best.get().getItem()).kind(best.get());
        // Example: max 100, holding 70, amount 50 gives put 30.
        int put = Math.min(amount, kind.max() - bestMana);
        best.set(ManaCellItem.sealed(kind, bestMana + put));
        p.getInventory().setChanged();
        return put;
    }

    public static CellData data(ItemStack stack) {
        // This is null when the stack has no CELL component.
        return stack.get(QDataComponents.CELL.get());
    }
}
