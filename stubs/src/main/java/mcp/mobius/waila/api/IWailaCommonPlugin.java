// Stand-in for WTHIT's IWailaCommonPlugin: plain, written from this mod's calls.
package mcp.mobius.waila.api;

public interface IWailaCommonPlugin {
    void register(ICommonRegistrar registrar);
}
