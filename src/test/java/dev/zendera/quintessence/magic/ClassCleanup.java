package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.Host;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Host actions for a test class, registered on it with
 * {@code @RegisterExtension static final ClassCleanup VISIT = new ClassCleanup(prefix)}: once the class
 * is done its players (named with the prefix) leave, so the server is not crowded, and the overworld
 * clock is set back to where it stood before the class, so the ticks the class ran do not turn day
 * into night for the tests after it.
 */
public final class ClassCleanup implements BeforeAllCallback, AfterAllCallback {
    private final String prefix;
    private long dayTime;

    public ClassCleanup(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void beforeAll(ExtensionContext context) {
        dayTime = Host.server().overworld().getDayTime();
    }

    /** Logs out every online player whose name starts with the prefix and sets the day time back. */
    @Override
    public void afterAll(ExtensionContext context) {
        List<ServerPlayer> online = List.copyOf(Host.server().getPlayerList().getPlayers());
        for (ServerPlayer p : online)
            if (p.getGameProfile().getName().startsWith(prefix)) MagicSupport.logout(p);
        Host.server().overworld().setDayTime(dayTime);
    }
}
