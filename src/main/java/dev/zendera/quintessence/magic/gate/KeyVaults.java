package dev.zendera.quintessence.magic.gate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The key vaults currently loaded in server worlds, registered and unregistered by the block
 * entities themselves ({@link KeyVaultBlockEntity#setLevel} and removal).
 */
public final class KeyVaults {
    /**
     * A set, so a vault added twice is listed once; iteration follows registration order.
     */
    private static final Set<KeyVaultBlockEntity> LOADED = new LinkedHashSet<>();

    private KeyVaults() {
    }

    static void add(KeyVaultBlockEntity vault) {
        LOADED.add(vault);
    }

    static void remove(KeyVaultBlockEntity vault) {
        LOADED.remove(vault);
    }

    /** The vaults loaded in this dimension right now. */
    public static List<KeyVaultBlockEntity> in(ResourceKey<Level> dimension) {
        List<KeyVaultBlockEntity> out = new ArrayList<>();
        for (KeyVaultBlockEntity v : LOADED) {
            // Skips vaults that have no level or have already been removed.
            if (v.getLevel() != null && v.getLevel().dimension().equals(dimension) && !v.isRemoved()) {
                out.add(v);
            }
        }

        return out;
    }

    /** The vault's position together with its dimension. */
    public static GlobalPos where(KeyVaultBlockEntity vault) {
        // Expects the vault to have a level, as registered vaults do.
        return GlobalPos.of(vault.getLevel().dimension(), vault.getBlockPos());
    }

    public static void reset() {
        LOADED.clear();
    }
}
