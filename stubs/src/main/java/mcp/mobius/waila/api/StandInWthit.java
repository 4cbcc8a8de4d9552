// Stand-in for WTHIT's host part (StandInWthit): plain, written from this mod's calls.
package mcp.mobius.waila.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInWthit {
    private static final Logger LOG = LoggerFactory.getLogger("wthit");
    private static final IPluginConfig CONFIG = new IPluginConfig() {};

    public record Registered<P>(P provider, Class<?> target) {}

    public static final List<Object> PLUGINS = new ArrayList<>();
    public static final List<Registered<IDataProvider<?>>> ENTITY_DATA = new ArrayList<>();
    public static final List<Registered<IEntityComponentProvider>> ENTITY_BODY = new ArrayList<>();
    public static final List<Registered<IBlockComponentProvider>> BLOCK_BODY = new ArrayList<>();
    public static final List<Throwable> ERRORS = new ArrayList<>();

    private StandInWthit() {}

    /**
     * When "wthit" is named in stand-in.mods, reads every waila_plugins.json on the class path
     * ({"id": {"entrypoints": {"common": class, "client": class}}} or {"id": {"initializer": class}})
     * and registers each plugin: common parts first, then client parts.
     */
    public static void load() {
        if (!ModList.get().isLoaded("wthit")) return;
        for (Collection<?> c : List.of(PLUGINS, ENTITY_DATA, ENTITY_BODY, BLOCK_BODY, ERRORS)) c.clear();
        List<String> classes = new ArrayList<>();
        try {
            ClassLoader loader = StandInWthit.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources("waila_plugins.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        JsonObject plugin = e.getValue().getAsJsonObject();
                        if (plugin.has("initializer")) classes.add(plugin.get("initializer").getAsString());
                        if (plugin.has("entrypoints")) {
                            // Every entrypoint class is loaded whatever its side, and any list of
                            // required mods is ignored, whereas WTHIT loads client entrypoints
                            // only on the client and skips a plugin whose required mods are
                            // missing.
                            plugin.getAsJsonObject("entrypoints").entrySet().forEach(p -> classes.add(p.getValue().getAsString()));
                        }
                    }
                }
            }
            for (String name : classes) PLUGINS.add(Class.forName(name, true, loader).getDeclaredConstructor().newInstance());
        } catch (Exception | LinkageError e) {
            ERRORS.add(e);
            LOG.error("Reading the WTHIT plugins failed", e);
        }
        ICommonRegistrar common = new ICommonRegistrar() {
            @Override public <T> void entityData(IDataProvider<T> provider, Class<? extends T> type) {
                ENTITY_DATA.add(new Registered<>(provider, type));
            }
        };
        IClientRegistrar client = new IClientRegistrar() {
            @Override public void body(IEntityComponentProvider provider, Class<?> type) { ENTITY_BODY.add(new Registered<>(provider, type)); }
            @Override public void body(IBlockComponentProvider provider, Class<?> type) { BLOCK_BODY.add(new Registered<>(provider, type)); }
        };
        for (Object p : PLUGINS) if (p instanceof IWailaCommonPlugin plugin) run(p, () -> plugin.register(common));
        for (Object p : PLUGINS) if (p instanceof IWailaClientPlugin plugin) run(p, () -> plugin.register(client));
    }

    public static List<Component> blockTooltip(Level level, BlockPos pos, BlockState state, Player player) {
        IBlockAccessor accessor = new IBlockAccessor() {
            @Override public Level getWorld() { return level; }
            @Override public Player getPlayer() { return player; }
            @Override public Block getBlock() { return state.getBlock(); }
            @Override public BlockState getBlockState() { return state; }
            @Override public BlockPos getPosition() { return pos; }
        };
        List<Component> lines = new ArrayList<>();
        for (Registered<IBlockComponentProvider> r : BLOCK_BODY) {
            // Only the block is tested against the registered class, so a provider registered for
            // a block entity class never runs here, whereas WTHIT also matches the block entity.
            if (r.target().isInstance(state.getBlock())) r.provider().appendBody(lines::add, accessor, CONFIG);
        }
        return lines;
    }

    private static void run(Object plugin, Runnable step) {
        try {
            step.run();
        } catch (RuntimeException | LinkageError e) {
            ERRORS.add(e);
            LOG.error("WTHIT plugin {} failed", plugin.getClass().getName(), e);
        }
    }
}
