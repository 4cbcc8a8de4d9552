// Stand-in for Minecraft's ParticleType: plain, written from this mod's calls.
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }

    public MapCodec<T> codec() { return null; }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return null; }
}
