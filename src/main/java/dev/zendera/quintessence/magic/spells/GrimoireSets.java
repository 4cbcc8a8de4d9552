package dev.zendera.quintessence.magic.spells;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ultimate.Judgement;
import dev.zendera.quintessence.magic.world.Duels;
import dev.zendera.quintessence.registry.QAttachments;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

/** Grimoire sets: the player owns several complete grimoires, the active one living in the
 * {@link Grimoire} attachment and the others stored here. */
public final class GrimoireSets {
    /** Upper bound on the number of sets. */
    public static final int MAX_SETS = 8;

    /** One stored set: a name (blank for the default "Set N") and its grimoire. */
    public record Entry(String name, Grimoire grimoire) {
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("name", "").forGetter(Entry::name),
                Grimoire.CODEC.fieldOf("grimoire").forGetter(Entry::grimoire)
        ).apply(i, Entry::new));
        static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Entry::name,
                Grimoire.STREAM_CODEC, Entry::grimoire,
                Entry::new);
    }

    /**
     * The stored list may be shorter than the configured count, and switchTo pads it before use.
     */
    public static final Codec<GrimoireSets> CODEC = RecordCodecBuilder.create(i -> i.group(
            Entry.CODEC.listOf().optionalFieldOf("sets", List.of()).forGetter(s -> s.sets),
            Codec.intRange(0, MAX_SETS - 1).optionalFieldOf("active", 0).forGetter(s -> s.active)
    ).apply(i, GrimoireSets::new));

    /** All sets on the wire. */
    public static final StreamCodec<ByteBuf, GrimoireSets> STREAM_CODEC = StreamCodec.composite(
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_SETS)), s -> s.sets,
            ByteBufCodecs.VAR_INT, s -> s.active,
            GrimoireSets::new);

    private final List<Entry> sets;
    private int active;

    public GrimoireSets() {
        this(List.of(), 0);
    }

    private GrimoireSets(List<Entry> sets, int active) {
        this.sets = new ArrayList<>(sets);
        // `active` is kept as given, wire values included. Readers clamp it through active().
        this.active = active;
    }

    /** The configured set count, clamped to [1, MAX_SETS]. */
    public static int count() {
        return Math.max(1, Math.min(MAX_SETS, QConfig.get(QConfig.GRIMOIRE_SETS)));
    }

    public int active() {
        // Clamps when the configured count has shrunk. Example: stored 5 with count 3 gives 2.
        return Math.min(active, Math.max(0, count() - 1));
    }

    public String name(int i) {
        // A set with no stored entry has a blank name and so shows the default title.
        return i >= 0 && i < sets.size() ? sets.get(i).name() : "";
    }

    /** The display title: the custom name, else the default "Set N". */
    public Component title(int i) {
        String n = name(i);
        // Shown as one-based, so index 0 is "Set 1".
        return n.isBlank() ? Component.translatable("quintessence.sets.default", i + 1) : Component.literal(n);
    }

    /** The stored grimoire at `i`, or an empty one. For the active set the live data is the
     * player's {@link Grimoire} attachment, not this copy. */
    public Grimoire stored(int i) {
        // Returns a fresh grimoire that is not stored, so changes to it are lost.
        return i >= 0 && i < sets.size() ? sets.get(i).grimoire() : new Grimoire();
    }

    /**
     * Appends blank-named empty sets until the list reaches n.
     */
    private void pad(int n) {
        while (sets.size() < n) sets.add(new Entry("", new Grimoire()));
    }

    /** Switch to set `to`: the live grimoire is stored back into the current set (keeping its
     * name), then the chosen set is copied into the live grimoire. SLOT_LOCKED for an invalid or
     * already active set; BUSY while casting, held by Judgement or in a duel. */
    public static Casting.Failure switchTo(ServerPlayer p, int to) {
        int count = count();
        GrimoireSets s = p.getData(QAttachments.GRIMOIRE_SETS);
        // Compared against the clamped active index, as `from` is below.
        if (to < 0 || to >= count || to == s.active()) return Casting.Failure.SLOT_LOCKED;
        if (Casting.isCasting(p)
                || Judgement.holds(p.getUUID())
                || Duels.inDuel(p.getUUID())) {
            return Casting.Failure.BUSY;
        }
        // Padding first guarantees that both `from` and `to` exist for the set() and get() below.
        s.pad(count);
        Grimoire live = p.getData(QAttachments.GRIMOIRE);
        // Save the outgoing set (keeping its name), then load the incoming one over the live grimoire.
        int from = s.active();
        // A copy is required: `live` stays the attachment object and is overwritten on the next
        // line.
        s.sets.set(from, new Entry(s.sets.get(from).name(), live.copy()));
        // Overwrites in place, so the attachment keeps its identity.
        live.copyFrom(s.sets.get(to).grimoire());
        s.active = to;
        // Both attachments changed, so both are synced.
        p.syncData(QAttachments.GRIMOIRE);
        p.syncData(QAttachments.GRIMOIRE_SETS);
        p.displayClientMessage(Component.translatable("quintessence.sets.switched", s.title(to)), true);
        return Casting.Failure.NONE;
    }

}
