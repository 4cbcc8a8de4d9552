// Stand-in for Minecraft's NarratableEntry: plain, written from this mod's calls.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
