// Stand-in for WTHIT's IServerAccessor: plain, written from this mod's calls.
package mcp.mobius.waila.api;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public interface IServerAccessor<T> {
    ServerLevel getLevel();

    ServerPlayer getPlayer();

    T getTarget();
}
