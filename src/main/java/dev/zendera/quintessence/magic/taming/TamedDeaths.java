/*
 * Records the ids of dead tamed mobs in a set stored in the overworld's saved data, so every
 * dimension reads the same instance through get. load rebuilds the set from the "dead" list tag,
 * and save writes it back. add and forget call setDirty only when the set actually changes, so a
 * repeated call does not trigger a save.
 */
package dev.zendera.quintessence.magic.taming;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import dev.zendera.quintessence.core.Quintessence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** The ids of tamed mobs that died, kept in the overworld's saved data. */
public final class TamedDeaths extends SavedData {
    private static final String NAME = "quintessence_tamed_deaths";
    private static final Codec<List<UUID>> IDS = UUIDUtil.CODEC.listOf();

    private final Set<UUID> dead = new HashSet<>();

    public static TamedDeaths get(MinecraftServer server) {
        // This creates the data on first use or loads it from storage under NAME, then reuses that
        // instance afterwards.
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                TamedDeaths::new, TamedDeaths::load, null), NAME);
    }

    private static TamedDeaths load(CompoundTag tag, HolderLookup.Provider registries) {
        TamedDeaths state = new TamedDeaths();
        Tag data = tag.get("dead");
        if (data != null) {
            // On a bad tag a warning is logged, and any partially decoded ids are still kept; with
            // none, the set stays empty.
            IDS.parse((DynamicOps<Tag>) NbtOps.INSTANCE, data)
                    .resultOrPartial(e -> Quintessence.LOG.warn("Quintessence: could not read the tamed deaths ({})", e))
                    .ifPresent(state.dead::addAll);
        }
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The set is copied into a list because the codec encodes lists, and the stored order
        // follows HashSet iteration.
        IDS.encodeStart((DynamicOps<Tag>) NbtOps.INSTANCE, new ArrayList<>(dead))
                .resultOrPartial(e -> Quintessence.LOG.error("Quintessence: could not save the tamed deaths: {}", e))
                .ifPresent(t -> tag.put("dead", t));
        return tag;
    }

    public void add(UUID mob) {
        if (dead.add(mob)) setDirty();
    }

    public boolean has(UUID mob) {
        return dead.contains(mob);
    }

    public void forget(UUID mob) {
        if (dead.remove(mob)) setDirty();
    }
}
