// Stand-in for The One Probe's ITheOneProbe: plain, written from this mod's calls.
package mcjty.theoneprobe.api;

public interface ITheOneProbe {
    void registerProvider(IProbeInfoProvider provider);

    void registerEntityProvider(IProbeInfoEntityProvider provider);
}
