/*
 * Defines one particle render type, ADDITIVE. It turns off depth writes, sets additive blending,
 * binds the particle atlas and opens a quad buffer in the particle vertex format. Particles that
 * pick this type are drawn in that state.
 */
package dev.zendera.quintessence.client.fx.glow;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

/** The particle sheets of the glow style. */
public final class QRenderTypes {

    /** Glow sprites added onto what is behind them, without writing depth. */
    public static final ParticleRenderType ADDITIVE = new ParticleRenderType() {
        // Called by the particle engine before it draws particles of this type.
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textures) {
            // With depth writes off, overlapping glow sprites do not hide one another by depth, so
            // their colours pile up.
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            // Blending uses source × alpha + destination. For example, red 1.0 at alpha 0.5 over a
            // red of 0.4 gives 0.9, so the glow only brightens and never darkens.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            // Texture unit 0 must hold the particle atlas, where the glow sprites' UVs point.
            RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
            // Uses QUADS in the PARTICLE format, which is the layout the particle sheet writes for
            // each sprite.
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString() {
            // This name is what appears when the type is printed, for example in logs.
            return "quintessence:additive";
        }
    };

    /**
     * Only the static constant is used; the class is never instantiated.
     */
    private QRenderTypes() {}
}
