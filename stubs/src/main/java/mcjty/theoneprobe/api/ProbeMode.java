// Stand-in for The One Probe's ProbeMode: plain, written from this mod's calls.
package mcjty.theoneprobe.api;

public enum ProbeMode {
    NORMAL,
    EXTENDED,
    DEBUG
}
