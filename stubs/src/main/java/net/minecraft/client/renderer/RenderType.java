// Stand-in for Minecraft's RenderType: plain, written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named render type; the factories hand back one instance per name and texture. */
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        // Drops the setup and clear actions and the crumbling and sort flags, which Minecraft's
        // render types keep and run around each draw.
        super(name);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Ignores the composite state, so the type carries no shader, blending or depth settings.
        return new Composite(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload);
    }

    private static RenderType named(String name, VertexFormat format, VertexFormat.Mode mode) {
        // Every cached type gets a fixed buffer size of 1536, unlike Minecraft, where the sizes
        // differ per type.
        return CACHE.computeIfAbsent(name, n -> new Composite(n, format, mode, 1536, false, false));
    }

    private static RenderType entity(String kind, ResourceLocation texture) {
        return named(kind + ":" + texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType solid() { return named("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }
    public static RenderType cutout() { return named("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }
    public static RenderType translucent() { return named("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }
    public static RenderType lines() { return named("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES); }
    public static RenderType lightning() { return named("lightning", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return entity("entity_cutout_no_cull", texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return entity("entity_translucent", texture); }
    /**
     * The outline flag is ignored here, so both overloads give the same cached instance.
     */
    public static RenderType entityTranslucent(ResourceLocation texture, boolean outline) { return entityTranslucent(texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return entity("entity_translucent_emissive", texture); }
    public static RenderType eyes(ResourceLocation texture) { return entity("eyes", texture); }
    public static RenderType text(ResourceLocation texture) { return entity("text", texture); }
    public static RenderType textSeeThrough(ResourceLocation texture) { return entity("text_see_through", texture); }

    private static final class Composite extends RenderType {
        Composite(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling, boolean sort) {
            super(name, format, mode, size, crumbling, sort, () -> {}, () -> {});
        }
    }

    public static final class CompositeState {
        private CompositeState() {}

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            public Builder setShaderState(ShaderStateShard s) { return this; }
            public Builder setTransparencyState(TransparencyStateShard s) { return this; }
            public Builder setDepthTestState(DepthTestStateShard s) { return this; }
            public Builder setWriteMaskState(WriteMaskStateShard s) { return this; }
            public Builder setCullState(CullStateShard s) { return this; }
            public Builder setLayeringState(LayeringStateShard s) { return this; }
            public Builder setLineState(LineStateShard s) { return this; }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(); }
        }
    }
}
