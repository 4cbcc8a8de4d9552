// Stand-in for WTHIT's IEntityComponentProvider: plain, written from this mod's calls.
package mcp.mobius.waila.api;

public interface IEntityComponentProvider {
    default void appendBody(ITooltip tooltip, IEntityAccessor accessor, IPluginConfig config) {}
}
