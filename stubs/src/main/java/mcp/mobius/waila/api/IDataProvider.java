// Stand-in for WTHIT's IDataProvider: plain, written from this mod's calls.
package mcp.mobius.waila.api;

public interface IDataProvider<T> {
    void appendData(IDataWriter data, IServerAccessor<T> accessor, IPluginConfig config);
}
