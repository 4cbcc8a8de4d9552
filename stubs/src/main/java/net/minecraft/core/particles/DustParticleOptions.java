// Stand-in for Minecraft's DustParticleOptions: plain, written from this mod's calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Scale is kept as given here; Minecraft clamps it to between 0.01 and 4.
        this.scale = scale;
    }

    public Vector3f getColor() { return color; }

    public float getScale() { return scale; }

    @Override
    public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
}
