// Stand-in for Jade's host part (StandInJade): plain, written from this mod's calls.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

import java.util.ArrayList;
import java.util.Collection;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import net.neoforged.fml.loading.StandInLoader;

public final class StandInJade {
    private static final Logger LOG = LoggerFactory.getLogger("jade");
    private static final IPluginConfig CONFIG = new IPluginConfig() {};

    public record Registered<P>(P provider, Class<?> target) {}

    public static final List<IWailaPlugin> PLUGINS = new ArrayList<>();
    public static final List<Registered<IServerDataProvider<EntityAccessor>>> ENTITY_DATA = new ArrayList<>();
    public static final List<Registered<IEntityComponentProvider>> ENTITY_COMPONENTS = new ArrayList<>();
    public static final List<Registered<IBlockComponentProvider>> BLOCK_COMPONENTS = new ArrayList<>();
    public static final List<Throwable> ERRORS = new ArrayList<>();

    private StandInJade() {}

    /** Runs every @WailaPlugin (common, then client part) when "jade" is named in stand-in.mods. */
    public static void load() {
        if (!ModList.get().isLoaded("jade")) return;
        for (Collection<?> c : List.of(PLUGINS, ENTITY_DATA, ENTITY_COMPONENTS, BLOCK_COMPONENTS, ERRORS)) c.clear();
        IWailaCommonRegistration common = (provider, type) -> ENTITY_DATA.add(new Registered<>(provider, type));
        IWailaClientRegistration client = new IWailaClientRegistration() {
            @Override public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> type) {
                ENTITY_COMPONENTS.add(new Registered<>(provider, type));
            }
            @Override public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> type) {
                BLOCK_COMPONENTS.add(new Registered<>(provider, type));
            }
        };
        for (Class<?> c : StandInLoader.annotated(WailaPlugin.class)) {
            try {
                IWailaPlugin plugin = (IWailaPlugin) c.getDeclaredConstructor().newInstance();
                PLUGINS.add(plugin);
                plugin.register(common);
                // Both parts run here in one pass in the same JVM; Jade calls registerClient only
                // on a client.
                plugin.registerClient(client);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                ERRORS.add(e);
                LOG.error("Jade plugin {} failed", c.getName(), e);
            }
        }
    }

    /**
     * The lines Jade shows a player looking at the entity: the server data providers fill the tag
     * (on the entity's own level), then the client components read it.
     */
    public static List<Component> entityTooltip(Entity entity, Player player) {
        CompoundTag data = new CompoundTag();
        EntityAccessor accessor = accessor(entity, player, data);
        // Server data is filled in here in the same call, straight into the tag the components
        // read; Jade fills it on the server and sends it to the client.
        for (Registered<IServerDataProvider<EntityAccessor>> r : ENTITY_DATA) {
            if (r.target().isInstance(entity) && r.provider().shouldRequestData(accessor)) {
                r.provider().appendServerData(data, accessor);
            }
        }
        List<Component> lines = new ArrayList<>();
        // Components run in registration order here; Jade orders providers by their priority.
        for (Registered<IEntityComponentProvider> r : ENTITY_COMPONENTS) {
            if (r.target().isInstance(entity)) r.provider().appendTooltip(lines::add, accessor, CONFIG);
        }
        return lines;
    }

    private static EntityAccessor accessor(Entity entity, Player player, CompoundTag data) {
        return new EntityAccessor() {
            @Override public Entity getEntity() { return entity; }
            @Override public Level getLevel() { return entity.level(); }
            @Override public Player getPlayer() { return player; }
            @Override public CompoundTag getServerData() { return data; }
        };
    }
}
