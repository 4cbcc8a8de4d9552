// Stand-in for Minecraft's DefaultVertexFormat: plain, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * These formats carry only a name here; Minecraft's list their vertex elements.
     */
    public static final VertexFormat BLOCK = new VertexFormat("block");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
    public static final VertexFormat PARTICLE = new VertexFormat("particle");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
}
