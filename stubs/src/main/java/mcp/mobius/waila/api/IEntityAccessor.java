// Stand-in for WTHIT's IEntityAccessor: plain, written from this mod's calls.
package mcp.mobius.waila.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface IEntityAccessor {
    Entity getEntity();

    Level getWorld();

    Player getPlayer();

    IDataReader getData();
}
