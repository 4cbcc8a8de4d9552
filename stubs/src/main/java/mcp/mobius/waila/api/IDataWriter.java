// Stand-in for WTHIT's IDataWriter: plain, written from this mod's calls.
package mcp.mobius.waila.api;

import net.minecraft.nbt.CompoundTag;

public interface IDataWriter {
    CompoundTag raw();
}
