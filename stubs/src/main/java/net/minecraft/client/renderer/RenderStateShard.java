// Stand-in for Minecraft's RenderStateShard: plain, written from this mod's calls.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

/** A named piece of GL state; here only a name. */
public abstract class RenderStateShard {
    protected final String name;

    /**
     * Takes only a name, whereas Minecraft's shards also hold setup and clear actions that change
     * GL state.
     */
    public RenderStateShard(String name) { this.name = name; }

    @Override public String toString() { return name; }

    public static class ShaderStateShard extends RenderStateShard {
        /**
         * Names no shader here, unlike Minecraft, whose shader state holds a supplier of the
         * shader to bind.
         */
        public ShaderStateShard() { super("shader"); }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) { super(name); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name) { super(name); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name) { super(name); }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(String name) { super(name); }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name) { super(name); }
    }

    public static class LineStateShard extends RenderStateShard {
        private final OptionalDouble width;

        public LineStateShard(OptionalDouble width) {
            super("line_width");
            this.width = width;
        }
    }

    protected static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard();
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard("color");
    protected static final CullStateShard NO_CULL = new CullStateShard("no_cull");
    protected static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering");
}
