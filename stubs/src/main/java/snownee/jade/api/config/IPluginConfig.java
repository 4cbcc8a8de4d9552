// Stand-in for Jade's IPluginConfig: plain, written from this mod's calls.
package snownee.jade.api.config;

public interface IPluginConfig {
}
