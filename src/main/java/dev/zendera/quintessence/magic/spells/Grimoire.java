package dev.zendera.quintessence.magic.spells;

import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.ultimate.Judgement;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/** The player's grimoire: castable slots (config {@code grimoire.slots}) followed by storage rows,
 * up to {@link #MAX_SLOTS} in total, plus the selected slot. */
public final class Grimoire {
    public static final int VERSION = 2;
    public static final int MAX_SLOTS = 16;
    /** The most castable slots the wheel shows. */
    public static final int WHEEL_MAX = 5;
    /** Base storage rows past the castable slots — `extra_slots` adds onto these. */
    public static final int BASE_STORAGE = 2;

    /** The castable-slot count: the configured count, limited by {@link #WHEEL_MAX}. */
    public static int slots(LivingEntity p) {
        return SlotMove.castableCount(QConfig.get(QConfig.GRIMOIRE_SLOTS), WHEEL_MAX);
    }

    /** Storage rows: base plus the extra_slots attribute, limited so the total stays within
     * MAX_SLOTS. */
    public static int storage(LivingEntity p) {
        // The attribute is floored, so fractional extra slots count for nothing.
        int extra = (int) Math.floor(SpellStats.get(p, QAttributes.EXTRA_SLOTS));
        return SlotMove.storageCount(slots(p), BASE_STORAGE, extra, MAX_SLOTS);
    }

    /** Total grimoire rows (castable + storage). */
    public static int rows(LivingEntity p) {
        return slots(p) + storage(p);
    }

    /** True iff slot `i` is a storage row. */
    public static boolean isStorage(LivingEntity p, int i) {
        return SlotMove.storage(i, slots(p), rows(p));
    }

    /** Swap two rows. SLOT_LOCKED for identical or out-of-range rows; BUSY while the player is held
     * by Judgement or is casting from one of the two rows. Rejected moves change nothing. */
    public static Casting.Failure move(ServerPlayer p, int a, int b) {
        int n = rows(p);
        // Range is checked before the busy states, so a bad row reports SLOT_LOCKED even while the
        // player is busy.
        if (a == b || a < 0 || b < 0 || a >= n || b >= n) return Casting.Failure.SLOT_LOCKED;
        if (Judgement.holds(p.getUUID())) return Casting.Failure.BUSY;
        if (Casting.isCasting(p)) {
            // Only the row being cast from is locked. Other rows may still be swapped mid-cast.
            int live = p.getData(QAttachments.CAST).slot();
            if (live == a || live == b) return Casting.Failure.BUSY;
        }
        p.getData(QAttachments.GRIMOIRE).swap(a, b);
        return Casting.Failure.NONE;
    }

    /** Save-version migrations: version 1 wraps the bare slot data into
     * {"slots": <old data>, "selected": 0}. */
    public static final Map<Integer, UnaryOperator<Dynamic<Tag>>> MIGRATIONS = Map.of(
            1, d -> d.emptyMap().set("slots", d).set("selected", d.createInt(0)));

    // One occupied slot as saved; empty slots are not written.
    private record Slot(int index, SpellMatrix matrix) {
        /**
         * The index range is enforced on decode, which lets fromSlots index the array directly.
         */
        static final Codec<Slot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, MAX_SLOTS - 1).fieldOf("slot").forGetter(Slot::index),
                SpellMatrix.CODEC.fieldOf("matrix").forGetter(Slot::matrix)
        ).apply(i, Slot::new));
    }

    /**
     * Only occupied slots are written. A missing list or selection loads as empty slots with slot
     * 0 selected.
     */
    public static final Codec<Grimoire> CODEC = RecordCodecBuilder.create(i -> i.group(
            Slot.CODEC.listOf().optionalFieldOf("slots", List.of()).forGetter(Grimoire::toSlots),
            Codec.intRange(0, MAX_SLOTS - 1).optionalFieldOf("selected", 0).forGetter(g -> g.selected)
    ).apply(i, Grimoire::fromSlots));

    /** The full grimoire on the wire. */
    public static final StreamCodec<ByteBuf, Grimoire> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(SpellMatrix.STREAM_CODEC).apply(ByteBufCodecs.list(MAX_SLOTS)),
            g -> Arrays.asList(g.slots),
            ByteBufCodecs.VAR_INT, g -> g.selected,
            Grimoire::new);

    /**
     * Always MAX_SLOTS long, whatever the player's row count. Rows past rows(p) still hold data.
     */
    private final Optional<SpellMatrix>[] slots = new Optional[MAX_SLOTS];
    private int selected;

    public Grimoire() {
        // Every element is a non-null Optional from here on.
        Arrays.fill(slots, Optional.empty());
    }

    private Grimoire(List<Optional<SpellMatrix>> slots, int selected) {
        this();
        // A shorter list leaves the remaining slots empty, and a longer one is cut at MAX_SLOTS.
        for (int i = 0; i < Math.min(MAX_SLOTS, slots.size()); i++) this.slots[i] = slots.get(i);
        // Wraps a wire value into range rather than rejecting it. Examples: -1 becomes 15 and 17
        // becomes 1.
        this.selected = Math.floorMod(selected, MAX_SLOTS);
    }

    private static Grimoire fromSlots(List<Slot> list, int selected) {
        Grimoire g = new Grimoire();
        // If an index repeats, the later entry wins.
        for (Slot s : list) g.slots[s.index()] = Optional.of(s.matrix());
        g.selected = selected;
        return g;
    }

    private static List<Slot> toSlots(Grimoire g) {
        List<Slot> out = new ArrayList<>();
        for (int i = 0; i < MAX_SLOTS; i++) {
            int index = i;
            g.slots[i].ifPresent(m -> out.add(new Slot(index, m)));
        }
        return out;
    }

    public Optional<SpellMatrix> get(int slot) {
        // An out-of-range read gives empty instead of throwing.
        return slot < 0 || slot >= MAX_SLOTS ? Optional.empty() : slots[slot];
    }

    /** Store a matrix, or clear the slot with an empty one. */
    public void set(int slot, Optional<SpellMatrix> matrix) {
        if (slot >= 0 && slot < MAX_SLOTS) slots[slot] = matrix;
    }

    public int selected() {
        return selected;
    }

    /** An independent copy. */
    public Grimoire copy() {
        Grimoire g = new Grimoire();
        g.copyFrom(this);
        return g;
    }

    /** Overwrite this grimoire's contents with `other`'s, keeping this object. */
    public void copyFrom(Grimoire other) {
        // Copies the Optional references, not the matrices inside them.
        System.arraycopy(other.slots, 0, this.slots, 0, MAX_SLOTS);
        this.selected = other.selected;
    }

    /** Swap two slots' contents; the selection follows whichever of the two it pointed at. */
    public void swap(int a, int b) {
        // Invalid or identical indices are a silent no-op.
        if (a < 0 || b < 0 || a >= MAX_SLOTS || b >= MAX_SLOTS || a == b) return;
        Optional<SpellMatrix> t = slots[a];
        slots[a] = slots[b];
        slots[b] = t;
        selected = SlotMove.followSelected(selected, a, b);
    }

    /** Select a slot; out-of-range slots are ignored. */
    public void select(int slot) {
        if (slot >= 0 && slot < MAX_SLOTS) selected = slot;
    }
}
