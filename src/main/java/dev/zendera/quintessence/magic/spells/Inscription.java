package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.magic.Discoveries;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.hints.Hint;
import dev.zendera.quintessence.magic.hints.Hints;
import dev.zendera.quintessence.magic.hints.SeenHints;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.network.SpellMomentPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Optional;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The shared inscription path: writing a pentagram onto the grimoire, including
 * loading a saved pattern, goes through here, so the writes are judged and
 * remembered identically.
 */
public final class Inscription {

    private Inscription() {
    }

    /**
     * Write a matrix onto a slot (empty clears it), judging and discovering it
     * on the way. A matrix that fails to inscribe just stays out.
     */
    public static Casting.Failure inscribe(ServerPlayer p, int slot, Optional<SpellMatrix> matrix) {
        // Slots past the player's current row count are refused the same way as locked ones,
        // before any judging or discovery.
        if (slot < 0 || slot >= Grimoire.rows(p)) return Casting.Failure.SLOT_LOCKED;
        // The slot being cast right now cannot be rewritten mid-cast; other slots can.
        if (Casting.isCasting(p) && p.getData(QAttachments.CAST).slot() == slot) return Casting.Failure.BUSY;
        Casting.Compiled forged = null;
        if (matrix.isPresent()) {
            // Clues and discovery run before compiling, so even a matrix that then fails to
            // compile or is refused still counts toward them.
            FormulaDiscovery.earnClues(p, matrix.get());
            FormulaDiscovery.discover(p, matrix.get());
            Casting.Compiled c = Casting.compile(p.level().registryAccess(), matrix.get(), slot, p);
            // A failed compile returns before the write, so the slot keeps its old contents.
            if (c.spell().isEmpty()) return c.failure();
            forged = c;
            // This runs before the rune and focus knowledge checks below, so a drawing is
            // discovered even when the write is then refused.
            Discoveries.discover(p, c.drawing()); // a new rune drawn is a discovery
            Knowledge k = p.getData(QAttachments.KNOWLEDGE);
            for (ResourceLocation r : matrix.get().runeIds()) {
                if (!k.knowsRune(r)) return Casting.Failure.RUNE_LOCKED;
            }
            if (matrix.get().focus().isPresent() && !k.knowsFocus(matrix.get().focus().get())) {
                return Casting.Failure.FOCUS_LOCKED;
            }
        }
        // Kept so that rewriting the same matrix into its slot does not replay the spell moment.
        Optional<SpellMatrix> before = p.getData(QAttachments.GRIMOIRE).get(slot);
        p.getData(QAttachments.GRIMOIRE).set(slot, matrix);
        p.syncData(QAttachments.GRIMOIRE);
        // Newly forging a top-tier spell is a visible event: the caster gets the
        // spell moment and the grimoire resonates audibly.
        if (forged != null && !matrix.equals(before)
                && forged.spell().get().fxTier() >= 3) {
            // Present here: forged is only set when the compile produced a spell.
            CompiledSpell spell = forged.spell().get();
            PacketDistributor.sendToPlayer(p,
                    new SpellMomentPayload(SpellMomentPayload.CREATED, spell.fxTier(), spell.color(), SpellNamer.name(spell)),
                    new CustomPacketPayload[0]);
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 1.0f, 0.7f);
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE,
                    SoundSource.PLAYERS, 0.8f, 1.4f);
        }
        // The grimoire reacting is the book's moment to speak: once for the
        // first forged spell (the library), once for the first real set.
        if (matrix.isPresent()) {
            SeenHints seen = p.getData(QAttachments.HINTS_SEEN);
            // The first inscription offers FIRST_INSCRIBE; every later one offers LIBRARY instead.
            Hints.offer(p, seen.has(Hint.FIRST_INSCRIBE) ? Hint.LIBRARY : Hint.FIRST_INSCRIBE);
            int filled = 0;
            // Counts a fixed 16 slots regardless of the player's current row count.
            for (int i = 0; i < 16; i++) {
                if (p.getData(QAttachments.GRIMOIRE).get(i).isPresent()) filled++;
            }
            if (filled >= 3 && GrimoireSets.count() > 1) Hints.offer(p, Hint.SETS);
        }
        return Casting.Failure.NONE;
    }
}
