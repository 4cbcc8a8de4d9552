// Stand-in for FML's mod loading (StandInLoader): plain, written from this mod's calls.
package net.neoforged.fml.loading;

import com.blamejared.crafttweaker.api.StandInCraftTweaker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import dev.latvian.mods.kubejs.StandInKubeJS;
import io.redspace.ironsspellbooks.StandInIrons;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import mcjty.theoneprobe.api.StandInTop;
import mcp.mobius.waila.api.StandInWthit;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.ClientBridge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import snownee.jade.api.StandInJade;

/**
 * Does what NeoForge's loader does for the mods on the classpath: finds the {@code @Mod} and
 * {@code @EventBusSubscriber} classes, builds the mods with their bus and container, fires the
 * mod-bus loading steps in NeoForge's order, and starts a server.
 */
public final class StandInLoader {
    /**
     * Loads the classpath's mods and starts a server on a single thread. FML hands each lifecycle
     * event to the mods in parallel, but here every mod-bus event is posted once on the calling
     * thread, and the work that mods enqueue runs in order right after that post.
     */
    private static final Logger LOG = LoggerFactory.getLogger("StandInLoader");
    /** Registries fired first, so that what later entries read while being built already exists. */
    private static final List<String> FIRST = List.of("minecraft:data_component_type", "neoforge:attachment_types",
            "minecraft:sound_event", "minecraft:attribute", "minecraft:mob_effect", "neoforge:fluid_type",
            "minecraft:fluid", "minecraft:block", "minecraft:item");

    private static IEventBus modBus;
    private static final List<DataPackRegistryEvent.DataPackRegistryData<?>> DATAPACK_REGISTRIES = new ArrayList<>();
    /** Type descriptor ("Lpkg/Name;") to the mod files' classes whose constant pool names it, filled by the scan. */
    private static final Map<String, List<String>> BY_TYPE = new HashMap<>();

    private StandInLoader() {
    }

