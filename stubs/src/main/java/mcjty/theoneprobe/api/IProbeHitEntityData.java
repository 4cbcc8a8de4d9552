// Stand-in for The One Probe's IProbeHitEntityData: plain, written from this mod's calls.
package mcjty.theoneprobe.api;

public interface IProbeHitEntityData {
}
