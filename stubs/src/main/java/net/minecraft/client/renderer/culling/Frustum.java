// Stand-in for Minecraft's Frustum: plain, written from this mod's calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

/** Sees everything. */
public class Frustum {
    public Frustum(Matrix4f frustum, Matrix4f projection) {}

    public void prepare(double x, double y, double z) {}
    public boolean isVisible(AABB box) { return true; }
}