    /**
     * The example: loads the mod, starts a server with one operator player and runs each line of
     * standard input as that player's command.
     */
    public static void main(String[] args) throws IOException {
        load(Dist.valueOf(System.getProperty("stand-in.dist", "DEDICATED_SERVER")));
        MinecraftServer server = startServer();
        ServerPlayer player = joinPlayer(server, System.getProperty("stand-in.player", "Player"), true);
        // A running server has ticked for a while before the player types anything.
        for (int i = 0; i < 20; i++) server.tickServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) continue;
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.strip());
            // A second of game time passes after each line, so what the command started (a cast) plays out.
            for (int i = 0; i < 20; i++) server.tickServer();
        }
        stopServer(server);
    }

    public static IEventBus modBus() {
        return modBus;
    }

    /** Loads the mods once per JVM, for the dist in FMLEnvironment (system property stand-in.dist, default CLIENT). */
    public static synchronized IEventBus load() {
        return load(FMLEnvironment.dist);
    }

    public static synchronized IEventBus load(Dist dist) {
        if (modBus != null) return modBus;
        FMLEnvironment.dist = dist;
        Bootstrap.bootStrap();
        // One bus serves every mod, where FML gives each mod container its own mod bus.
        modBus = BusBuilder.builder().build();
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        scan(mods, subscribers);
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        for (Class<?> c : mods) {
            Mod mod = c.getAnnotation(Mod.class);
            if (!List.of(mod.dist()).contains(dist)) continue;
            ModContainer container = containers.computeIfAbsent(mod.value(), id -> {
                ModContainer made = new ModContainer(id);
                ModList.get().addContainer(made);
                return made;
            });
            construct(c, container);
        }
        for (Class<?> c : subscribers) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (!List.of(sub.value()).contains(dist)) continue;
            if (!sub.modid().isEmpty() && !containers.containsKey(sub.modid())) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        StandInIrons.register(modBus);
        fireModBus(dist);
        return modBus;
    }

    private static void construct(Class<?> c, ModContainer container) {
        try {
            Constructor<?> ctor = c.getDeclaredConstructors()[0];
            Object[] args = new Object[ctor.getParameterCount()];
            Class<?>[] types = ctor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                if (types[i] == IEventBus.class) args[i] = modBus;
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
                else throw new IllegalStateException("Cannot pass a " + types[i] + " to " + c);
            }
            ctor.setAccessible(true);
            ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + c.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /**
     * Reads the classes of every classpath root that holds META-INF/neoforge.mods.toml, as FML scans
     * mod files: keeps, by type descriptor, the classes whose constant pool names it (so annotated
     * classes are found without reading the files again), then picks the @Mod and @EventBusSubscriber ones.
     */
    private static void scan(List<Class<?>> mods, List<Class<?>> subscribers) {
        ClassLoader loader = StandInLoader.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                if ("file".equals(url.getProtocol())) {
                    Path root = Paths.get(url.toURI()).getParent().getParent();
                    try (Stream<Path> walk = Files.walk(root)) {
                        for (Path p : walk.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                            index(root.relativize(p).toString().replace('\\', '/'), Files.readAllBytes(p));
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    String file = url.getPath().substring("file:".length(), url.getPath().indexOf("!/"));
                    try (JarFile jar = new JarFile(file)) {
                        for (var entry : Collections.list(jar.entries())) {
                            if (!entry.getName().endsWith(".class")) continue;
                            try (InputStream in = jar.getInputStream(entry)) {
                                index(entry.getName(), in.readAllBytes());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        mods.addAll(carrying(Mod.class));
        subscribers.addAll(carrying(EventBusSubscriber.class));
        // The common entry point is built before the client one, as FML sorts by dist.
        mods.sort((a, b) -> Integer.compare(a.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0,
                b.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0));
    }

    /** Files the class under each field-type constant ("Lpkg/Name;") of its constant pool, among them its annotations' types. */
    private static void index(String path, byte[] bytes) throws IOException {
        if (path.contains("-")) return; // module-info, package-info
        String name = path.substring(0, path.length() - 6).replace('/', '.');
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        in.skipBytes(8); // magic, minor and major version
        int count = in.readUnsignedShort();
        for (int i = 1; i < count; i++) {
            switch (in.readUnsignedByte()) {
                case 1 -> {
                    String utf8 = in.readUTF();
                    if (utf8.startsWith("L") && utf8.endsWith(";")) BY_TYPE.computeIfAbsent(utf8, k -> new ArrayList<>()).add(name);
                }
                case 5, 6 -> { // long, double: two slots
                    in.skipBytes(8);
                    i++;
                }
                case 7, 8, 16, 19, 20 -> in.skipBytes(2);
                case 15 -> in.skipBytes(3);
                default -> in.skipBytes(4);
            }
        }
    }

    /** The scanned classes carrying the annotation, in the order they were read. */
    private static List<Class<?>> carrying(Class<? extends Annotation> annotation) {
        List<Class<?>> found = new ArrayList<>();
        for (String name : BY_TYPE.getOrDefault("L" + annotation.getName().replace('.', '/') + ";", List.of())) {
            try {
                Class<?> c = Class.forName(name, false, StandInLoader.class.getClassLoader());
                if (c.isAnnotationPresent(annotation)) found.add(c);
            } catch (ClassNotFoundException | LinkageError e) {
                LOG.warn("Skipped {}: {}", name, e.toString());
            }
        }
        return found;
    }

    private static void fireModBus(Dist dist) {
        for (ResourceKey<? extends Registry<?>> key : registryOrder()) {
            Registry<?> registry = NeoForgeRegistries.byKey(key.location());
            if (registry == null) registry = BuiltInRegistries.addRegistry(newRegistry(key));
            modBus.post(new RegisterEvent(key, registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        DATAPACK_REGISTRIES.addAll(modBus.post(new DataPackRegistryEvent.NewRegistry()).getRegistries());
        attributes();
        runWork(modBus.post(new FMLCommonSetupEvent()));
        StandInJade.load();
        StandInWthit.load();
        StandInKubeJS.load();
        StandInCraftTweaker.load();
        if (dist.isClient()) {
            runWork(modBus.post(new FMLClientSetupEvent()));
            ClientHooks.fireModBusEvents(modBus);
        }
        runWork(modBus.post(new InterModEnqueueEvent()));
        StandInTop.load();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static MappedRegistry<?> newRegistry(ResourceKey<? extends Registry<?>> key) {
        return new MappedRegistry(key);
    }

    private static List<ResourceKey<? extends Registry<?>>> registryOrder() {
        Map<String, ResourceKey<? extends Registry<?>>> byName = new LinkedHashMap<>();
        DeferredRegister.KNOWN_KEYS.forEach(k -> byName.put(k.location().toString(), k));
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>();
        for (String first : FIRST) {
            if (byName.containsKey(first)) order.add(byName.remove(first));
        }
        order.addAll(byName.values());
        return order;
    }

    @SuppressWarnings("unchecked")
    private static void attributes() {
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> created = new LinkedHashMap<>();
        modBus.post(new EntityAttributeCreationEvent(created));
        created.forEach(DefaultAttributes::put);
        List<EntityType<? extends LivingEntity>> types = new ArrayList<>();
        DefaultAttributes.all().keySet().forEach(t -> types.add((EntityType<? extends LivingEntity>) t));
        EntityAttributeModificationEvent event = modBus.post(new EntityAttributeModificationEvent(types));
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders = new LinkedHashMap<>();
        for (EntityAttributeModificationEvent.Addition a : event.getAdditions()) {
            AttributeSupplier.Builder b = builders.computeIfAbsent(a.type(), t -> new AttributeSupplier.Builder(DefaultAttributes.getSupplier(t)));
            if (a.value() == null) b.add(a.attribute());
            else b.add(a.attribute(), a.value());
        }
        builders.forEach((type, b) -> DefaultAttributes.put(type, b.build()));
    }

    private static void runWork(ParallelDispatchEvent event) {
        event.runEnqueuedWork();
    }

    /** Starts a server as NeoForge does: levels, datapack registries, tags, reload listeners, commands, start events. */
    public static synchronized MinecraftServer startServer() {
        load();
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        ResourceManager resources = server.getResourceManager();
        // As the game does, each dimension of the data packs gets its level.
        resources.listResources("dimension", id -> id.getPath().endsWith(".json")).keySet().forEach(file -> server.createLevel(
                ResourceKey.create(Registries.DIMENSION, file.withPath(file.getPath().substring("dimension/".length(), file.getPath().length() - 5)))));
        RegistryAccess access = server.registryAccess();
        for (DataPackRegistryEvent.DataPackRegistryData<?> data : DATAPACK_REGISTRIES) fillDatapackRegistry(data, resources, server);
        TagLoader.loadAll(resources, access);
        server.getRecipeManager(); // read here, after the tags, from the same data
        AddReloadListenerEvent reload = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(access));
        for (PreparableReloadListener listener : reload.getListeners()) listener.standInReload(resources);
        LootModifierManager.setModifiers(lootModifiers(resources, access));
        // Always builds the dedicated command set, even on the client dist, whereas the game's
        // integrated server uses CommandSelection.INTEGRATED.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), Commands.CommandSelection.DEDICATED,
                CommandBuildContext.simple(access)));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(access, false, false));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    public static synchronized void stopServer(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        if (ClientBridge.clientRunning) ClientHooks.stopClient();
        ClientBridge.clientRunning = false;
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private static <T> void fillDatapackRegistry(DataPackRegistryEvent.DataPackRegistryData<T> data, ResourceManager resources,
            MinecraftServer server) {
        MappedRegistry<T> registry = new MappedRegistry<>(data.key());
        MinecraftServer.readRegistryFiles(resources, data.key(), data.codec(), server.registryAccess(),
                (id, value) -> Registry.register(registry, id, value));
        if (server.registryAccess() instanceof RegistryAccess.ImmutableRegistryAccess writable) writable.addRegistry(registry);
    }

    /** Global loot modifiers: data/neoforge/loot_modifiers/global_loot_modifiers.json names the ones in use. */
    private static List<IGlobalLootModifier> lootModifiers(ResourceManager resources, RegistryAccess access) {
        Set<ResourceLocation> names = new LinkedHashSet<>();
        for (Resource list : resources.getResourceStack(ResourceLocation.fromNamespaceAndPath("neoforge", "loot_modifiers/global_loot_modifiers.json"))) {
            JsonObject json = readJson(list).getAsJsonObject();
            if (json.has("replace") && json.get("replace").getAsBoolean()) names.clear();
            json.getAsJsonArray("entries").forEach(e -> names.add(ResourceLocation.parse(e.getAsString())));
        }
        var ops = access.createSerializationContext(JsonOps.INSTANCE);
        List<IGlobalLootModifier> out = new ArrayList<>();
        for (ResourceLocation name : names) {
            ResourceLocation file = ResourceLocation.fromNamespaceAndPath(name.getNamespace(), "loot_modifiers/" + name.getPath() + ".json");
            Resource resource = resources.getResource(file).orElseThrow(() -> new IllegalStateException("Missing loot modifier " + file));
            JsonObject json = readJson(resource).getAsJsonObject();
            MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(json.get("type").getAsString()));
            if (codec == null) throw new IllegalStateException("Unknown loot modifier type in " + file);
            // A file that fails to decode throws here, whereas NeoForge's LootModifierManager logs
            // a warning and skips that modifier.
            out.add(codec.codec().parse(ops, json).getOrThrow(msg -> new IllegalStateException(file + ": " + msg)));
        }
        return out;
    }

    private static JsonElement readJson(Resource resource) {
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Joins a player to the server (and, on the client dist, puts the client in the world as that
     * player): login, datapack sync and synced attachments follow as on a real join.
     */
    public static ServerPlayer joinPlayer(MinecraftServer server, String name, boolean op) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        if (op) server.getPlayerList().op(profile);
        if (FMLEnvironment.dist.isClient()) {
            ClientHooks.startClient(server, player);
            ClientBridge.clientRunning = true;
        }
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), player));
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            if (player.hasData(type)) player.syncData(type);
        }
        return player;
    }

    /** Classes of the mod files (roots holding META-INF/neoforge.mods.toml) carrying the annotation, by name, as plugin hosts find them. */
    public static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        List<Class<?>> found = carrying(annotation);
        found.sort(Comparator.comparing(Class::getName));
        return found;
    }
}
