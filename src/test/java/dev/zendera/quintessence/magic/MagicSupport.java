package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Host actions shared by the tests: a caster ready to cast a datapack spell, and helpers around it. */
public final class MagicSupport {
    private MagicSupport() {}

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
    public static <T> T field(Class<?> owner, String name) {
        return field(null, owner, name);
    }

    /** A private field of {@code owner} in {@code o} (null for a static one), for state that has no reader. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, Class<?> owner, String name) {
        try {
            var f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Places the feature registered as {@code id} at {@code at}, with the level's generator and a random of {@code seed}. */
    @SuppressWarnings("unchecked")
    public static boolean placeFeature(ServerLevel level, String id, BlockPos at, long seed) {
        var feature = (Feature<NoneFeatureConfiguration>) BuiltInRegistries.FEATURE.get(Quintessence.id(id));
        return feature.place(new FeaturePlaceContext<>(Optional.empty(), level, level.getChunkSource().getGenerator(),
                RandomSource.create(seed), at, NoneFeatureConfiguration.INSTANCE));
    }

    /** Logs the player out as the server does when the connection closes. */
    public static void logout(ServerPlayer p) {
        Host.server().getPlayerList().remove(p);
    }

    public static float mana(ServerPlayer p) {
        return QAttachments.mana(p).mana();
    }

    /** Translation keys of the messages the player received after index {@code from}: {@link CoreSupport#keys}. */
    public static List<String> keys(ServerPlayer p, int from) {
        return CoreSupport.keys(p, from);
    }

    /** The first translation key in the message, else its text: {@link CoreSupport#key}. */
    public static String key(Component c) {
        return CoreSupport.key(c);
    }
}
