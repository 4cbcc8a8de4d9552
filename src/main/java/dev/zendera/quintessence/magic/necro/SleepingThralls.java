/*
 * Stores thralls put to sleep as an immutable list of Sleeper records on a player attachment.
 * Sleeper.of captures a live mob and wake raises it again: named sleepers go through the
 * named-raise path keeping name and rank, others are raised by entity type alone. with and without
 * return new lists that the caller must store back on the player.
 */
package dev.zendera.quintessence.magic.necro;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.registry.QAttachments;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Thralls put to sleep and stored on the player, to be woken again later.
 */
public record SleepingThralls(List<SleepingThralls.Sleeper> list) {
    /**
     * One stored thrall: its entity type and, for named thralls, name and rank.
     */
    public record Sleeper(String type, String first, String epithet, int rank) {
        /**
         * Missing first and epithet decode as empty and a missing rank as -1, which is exactly the
         * unnamed form that of writes, so unnamed entries round-trip.
         */
        public static final Codec<Sleeper> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(Sleeper::type),
                Codec.STRING.optionalFieldOf("first", "").forGetter(Sleeper::first),
                Codec.STRING.optionalFieldOf("epithet", "").forGetter(Sleeper::epithet),
                Codec.INT.optionalFieldOf("rank", -1).forGetter(Sleeper::rank)
        ).apply(i, Sleeper::new));

        /**
         * Only the first name decides whether a sleeper is named; the epithet may be empty.
         */
        public boolean named() {
            return !first.isEmpty();
        }

        /** Captures a thrall's type and, if it is named, its name and rank. */
        public static Sleeper of(Mob m) {
            net.minecraft.resources.ResourceLocation kind = BuiltInRegistries.ENTITY_TYPE.getKey(m.getType());
            if (!Thralls.isNamed(m)) return new Sleeper(kind.toString(), "", "", -1);
            return new Sleeper(kind.toString(),
                    m.getPersistentData().getString("quintessence_named_first"),
                    m.getPersistentData().getString("quintessence_named_epithet"),
                    // A named thrall without a stored rank counts as rank 0.
                    m.getPersistentData().contains("quintessence_named_rank")
                            ? m.getPersistentData().getInt("quintessence_named_rank") : 0);
        }

        /** Raises this sleeper again at {@code at}: a named one keeps its name and rank. */
        public Thralls.Result wake(ServerPlayer p, Vec3 at) {
            // A stored rank of -1 is raised as rank 0.
            if (named()) return Thralls.raiseNamed(p, new NamedSouls.Soul(
                    type, first, epithet, Math.max(0, rank), List.of()), at);
            net.minecraft.resources.ResourceLocation kind = net.minecraft.resources.ResourceLocation.tryParse(type);
            // A type string that is not a valid resource location wakes nothing and reports
            // UNKNOWN_KIND.
            if (kind == null) return Thralls.Result.UNKNOWN_KIND;
            return Thralls.raise(p, kind, at, 1.0, true);
        }
    }

    public static final SleepingThralls EMPTY = new SleepingThralls(List.of());

    public static final Codec<SleepingThralls> CODEC = Sleeper.CODEC.listOf()
            .xmap(SleepingThralls::new, SleepingThralls::list);

    public static final StreamCodec<ByteBuf, SleepingThralls> STREAM_CODEC =
            ByteBufCodecs.fromCodec(CODEC);

    /**
     * List.copyOf makes every instance immutable and throws on null elements, so later changes to
     * the passed list do not reach the record.
     */
    public SleepingThralls {
        list = List.copyOf(list);
    }

    public SleepingThralls with(Sleeper s) {
        List<Sleeper> out = new ArrayList<>(list);
        out.add(s);
        return new SleepingThralls(out);
    }

    public SleepingThralls without(Sleeper s) {
        List<Sleeper> out = new ArrayList<>(list);
        // Removes only the first equal sleeper, compared by value; if none matches, the result
        // holds the same entries.
        out.remove(s);
        return new SleepingThralls(out);
    }

    public static SleepingThralls of(Player p) {
        return p.getData(QAttachments.SLEEPING);
    }
}
