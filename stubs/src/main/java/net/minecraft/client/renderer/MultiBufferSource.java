// Stand-in for Minecraft's MultiBufferSource: plain, written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Buffers by render type; nothing is drawn, so ending a batch just forgets it. */
    class BufferSource implements MultiBufferSource {
        @Override public VertexConsumer getBuffer(RenderType type) { return NoopVertexConsumer.INSTANCE; }

        public void endBatch() {}
        public void endBatch(RenderType type) {}
        public void endLastBatch() {}
    }

    final class NoopVertexConsumer implements VertexConsumer {
        static final NoopVertexConsumer INSTANCE = new NoopVertexConsumer();

        @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setUv1(int u, int v) { return this; }
        @Override public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
