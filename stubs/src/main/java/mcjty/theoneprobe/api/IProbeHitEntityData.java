// Stand-in for The One Probe's IProbeHitEntityData: plain, written from this mod's calls.
package mcjty.theoneprobe.api;

import net.minecraft.world.phys.Vec3;

public interface IProbeHitEntityData {
    Vec3 getHitVec();
}
