package dev.zendera.quintessence.client.fx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.ultimate.Judgement;
import dev.zendera.quintessence.network.UltimatePayloads;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The ultimate's payloads reach the client, which draws the column, circles, beams and marks from them. */
class UltimateFxTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /** Runs client ticks (at least {@code n}, until the game time is a multiple of 5) and tells whether any particle matched. */
    private static boolean drawn(ServerPlayer p, int n, Predicate<ClientLevel.AddedParticle> match) {
        MC.level.particlesAdded().clear();
        for (int i = 0; i < n || MC.level.getGameTime() % 5 != 0; i++) {
            Host.tick(1);
            MC.tick();
        }
        return MC.level.particlesAdded().stream().anyMatch(match);
    }

    private static UltimatePayloads.Sync sync(UUID caster, int phase, ServerPlayer p) {
        return new UltimatePayloads.Sync(caster, phase, p.level().getGameTime(), 40, 20,
                64, 30, p.getX(), p.getZ(), 3, 0xFFD060, 0f);
    }

    @Test
    void syncMarksAndBeamsDrawTheCastUntilItEnds() {
        ServerPlayer p = Host.player("UltFx");
        p.teleportTo(76_000.5, 64, 0.5);
        Zombie z = CoreSupport.zombie(p.serverLevel(), 76_004.5, 64, 0.5);
        UUID caster = p.getUUID();
        Predicate<ClientLevel.AddedParticle> dust = a -> a.options() instanceof DustParticleOptions;
        try {
            // Ascending: a dust ring climbs the column above the caster.
            PacketDistributor.sendToPlayer(p, sync(caster, Judgement.Phase.ASCENT.ordinal(), p));
            assertTrue(drawn(p, 1, dust.and(a -> Math.abs(a.x() - p.getX()) < 8 && a.y() >= 64)));
            // Barrage: the circles hang above the top, a beam runs to the target and the mark shows over it.
            PacketDistributor.sendToPlayer(p, sync(caster, Judgement.Phase.BARRAGE.ordinal(), p),
                    new UltimatePayloads.Marks(List.of(new UltimatePayloads.Marks.Mark(z.getId(), false))),
                    new UltimatePayloads.Beams(caster, List.of(new UltimatePayloads.Beams.Beam(0, z.getId()))));
            assertTrue(drawn(p, 1, dust.and(a -> a.y() >= 64 + 30 - 1)), "circles in the sky");
            assertTrue(drawn(p, 1, a -> a.options() == ParticleTypes.END_ROD), "a beam");
            assertTrue(drawn(p, 1, a -> a.options() == ParticleTypes.ENCHANTED_HIT && Math.abs(a.x() - z.getX()) < 1e-6), "the mark");
            // A phase of -1 ends the cast, and with the last cast the marks go too.
            PacketDistributor.sendToPlayer(p, sync(caster, -1, p));
            assertFalse(drawn(p, 5, a -> Math.abs(a.x() - 76_000) < 64 && Math.abs(a.z()) < 64));
        } finally {
            z.discard();
        }
    }
}
