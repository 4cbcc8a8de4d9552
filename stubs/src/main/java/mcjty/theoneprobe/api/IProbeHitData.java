// Stand-in for The One Probe's IProbeHitData: plain, written from this mod's calls.
package mcjty.theoneprobe.api;

public interface IProbeHitData {
}
