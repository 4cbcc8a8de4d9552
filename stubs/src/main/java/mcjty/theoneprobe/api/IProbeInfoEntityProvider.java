// Stand-in for The One Probe's IProbeInfoEntityProvider: plain, written from this mod's calls.
package mcjty.theoneprobe.api;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface IProbeInfoEntityProvider {
    String getID();

    void addProbeEntityInfo(ProbeMode mode, IProbeInfo info, Player player, Level level, Entity entity, IProbeHitEntityData data);
}
