// Stand-in for Minecraft's AdvancementHolder: plain, written from this mod's calls.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Advancement value) {
    @Override
    public String toString() { return id.toString(); }
}
