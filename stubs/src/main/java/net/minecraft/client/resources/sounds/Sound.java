// Stand-in for Minecraft's Sound: plain, written from this mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {

    private final ResourceLocation location;

    public Sound(ResourceLocation location) { this.location = location; }

    public ResourceLocation getLocation() { return location; }
    public float getVolume() { return 1f; }
    public float getPitch() { return 1f; }
}
