// Stand-in for WTHIT's IPluginConfig: plain, written from this mod's calls.
package mcp.mobius.waila.api;

public interface IPluginConfig {
}
