// Stand-in for WTHIT's IClientRegistrar: plain, written from this mod's calls.
package mcp.mobius.waila.api;

public interface IClientRegistrar {
    void body(IEntityComponentProvider provider, Class<?> clazz);

    void body(IBlockComponentProvider provider, Class<?> clazz);
}
