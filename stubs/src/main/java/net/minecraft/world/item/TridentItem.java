// Stand-in for Minecraft's TridentItem: plain, written from this mod's calls.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
