/*
 * Holds a player's permanent-spell state in mutable collections that other code changes in place
 * through the getters. PermanentSpells.set and activate edit the sets, and Magnet.setList clears
 * and refills a list; each then calls syncData. CODEC saves the state and STREAM_CODEC sends the
 * same shape to the client.
 */
package dev.zendera.quintessence.magic.permanent;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's permanent-spell state: the spells switched off, the magnet's blacklist and whitelist
 * (item ids or `#`-tags), and the manual spells that have been activated.
 */
public final class PermanentState {

    public static final int VERSION = 1;

    /**
     * Each field defaults to an empty list, so missing keys load as empty state. Decoded lists are
     * rewrapped in LinkedHashSet or ArrayList so they stay mutable and keep their order. Duplicate
     * ids in saved data collapse into one on load.
     */
    public static final Codec<PermanentState> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.listOf().optionalFieldOf("disabled", List.of())
                    .forGetter(s -> List.copyOf(s.disabled)),
            Codec.STRING.listOf().optionalFieldOf("black", List.of()).forGetter(PermanentState::black),
            Codec.STRING.listOf().optionalFieldOf("white", List.of()).forGetter(PermanentState::white),
            ResourceLocation.CODEC.listOf().optionalFieldOf("activated", List.of())
                    .forGetter(s -> List.copyOf(s.activated))
    ).apply(i, (disabled, black, white, activated) -> new PermanentState(
            new LinkedHashSet<>(disabled), new ArrayList<>(black),
            new ArrayList<>(white), new LinkedHashSet<>(activated))));

    /**
     * Built from CODEC, so the network form matches the saved form.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PermanentState> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /**
     * Membership means switched off; PermanentSpells.active returns false for any id in this set.
     */
    private final Set<ResourceLocation> disabled;
    private final List<String> black;
    private final List<String> white;
    /**
     * Only consulted for spells in PermanentSpells.MANUAL.
     */
    private final Set<ResourceLocation> activated;

    public PermanentState() {
        this(new LinkedHashSet<>(), new ArrayList<>(), new ArrayList<>(), new LinkedHashSet<>());
    }

    private PermanentState(Set<ResourceLocation> disabled, List<String> black, List<String> white,
                           Set<ResourceLocation> activated) {
        this.disabled = disabled;
        this.black = black;
        this.white = white;
        this.activated = activated;
    }

    /**
     * These getters return the live collections, not copies, so every edit changes the stored
     * state directly.
     */
    public Set<ResourceLocation> activated() {
        return activated;
    }

    public Set<ResourceLocation> disabled() {
        return disabled;
    }

    public List<String> black() {
        return black;
    }

    public List<String> white() {
        return white;
    }
}
