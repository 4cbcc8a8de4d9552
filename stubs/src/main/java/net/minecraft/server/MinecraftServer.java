// Stand-in for Minecraft's MinecraftServer: plain, written from this mod's calls.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * One server in the JVM: levels per dimension, players, registries, commands and a tick counter.
 * The console is its CommandSource and prints what it is told.
 */
public class MinecraftServer implements CommandSource {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(MinecraftServer.class);
    private final RegistryAccess.ImmutableRegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries;
    private final GameProfileCache profileCache = new GameProfileCache();
    private ResourceManager resourceManager;
    private net.minecraft.world.item.crafting.RecipeManager recipeManager;
    private int tickCount;

    /**
     * Unlike the game's server, which is given its registries and levels, this one takes no
     * arguments and builds everything itself from classpath data.
     */
    public MinecraftServer() {
        registryAccess = new RegistryAccess.ImmutableRegistryAccess(dataRegistries());
        reloadableRegistries = new ReloadableServerRegistries.Holder(registryAccess);
        playerList = new PlayerList(this);
        advancements.reload(getResourceManager());
        loadVanillaData();
        // Only the three vanilla dimensions are made at start, not one level per entry of the
        // game's level stem registry.
        createLevel(Level.OVERWORLD);
        createLevel(Level.NETHER);
        createLevel(Level.END);
    }

    private static List<Registry<?>> dataRegistries() {
        var damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DamageTypes.bootstrapDefaults().forEach((k, v) -> damageTypes.register(k, v, RegistrationInfo.BUILT_IN));
        var enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        Enchantments.defaults().forEach((k, v) -> enchantments.register(k, v, RegistrationInfo.BUILT_IN));
        // The biome, dimension type and structure registries are created empty here; the game
        // fills them from data packs.
        return List.of(damageTypes, enchantments, new MappedRegistry<>(Registries.BIOME), new MappedRegistry<>(Registries.DIMENSION_TYPE),
                new MappedRegistry<>(Registries.STRUCTURE), new MappedRegistry<>(Registries.LOOT_TABLE));
    }

    /** Reads data/<ns>/{damage_type,enchantment,loot_table}/**.json into the registries above. */
    private void loadVanillaData() {
        ResourceManager resources = getResourceManager();
        loadInto(resources, Registries.DAMAGE_TYPE, DamageType.CODEC, (id, v) -> {});
        loadInto(resources, Registries.ENCHANTMENT, Enchantment.DIRECT_CODEC, (id, v) -> {});
        loadInto(resources, Registries.LOOT_TABLE, LootTable.DIRECT_CODEC, (id, table) -> table.setLootTableId(id));
    }

    private <T> void loadInto(ResourceManager resources, ResourceKey<Registry<T>> key, Codec<T> codec,
                              java.util.function.BiConsumer<ResourceLocation, T> onLoad) {
        MappedRegistry<T> registry = (MappedRegistry<T>) registryAccess.registryOrThrow(key);
        readRegistryFiles(resources, key, codec, registryAccess, (id, value) -> {
            ResourceKey<T> k = ResourceKey.create(key, id);
            onLoad.accept(id, value);
            if (!registry.containsKey(k)) registry.register(k, value, RegistrationInfo.BUILT_IN);
        });
    }

    /**
     * Decodes each {@code data/<ns>/<registry folder>/<path>.json} with {@code codec} and hands it on as {@code <ns>:<path>}.
     * As the game's registry loader does, a file that does not decode is reported; here it is skipped.
     */
    public static <T> void readRegistryFiles(ResourceManager resources, ResourceKey<? extends Registry<T>> key, Codec<T> codec,
                                             RegistryAccess access, java.util.function.BiConsumer<ResourceLocation, T> register) {
        String dir = Registries.elementsDirPath(key);
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        SimpleJsonResourceReloadListener.scanDirectory(resources, dir, new Gson(), files);
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        files.forEach((id, json) -> codec.parse(ops, json)
                .resultOrPartial(error -> LOGGER.error("Couldn't load {} {}: {}", dir, id, error))
                .ifPresent(value -> register.accept(id, value)));
    }

    /** Adds a level for {@code key} (the pocket dimension, other mods' dimensions) and returns it. */
    public ServerLevel createLevel(ResourceKey<Level> key) {
        return levels.computeIfAbsent(key, k -> new ServerLevel(this, k));
    }

    public RegistryAccess.ImmutableRegistryAccess registryAccess() { return registryAccess; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }

    public Set<ResourceKey<Level>> levelKeys() { return Collections.unmodifiableSet(levels.keySet()); }

    public int getTickCount() { return tickCount; }

    /**
     * Fixed at true, unlike the game, which reads this from the server settings.
     */
    public boolean isPvpAllowed() { return true; }

    public Commands getCommands() { return commands; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public ResourceManager getResourceManager() {
        if (resourceManager == null) resourceManager = new ClasspathResourceManager("data");
        return resourceManager;
    }

    /** Recipes from data/<ns>/recipe/**.json, read on first use. */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        if (recipeManager == null) {
            recipeManager = new net.minecraft.world.item.crafting.RecipeManager(registryAccess);
            recipeManager.standInReload(getResourceManager());
        }
        return recipeManager;
    }

    /** Runs one server tick: every level's tick, between the server tick events. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Only the tick events, the counter and the level ticks run here; the game's tick also
        // handles players, connections and autosaving.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Pre(hasTimeLeft, this));
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick(hasTimeLeft);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(hasTimeLeft, this));
    }

    public void tickServer() { tickServer(() -> true); }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        // The source always sits at the origin here; the game places it at the overworld's shared
        // spawn.
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Printed to standard output with a prefix, unlike the game, which writes the text to its
        // log.
        System.out.println("[Server] " + message.getString());
    }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }
}
