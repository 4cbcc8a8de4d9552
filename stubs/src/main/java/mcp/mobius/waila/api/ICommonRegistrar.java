// Stand-in for WTHIT's ICommonRegistrar: plain, written from this mod's calls.
package mcp.mobius.waila.api;

public interface ICommonRegistrar {
    <T> void entityData(IDataProvider<T> provider, Class<? extends T> clazz);
}
