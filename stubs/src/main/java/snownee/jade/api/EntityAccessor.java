// Stand-in for Jade's EntityAccessor: plain, written from this mod's calls.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface EntityAccessor {
    Entity getEntity();

    Level getLevel();

    Player getPlayer();

    CompoundTag getServerData();
}
