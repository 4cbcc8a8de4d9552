// Stand-in for WTHIT's IDataReader: plain, written from this mod's calls.
package mcp.mobius.waila.api;

import net.minecraft.nbt.CompoundTag;

public interface IDataReader {
    CompoundTag raw();
}
