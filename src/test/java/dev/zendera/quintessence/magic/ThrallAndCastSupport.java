package dev.zendera.quintessence.magic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Host actions shared by the gate, world, necromancy and path tests. */
public final class ThrallAndCastSupport {
    private ThrallAndCastSupport() {}

    /**
     * The key of the message itself if it is a translation, else its whole text; unlike {@link CoreSupport#key} it
     * does not look into the message's parts, so a message that only wraps a translation reads as its text.
     */
    public static String key(Component c) {
        return c.getContents() instanceof TranslatableContents t ? t.getKey() : c.getString();
    }

    /** The translation key of the last message the player was told. */
    public static String lastKey(ServerPlayer p) {
        return key(p.receivedMessages().get(p.receivedMessages().size() - 1));
    }

    /** Raises a zombie thrall for {@code p} at {@code at} from four zombie souls, the bestiary rule off meanwhile. */
    public static void thrall(ServerPlayer p, Vec3 at) {
        ResourceLocation zombie = ResourceLocation.parse("minecraft:zombie");
        p.setData(QAttachments.SOULS, Thralls.souls(p).add(zombie, 4, 100).select(zombie));
        boolean bestiary = QConfig.get(QConfig.NECRO_NEED_BESTIARY);
        QConfig.NECRO_NEED_BESTIARY.set(false);
        try {
            assertEquals(Thralls.Result.OK, Thralls.raise(p, zombie, at));
        } finally {
            QConfig.NECRO_NEED_BESTIARY.set(bestiary);
        }
    }

    /** Unlocks, inscribes and casts a spell from slot 0 with plenty of mana; returns the keys the player was told. */
    public static List<String> cast(ServerPlayer p, String spell) {
        String n = p.getGameProfile().getName();
        double base = QConfig.get(QConfig.MANA_BASE_MAX);
        QConfig.MANA_BASE_MAX.set(1000.0);
        try {
            Host.run(p, "quintessence unlock " + n + " spell " + spell);
            Host.run(p, "quintessence cooldowns " + n + " reset");
            Host.tick(2);
            Host.run(p, "quintessence mana " + n + " full");
            Host.run(p, "quintessence inscribe 0 " + spell);
            int before = p.receivedMessages().size();
            Host.run(p, "quintessence cast 0");
            Host.tick(40);
            Host.run(p, "quintessence release");
            Host.tick(2);
            return p.receivedMessages().subList(before, p.receivedMessages().size()).stream().map(ThrallAndCastSupport::key).toList();
        } finally {
            QConfig.MANA_BASE_MAX.set(base);
        }
    }
}
