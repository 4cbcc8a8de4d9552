// Stand-in for Minecraft's ResourceManagerReloadListener: plain, written from this mod's calls.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override
    default void standInReload(ResourceManager manager) {
        onResourceManagerReload(manager);
    }
}
