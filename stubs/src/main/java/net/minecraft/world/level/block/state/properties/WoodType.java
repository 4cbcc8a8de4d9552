// Stand-in for Minecraft's WoodType: plain, written from this mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

/**
 * No built-in wood types such as OAK are defined here.
 */
public record WoodType(String name, BlockSetType setType, SoundType soundType, SoundType hangingSignSoundType,
        SoundEvent fenceGateClose, SoundEvent fenceGateOpen) {
    private static final Map<String, WoodType> TYPES = new LinkedHashMap<>();

    public static WoodType register(WoodType type) {
        TYPES.put(type.name(), type);
        return type;
    }
}
