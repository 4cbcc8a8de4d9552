// Stand-in for WTHIT's IWailaClientPlugin: plain, written from this mod's calls.
package mcp.mobius.waila.api;

public interface IWailaClientPlugin {
    void register(IClientRegistrar registrar);
}
