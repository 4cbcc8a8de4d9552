// Stand-in for Minecraft's Advancement: plain, written from this mod's calls.
package net.minecraft.advancements;

import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Parent and criterion names; all criteria must be met for it to be done. */
public record Advancement(Optional<ResourceLocation> parent, List<String> criteria) {
}
