// Stand-in for Minecraft's SingleQuadParticle: plain, written from this mod's calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) { super(level, x, y, z); }
    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) { super(level, x, y, z, xd, yd, zd); }

    /**
     * Writes no vertices; Minecraft emits a camera-facing quad of size quadSize here.
     */
    @Override public void render(VertexConsumer buffer, Camera camera, float partialTick) {}

    public float getQuadSize(float partialTick) { return quadSize; }

    @Override public Particle scale(float scale) { quadSize *= scale; return this; }

    protected abstract float getU0();
    protected abstract float getU1();
    protected abstract float getV0();
    protected abstract float getV1();
}
