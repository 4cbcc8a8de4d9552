package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Host actions shared by the tests of areas 4 and 5: a caster ready to cast a datapack spell. */
public final class Area45Support {
    private Area45Support() {}

    /** Awakens {@code p}, gives a deep pool, and inscribes {@code spell} into slot 0. */
    public static void caster(ServerPlayer p, String spell) {
        Host.run(p, "quintessence path set @s natural");
        var inst = p.getAttribute(QAttributes.MAX_MANA);
        var id = ResourceLocation.fromNamespaceAndPath("quintessence", "test_pool");
        if (inst.getModifier(id) == null)
            inst.addPermanentModifier(new AttributeModifier(id, 5000, AttributeModifier.Operation.ADD_VALUE));
        Host.run(p, "quintessence unlock @s spell " + spell);
        Host.run(p, "quintessence inscribe 0 " + spell);
        Host.run(p, "quintessence cooldowns @s reset");
        Host.tick(2);
        Host.run(p, "quintessence mana @s full");
    }

    /** Casts slot 0 (start, then release) and returns the keys of what the caster was told. */
    public static List<String> cast(ServerPlayer p) {
        int from = p.receivedMessages().size();
        Host.run(p, "quintessence cast 0");
        Host.run(p, "quintessence release");
        return keys(p, from);
    }

    /** Lays a stone floor at y {@code y - 1} of half-width {@code r} around (x, z). */
    public static void floor(net.minecraft.server.level.ServerLevel level, int x, int y, int z, int r) {
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                level.setBlock(new net.minecraft.core.BlockPos(x + dx, y - 1, z + dz),
                        net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
    }

    /** A private static field of {@code owner}, for state that has no reader. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Class<?> owner, String name) {
        try {
            var f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the player out as the server does when the connection closes. */
    public static void logout(ServerPlayer p) {
        Host.server().getPlayerList().remove(p);
    }

    public static float mana(ServerPlayer p) {
        return QAttachments.mana(p).mana();
    }

    /** Translation keys of the messages the player received after index {@code from}. */
    public static List<String> keys(ServerPlayer p, int from) {
        return p.receivedMessages().subList(from, p.receivedMessages().size()).stream()
                .map(Area45Support::key).toList();
    }

    public static String key(Component c) {
        String k = firstKey(c);
        return k != null ? k : c.getString();
    }

    /** The first translation key in the component tree, depth first (wrapped failures, detail lines). */
    private static String firstKey(Component c) {
        if (c.getContents() instanceof TranslatableContents t) return t.getKey();
        for (Component s : c.getSiblings()) {
            String k = firstKey(s);
            if (k != null) return k;
        }
        return null;
    }
}
