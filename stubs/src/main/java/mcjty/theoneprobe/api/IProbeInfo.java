// Stand-in for The One Probe's IProbeInfo: plain, written from this mod's calls.
package mcjty.theoneprobe.api;

import net.minecraft.network.chat.Component;

public interface IProbeInfo {
    IProbeInfo mcText(Component text);
}
