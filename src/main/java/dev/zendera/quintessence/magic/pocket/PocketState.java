/*
 * Keeps one pocket per owner UUID, plus a counter for the next plot number, as saved data in the
 * overworld's storage under a single name. The map is written and read as a list of owner/pocket
 * rows through a codec. `create` hands out plot numbers from the counter in increasing order, and
 * `load` lifts the counter above every stored plot so a new pocket never takes a stored plot's
 * number. Edits made in place on a Pocket are only saved once `changed()` marks the state dirty.
 */
package dev.zendera.quintessence.magic.pocket;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.Quintessence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * One pocket per player, with its plot and size, saved with the overworld.
 */
public final class PocketState extends SavedData {

    private static final String NAME = "quintessence_pockets";

    private record Row(UUID owner, Pocket pocket) {
        static final Codec<Row> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("owner").forGetter(Row::owner),
                Pocket.CODEC.fieldOf("pocket").forGetter(Row::pocket)
        ).apply(i, Row::new));
    }

    private static final Codec<List<Row>> ROWS = Row.CODEC.listOf();

    private final Map<UUID, Pocket> pockets = new LinkedHashMap<>();
    private int nextPlot;

    public static PocketState get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PocketState::new, PocketState::load, null), NAME);
    }

    public static PocketState load(CompoundTag tag, HolderLookup.Provider registries) {
        PocketState state = new PocketState();
        // `getInt` gives 0 for a missing key, so a fresh save starts plots at 0.
        state.nextPlot = tag.getInt("next_plot");
        Tag data = tag.get("pockets");
        if (data != null) {
            // On a parse error the message is logged and any partial list is still used; with no
            // result the map stays empty.
            ROWS.parse(NbtOps.INSTANCE, data)
                    .resultOrPartial(e -> Quintessence.LOG.warn(
                            "Quintessence: could not read the pockets ({}), starting without them", e))
                    .ifPresent(rows -> rows.forEach(r -> {
                        state.pockets.put(r.owner(), r.pocket());
                        // For example, with next_plot 3 and a stored pocket on plot 7, the counter
                        // becomes 8.
                        state.nextPlot = Math.max(state.nextPlot, r.pocket().plot() + 1);
                    }));
        }
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("next_plot", nextPlot);
        List<Row> rows = new ArrayList<>();
        pockets.forEach((owner, pocket) -> rows.add(new Row(owner, pocket)));
        // If encoding yields no result, only next_plot is written and the pockets key is left out.
        ROWS.encodeStart(NbtOps.INSTANCE, rows)
                .resultOrPartial(e -> Quintessence.LOG.error("Quintessence: could not save the pockets: {}", e))
                .ifPresent(t -> tag.put("pockets", t));
        return tag;
    }

    public Optional<Pocket> of(UUID owner) {
        return Optional.ofNullable(pockets.get(owner));
    }

    public Pocket create(UUID owner, int size) {
        // The lambda only runs for an owner without a pocket, so a repeat call returns the
        // existing pocket with its first size, and leaves the counter and dirty flag alone.
        return pockets.computeIfAbsent(owner, id -> {
            setDirty();
            return new Pocket(nextPlot++, size);
        });
    }

    /** Whose pocket the plot is, if anyone's. */
    public Optional<UUID> ownerOf(int plot) {
        // A linear scan over the map. If several pockets share a plot, the first owner in
        // insertion order wins.
        return pockets.entrySet().stream().filter(e -> e.getValue().plot() == plot)
                .map(Map.Entry::getKey).findFirst();
    }

    public int count() {
        return pockets.size();
    }

    /** Marks the state dirty, for the changes made in place on a pocket. */
    public void changed() {
        setDirty();
    }
}
