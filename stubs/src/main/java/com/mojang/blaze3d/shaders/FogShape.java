// Stand-in for Minecraft's FogShape: plain, written from this mod's calls.
package com.mojang.blaze3d.shaders;

public enum FogShape { SPHERE, CYLINDER }
