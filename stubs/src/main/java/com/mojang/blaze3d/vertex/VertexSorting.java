// Stand-in for Minecraft's VertexSorting: plain, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {};
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {};
}
