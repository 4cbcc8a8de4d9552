// Stand-in for Minecraft's RegistryFriendlyByteBuf: plain, written from this mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;


import net.minecraft.core.RegistryAccess;

/** A FriendlyByteBuf that also carries the registries, for codecs of registry entries. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

}
