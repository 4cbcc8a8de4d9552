// Stand-in for Minecraft's PreparableReloadListener: plain, written from this mod's calls.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** The stand-in reloads synchronously: the host calls this with the data resources. */
    default void standInReload(ResourceManager manager) {
    }

    default String getName() { return getClass().getSimpleName(); }
}
