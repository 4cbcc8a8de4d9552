package dev.zendera.quintessence.magic.travel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Every place a player has marked as an anchor, oldest first.
 */
public final class AnchorList {

    public static final int VERSION = 1;

    public static final Codec<AnchorList> CODEC = RecordCodecBuilder.create(i -> i.group(
            GlobalPos.CODEC.listOf().optionalFieldOf("places", List.of()).forGetter(a -> a.places)
    ).apply(i, AnchorList::new));

    private List<GlobalPos> places;

    public AnchorList() {
        this(List.of());
    }

    private AnchorList(List<GlobalPos> places) {
        // Kept as an unmodifiable copy and replaced rather than changed, so a list handed out by
        // places() never shifts under its reader.
        this.places = List.copyOf(places);
    }

    public List<GlobalPos> places() {
        return places;
    }

    /** The most recent anchor. */
    public Optional<GlobalPos> latest() {
        return places.isEmpty() ? Optional.empty() : Optional.of(places.get(places.size() - 1));
    }

    /** Mark a place, keeping at most max, oldest going first. */
    public void add(GlobalPos pos, int max) {
        List<GlobalPos> next = new ArrayList<>(places);
        // Removing first moves an existing anchor to the newest end, so one place is never listed
        // twice.
        next.remove(pos);
        next.add(pos);
        while (next.size() > Math.max(1, max)) next.remove(0);
        places = List.copyOf(next);
    }

    public void clear() {
        places = List.of();
    }

    /** The player's anchors, created if absent. */
    public static AnchorList of(ServerPlayer p) {
        return p.getData(QAttachments.ANCHORS);
    }

    /** Read without forcing an attachment onto somebody who has none. */
    public static Optional<GlobalPos> latest(ServerPlayer p) {
        // of() would create an empty attachment just by asking.
        return p.hasData(QAttachments.ANCHORS) ? of(p).latest() : Optional.empty();
    }

    /** Mark a place, keeping as many as the config allows. */
    public static void mark(ServerPlayer p, GlobalPos pos) {
        of(p).add(pos, QConfig.get(QConfig.ANCHOR_MAX));
    }
}
