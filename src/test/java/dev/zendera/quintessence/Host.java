package dev.zendera.quintessence;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The tests' host: loads the mod into the stand-in once per test JVM, as NeoForge would on a
 * client with an integrated server, and then does what the game would do for a test.
 */
public final class Host {
    private static MinecraftServer server;
    private static final Map<String, ServerPlayer> PLAYERS = new HashMap<>();

    private Host() {}

    public static synchronized MinecraftServer server() {
        if (server == null) {
            // Configs are read from and saved to target/config, emptied first, so each run starts at the defaults.
            Path config = Path.of("target", "config");
            try (var files = Files.exists(config) ? Files.list(config) : Stream.<Path>empty()) {
                for (Path f : files.toList()) Files.delete(f);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("stand-in.config-dir", config.toString());
            StandInLoader.load(Dist.CLIENT);
            server = StandInLoader.startServer();
        }
        return server;
    }

    /** An operator player of this name, joined on first use; each test takes its own name. */
    public static synchronized ServerPlayer player(String name) {
        MinecraftServer s = server();
        return PLAYERS.computeIfAbsent(name, n -> StandInLoader.joinPlayer(s, n, true));
    }

    /** Runs a command as the player and returns what the player was told meanwhile. */
    public static List<String> run(ServerPlayer player, String command) {
        int before = player.receivedMessages().size();
        server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return player.receivedMessages().subList(before, player.receivedMessages().size()).stream()
                .map(Component::getString).toList();
    }

    /** Reads a config again from its file, as the loader does when the program starts. */
    public static void reloadConfig(ModConfigSpec spec) {
        for (ModConfig c : ModList.get().getModContainerById("quintessence").orElseThrow().getConfigs()) {
            if (c.getSpec() == spec) spec.acceptConfig(c);
        }
    }

    /** Lets the server run {@code ticks} ticks. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server().tickServer();
    }
}
