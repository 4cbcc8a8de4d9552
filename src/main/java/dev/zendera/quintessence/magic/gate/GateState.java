/*
 * Keeps every gate in a map keyed by gate id, saved as one list under the "gates" tag of the
 * overworld's data storage and rebuilt from that list on load. Callers read through get, of and
 * all, and change the map only through put and remove, which mark the data dirty so the next save
 * writes the whole list again.
 */
package dev.zendera.quintessence.magic.gate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import dev.zendera.quintessence.core.Quintessence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * All gates of a server, across dimensions, stored once in the overworld's data storage.
 *
 * <p>Map order is creation order, so gates are saved and listed in the order they were added.
 */
public final class GateState extends SavedData {
    private static final String NAME = "quintessence_gates";
    private static final Codec<List<Gate>> LIST = Gate.CODEC.listOf();

    /**
     * Insertion order also survives a put with an id already present, since putting an existing
     * key into a LinkedHashMap keeps its position and only replaces the gate.
     */
    private final Map<UUID, Gate> gates = new LinkedHashMap<>();

    public static GateState get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(GateState::new, GateState::load, null), NAME);
    }

    private static GateState load(CompoundTag tag, HolderLookup.Provider registries) {
        GateState state = new GateState();
        Tag data = tag.get("gates");
        if (data == null) {
            return state;
        }

        // resultOrPartial keeps whatever gates could be read and logs the error; if nothing is
        // readable the state starts empty, and a list naming one id twice keeps the later gate.
        LIST.parse((DynamicOps<Tag>) NbtOps.INSTANCE, data)
                .resultOrPartial(e -> Quintessence.LOG.warn("Quintessence: could not read the gates ({}), starting without them", e))
                .ifPresent(list -> list.forEach(g -> state.gates.put(g.id(), g)));

        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // If encoding fails with no partial result, no "gates" entry is written, and the next load
        // then starts with no gates.
        LIST.encodeStart((DynamicOps<Tag>) NbtOps.INSTANCE, new ArrayList<>(gates.values()))
                .resultOrPartial(e -> Quintessence.LOG.error("Quintessence: could not save the gates: {}", e))
                .ifPresent(t -> tag.put("gates", t));

        return tag;
    }

    public List<Gate> all() {
        // A snapshot, so callers may put or remove gates while looping over it.
        return List.copyOf(gates.values());
    }

    public int size() {
        return gates.size();
    }

    /** The number of gates that count against the cap: pocket gates do not. */
    public int countedForCap() {
        return (int) gates.values().stream().filter(g -> !"pocket".equals(g.kind())).count();
    }

    public Optional<Gate> get(UUID id) {
        return Optional.ofNullable(gates.get(id));
    }

    /** The player's gate of this kind, if they have one. */
    public Optional<Gate> of(UUID owner, String kind) {
        // With several matching gates, the first in creation order wins; a gate with no owner
        // never matches.
        return gates.values().stream()
                .filter(g -> g.kind().equals(kind) && g.owner().filter(owner::equals).isPresent())
                .findFirst();
    }

    public void put(Gate gate) {
        gates.put(gate.id(), gate);
        setDirty();
    }

    public boolean remove(UUID id) {
        boolean had = gates.remove(id) != null;
        if (had) {
            setDirty();
        }

        return had;
    }
}
