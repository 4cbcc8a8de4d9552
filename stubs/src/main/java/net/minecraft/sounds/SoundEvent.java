// Stand-in for Minecraft's SoundEvent: plain, written from this mod's calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Names a sound; every event here has variable range: 16 blocks, or 16 times a volume above 1.
 */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() { return location; }

    public float getRange(float volume) { return volume > 1 ? 16 * volume : 16; }

    @Override
    public String toString() { return "SoundEvent[" + location + "]"; }
}
