// Stand-in for WTHIT's IBlockComponentProvider: plain, written from this mod's calls.
package mcp.mobius.waila.api;

public interface IBlockComponentProvider {
    default void appendBody(ITooltip tooltip, IBlockAccessor accessor, IPluginConfig config) {}
}
