// Stand-in for Minecraft's StreamEncoder: plain, written from this mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
