// Stand-in for Minecraft's NarratedElementType: plain, written from this mod's calls.
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE, POSITION, HINT, USAGE }
