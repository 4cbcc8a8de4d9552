// Stand-in for Minecraft's MaceItem: plain, written from this mod's calls.
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
