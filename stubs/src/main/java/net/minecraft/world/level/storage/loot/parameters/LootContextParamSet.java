// Stand-in for Minecraft's LootContextParamSet: plain, written from this mod's calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** Which parameters a kind of loot roll takes; not checked here. */
public class LootContextParamSet {
    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> allowed) {
    }
}
