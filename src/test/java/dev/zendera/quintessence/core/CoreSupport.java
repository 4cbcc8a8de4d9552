package dev.zendera.quintessence.core;

import dev.zendera.quintessence.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.ClientBridge;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Host actions the tests of core, network, registry, compat and magic share. */
public final class CoreSupport {
    private CoreSupport() {}

    private static int spots;

    /** A player with a path chosen and a full pool, ready to cast, in a spot of its own (x, z from 20000 on). */
    public static synchronized ServerPlayer awake(String name) {
        ServerPlayer p = Host.player(name);
        p.teleportTo(20000.5 + 64 * spots++, 64, 20000.5);
        Host.run(p, "quintessence path set @s natural");
        Host.tick(1);
        Host.run(p, "quintessence mana @s full");
        return p;
    }

    /** Raises the player's max mana by {@code extra} (a transient modifier) and fills the pool. */
    public static void deepPool(ServerPlayer p, double extra) {
        p.getAttribute(dev.zendera.quintessence.registry.QAttributes.MAX_MANA).addOrUpdateTransientModifier(
                new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        dev.zendera.quintessence.core.Quintessence.id("test_pool"), extra,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
        Host.tick(1);
        Host.run(p, "quintessence mana @s full");
    }

    /** Sends a client-to-server payload from this player as the wire would: encoded, decoded, handled. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        var entry = (PayloadRegistrar.Entry<T>) PayloadRegistrar.PAYLOADS.get(payload.type().id());
        IPayloadHandler<T> handler = entry.serverHandler();
        handler.handle(ClientBridge.roundTrip(entry.codec(), payload), new IPayloadContext() {
            @Override public Player player() { return player; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    /** The first translation key in each message the player got from index {@code from} on (or its text). */
    public static List<String> keys(ServerPlayer p, int from) {
        List<String> out = new ArrayList<>();
        for (Component c : p.receivedMessages().subList(from, p.receivedMessages().size())) out.add(key(c));
        return out;
    }

    /**
     * The first translation key in the message, depth first through its parts (wrapped failures, detail lines), or
     * its text if it has none. ThrallAndCastSupport.key reads the message itself only, for the tests that need that.
     */
    public static String key(Component c) {
        String k = firstKey(c);
        return k != null ? k : c.getString();
    }

    private static String firstKey(Component c) {
        if (c.getContents() instanceof TranslatableContents t) return t.getKey();
        for (Component s : c.getSiblings()) {
            String k = firstKey(s);
            if (k != null) return k;
        }
        return null;
    }

    /**
     * Ends any magic weather at once. A test that starts one leaves the sky so: {@code weather stop} only begins its
     * fade, which runs on into the tests after (its particles, boons and action-bar words).
     */
    public static void clearWeather() {
        dev.zendera.quintessence.magic.weather.WeatherDirector.clearNow(Host.server().overworld());
    }

    /** A zombie added to the level at x, y, z, facing south. */
    public static Zombie zombie(ServerLevel level, double x, double y, double z) {
        Zombie m = new Zombie(EntityType.ZOMBIE, level);
        m.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(m);
        return m;
    }

    /** A click on the top face of the block at {@code pos}, aimed at its centre. */
    public static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    /** Runs a command and returns the keys of what the player was told. */
    public static List<String> run(ServerPlayer p, String command) {
        int from = p.receivedMessages().size();
        Host.run(p, command);
        return keys(p, from);
    }
}
