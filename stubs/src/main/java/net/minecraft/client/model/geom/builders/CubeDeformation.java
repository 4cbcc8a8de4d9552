// Stand-in for Minecraft's CubeDeformation: plain, written from this mod's calls.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {

    final float growX, growY, growZ;

    public CubeDeformation(float grow) { this(grow, grow, grow); }
    public CubeDeformation(float x, float y, float z) { growX = x; growY = y; growZ = z; }

    public CubeDeformation extend(float f) { return new CubeDeformation(growX + f, growY + f, growZ + f); }
}
