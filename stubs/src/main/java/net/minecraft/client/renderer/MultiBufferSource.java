// Stand-in for Minecraft's MultiBufferSource: plain, written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Buffers by render type; nothing is drawn, so ending a batch just forgets it. The types asked for are kept. */
    class BufferSource implements MultiBufferSource {
        private final java.util.List<RenderType> asked = new java.util.ArrayList<>();

        @Override public VertexConsumer getBuffer(RenderType type) {
            asked.add(type);
            return NoopVertexConsumer.INSTANCE;
        }

        /** The render types asked for since the last call, which forgets them. */
        public java.util.List<RenderType> takeAsked() {
            java.util.List<RenderType> out = java.util.List.copyOf(asked);
            asked.clear();
            return out;
        }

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
