package dev.zendera.quintessence.magic.hex;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

// the set of hexes laid on one being. immutable.
public record HexSet(List<Hex> all) {

    public static final HexSet EMPTY = new HexSet(List.of());

    public static final Codec<HexSet> CODEC = Hex.CODEC.listOf().xmap(HexSet::new, HexSet::all);
    public static final StreamCodec<ByteBuf, HexSet> STREAM_CODEC =
            ByteBufCodecs.fromCodec(CODEC);

    public HexSet {
        // copies into an unmodifiable list, so a built set cannot change. null entries are
        // rejected.
        all = List.copyOf(all);
    }

    public boolean isEmpty() {
        return all.isEmpty();
    }

    public List<Hex> active(long now) {
        return all.stream().filter(h -> h.active(now)).toList();
    }

    // the still-active hex of this kind. a lapsed one counts as none.
    public Optional<Hex> get(HexKind kind, long now) {
        return all.stream().filter(h -> h.kind() == kind && h.active(now)).findFirst();
    }

    public boolean has(HexKind kind, long now) {
        return get(kind, now).isPresent();
    }

    // lay a hex. one per kind, longest burn wins, max bounds the whole set.
    public HexSet with(Hex hex, long now, int max) {
        List<Hex> out = new ArrayList<>();
        Hex keep = hex;
        for (Hex h : all) {
            // lapsed hexes are dropped here, so laying a hex also prunes the set.
            if (!h.active(now)) {
                continue;
            }
            if (h.kind() == hex.kind()) {
                // one of a kind, only the last to die matters.
                if (h.until() > hex.until()) {
                    // the existing hex outlasts the new one, so the new caster and element take
                    // over with the later end, the stronger strength and the nemesis mark that
                    // end belongs to.
                    keep = new Hex(hex.kind(), hex.caster(), hex.casterName(), hex.element(),
                            hex.start(), h.until(), Math.max(h.strength(), hex.strength()), h.nemesis());
                }
            } else {
                out.add(h);
            }
        }
        // the new hex goes in last, so the trimming below never drops it.
        out.add(keep);
        // pop the oldest when full.
        while (out.size() > Math.max(1, max)) {
            out.remove(0);
        }
        return new HexSet(out);
    }

    public HexSet without(HexKind kind) {
        // unlike pruned, these filters keep lapsed hexes.
        return new HexSet(all.stream().filter(h -> h.kind() != kind).toList());
    }

    public HexSet withoutNemesis(int nemesis) {
        return new HexSet(all.stream().filter(h -> h.nemesis() != nemesis).toList());
    }

    public HexSet withoutCaster(UUID caster) {
        return new HexSet(all.stream().filter(h -> !h.caster().equals(caster)).toList());
    }

    // keeps only the hexes that never expire.
    public HexSet permanentOnly() {
        return new HexSet(all.stream().filter(Hex::permanent).toList());
    }

    public HexSet pruned(long now) {
        return new HexSet(all.stream().filter(h -> h.active(now)).toList());
    }

    public HexSet replacing(Hex old, Hex fresh) {
        // matches by identity, so only that exact instance is swapped, not an equal copy.
        return new HexSet(all.stream().map(h -> h == old ? fresh : h).toList());
    }
}
