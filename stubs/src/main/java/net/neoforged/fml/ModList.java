// Stand-in for FML's ModList: plain, written from this mod's calls.
package net.neoforged.fml;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** The mods found on the classpath, plus minecraft, neoforge and every id named in the system property stand-in.mods. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        if (modId.equals("minecraft") || modId.equals("neoforge") || containers.containsKey(modId)) return true;
        // Read each time, so a test may name other mods before it asks.
        return Arrays.stream(System.getProperty("stand-in.mods", "").split(",")).map(String::trim).anyMatch(modId::equals);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    /** Loader side: adds a mod that was found on the classpath. */
    public void addContainer(ModContainer container) {
        containers.put(container.getModId(), container);
    }
}
