// Stand-in for Jade's IJadeProvider: plain, written from this mod's calls.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
