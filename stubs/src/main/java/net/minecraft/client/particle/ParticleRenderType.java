// Stand-in for Minecraft's ParticleRenderType: plain, written from this mod's calls.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType TERRAIN_SHEET = sheet("TERRAIN_SHEET");
    ParticleRenderType PARTICLE_SHEET_OPAQUE = sheet("PARTICLE_SHEET_OPAQUE");
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = sheet("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType PARTICLE_SHEET_LIT = sheet("PARTICLE_SHEET_LIT");
    ParticleRenderType CUSTOM = sheet("CUSTOM");
    ParticleRenderType NO_RENDER = sheet("NO_RENDER");

    BufferBuilder begin(Tesselator tesselator, TextureManager textures);

    private static ParticleRenderType sheet(String name) {
        return new ParticleRenderType() {
            // All six types begin a quad buffer, without texture or blend setup; Minecraft's
            // CUSTOM and NO_RENDER return null.
            @Override public BufferBuilder begin(Tesselator t, TextureManager textures) { return t.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE); }
            @Override public String toString() { return name; }
        };
    }
}
