// Stand-in for Minecraft's PoiType: plain, written from this mod's calls.
package net.minecraft.world.entity.ai.village.poi;

public record PoiType(int maxTickets, int validRange) {
}
