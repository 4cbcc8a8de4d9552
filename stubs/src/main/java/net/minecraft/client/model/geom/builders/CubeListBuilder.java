// Stand-in for Minecraft's CubeListBuilder: plain, written from this mod's calls.
package net.minecraft.client.model.geom.builders;

/** Takes the cube boxes of a part; nothing is drawn, so they are not kept. */
public class CubeListBuilder {
    public static CubeListBuilder create() { return new CubeListBuilder(); }

    public CubeListBuilder texOffs(int u, int v) { return this; }
    public CubeListBuilder mirror(boolean mirror) { return this; }
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) { return this; }
    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) { return this; }
}
