// Stand-in for Jade's ITooltip: plain, written from this mod's calls.
package snownee.jade.api;

import net.minecraft.network.chat.Component;

public interface ITooltip {
    void add(Component component);
}
