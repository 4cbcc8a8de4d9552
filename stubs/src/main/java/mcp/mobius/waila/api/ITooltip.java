// Stand-in for WTHIT's ITooltip: plain, written from this mod's calls.
package mcp.mobius.waila.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void addLine(Component line);
}
