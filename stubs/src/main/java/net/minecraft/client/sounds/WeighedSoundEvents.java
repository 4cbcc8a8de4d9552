// Stand-in for Minecraft's WeighedSoundEvents: plain, written from this mod's calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final Sound sound;
    private final Component subtitle;

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
        this.sound = new Sound(location);
        this.subtitle = subtitle == null ? null : Component.translatable(subtitle);
    }

    /**
     * Ignores random; Minecraft picks among its sounds by weight.
     */
    public Sound getSound(RandomSource random) { return sound; }
}
