// Stand-in for Minecraft's StreamDecoder: plain, written from this mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
