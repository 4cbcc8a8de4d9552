/*
 * Keeps a bounded map of victims by UUID, each with name, skin, signature and kill time, and turns
 * an entry into a player form. with returns a new record instead of changing this one, trimming
 * the oldest entries, and form returns null for an id that is not recorded.
 */
package dev.zendera.quintessence.magic.morph;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Players this one has killed, whose faces they may wear. */
public record MorphPlayers(Map<UUID, MorphPlayers.Entry> killed) {

    /**
     * when is the killer's level game time at the kill; an entry decoded without it reads 0, so it
     * is among the first dropped.
     */
    public record Entry(String name, String skin, String signature, long when) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("name").forGetter(Entry::name),
                Codec.STRING.optionalFieldOf("skin", "").forGetter(Entry::skin),
                Codec.STRING.optionalFieldOf("signature", "").forGetter(Entry::signature),
                Codec.LONG.optionalFieldOf("when", 0L).forGetter(Entry::when)
        ).apply(i, Entry::new));
    }

    public static final MorphPlayers NONE = new MorphPlayers(Map.of());

    /** Most faces kept; the oldest are dropped first. */
    public static final int MAX = 64;

    public static final Codec<MorphPlayers> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Entry.CODEC)
                    .optionalFieldOf("killed", Map.of()).forGetter(MorphPlayers::killed)
    ).apply(i, MorphPlayers::new));

    public static final StreamCodec<ByteBuf, MorphPlayers> STREAM_CODEC = ByteBufCodecs.fromCodec(CODEC);

    public MorphPlayers with(UUID id, Entry entry) {
        Map<UUID, Entry> copy = new HashMap<>(killed);
        copy.put(id, entry);
        // Drop the oldest entries beyond MAX.
        while (copy.size() > MAX) {
            copy.remove(copy.entrySet().stream()
                    .min(Comparator.comparingLong(e -> e.getValue().when()))
                    .get().getKey());
        }
        // Map.copyOf makes the stored map unmodifiable.
        return new MorphPlayers(Map.copyOf(copy));
    }

    public MorphForm form(UUID id) {
        Entry e = killed.get(id);
        return e == null ? null : MorphForm.ofPlayer(id, e.name(), e.skin(), e.signature());
    }
}
