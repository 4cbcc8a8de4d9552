package dev.zendera.quintessence.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.client.weather.ClientWeather;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.FxSource;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.spells.CastPose;
import dev.zendera.quintessence.magic.weather.Phenomenon;
import dev.zendera.quintessence.network.FxPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import team.lodestar.lodestone.StandInLodestone;

/** Effect packets reach the chosen particle backend (vanilla or Lodestone); a charging cast's motes; the sound mix and the low-mana heartbeat. */
class FxDispatchTest {
    private static final int X = 309_000;
    private static final String MODS = System.getProperty("stand-in.mods");
    private static final Minecraft MC = Minecraft.getInstance();
    private static ServerPlayer server;

    @BeforeAll
    static void join() {
        server = Host.player("ZA_fx1"); // joined last: the client is this player's
        server.moveTo(X + 0.5, 70, 0.5, 0, 0);
        MC.player.moveTo(X + 0.5, 70, 0.5, 0, 0);
        MC.setScreen(null);
    }

    @AfterEach
    void restore() {
        if (MODS == null) System.clearProperty("stand-in.mods");
        else System.setProperty("stand-in.mods", MODS);
        QClientConfig.EFFECT_STYLE.set(QClientConfig.EffectStyle.GLOW);
        QClientConfig.PARTICLE_DENSITY.set(1.0);
    }

    private static void fx(FxKind kind, float scale) {
        PacketDistributor.sendToPlayer(server, new FxPayload(kind.id(), X + 0.5, 71, 4.5, X + 0.5, 71, 8.5,
                0x33AAFF, scale, 0, FxSource.NONE));
    }

    @Test
    void effectsGoToVanillaOrLodestoneParticlesAndNoneAtZeroDensity() {
        var vanilla = MC.level.particlesAdded();
        QClientConfig.EFFECT_STYLE.set(QClientConfig.EffectStyle.VANILLA);
        vanilla.clear();
        int lode = StandInLodestone.PARTICLES.size();
        fx(FxKind.BURST, 1f);
        assertTrue(vanilla.size() > 0);
        assertEquals(lode, StandInLodestone.PARTICLES.size());

        // Lodestone's style draws through Lodestone only while that mod is loaded.
        QClientConfig.EFFECT_STYLE.set(QClientConfig.EffectStyle.LODESTONE);
        System.setProperty("stand-in.mods", MODS == null || MODS.isBlank() ? "lodestone" : MODS + ",lodestone");
        vanilla.clear();
        fx(FxKind.BURST, 1f);
        assertTrue(StandInLodestone.PARTICLES.size() > lode);
        assertEquals(0, vanilla.size());

        // A big shock wave shakes the screen through Lodestone.
        QClientConfig.EFFECT_STYLE.set(QClientConfig.EffectStyle.VANILLA);
        int shakes = StandInLodestone.SHAKES.size();
        fx(FxKind.SHOCKWAVE, 18f);
        assertEquals(shakes + 1, StandInLodestone.SHAKES.size());

        QClientConfig.PARTICLE_DENSITY.set(0.0);
        vanilla.clear();
        fx(FxKind.BURST, 1f);
        assertEquals(0, vanilla.size());
    }

    @Test
    void aChargingCastGathersGlowMotesAroundTheCaster() {
        var particles = MC.particleEngine.particles();
        // No magic weather lingering from elsewhere: its particles would blur the count. A stop only fades it, and
        // while the game time stands (the client ticks below) a fading phenomenon eases back in, so it goes at once.
        CoreSupport.clearWeather();
        for (int i = 0; i < 600 && java.util.Arrays.stream(Phenomenon.values()).anyMatch(w -> ClientWeather.intensity(w) > 0); i++) {
            Host.tick(1);
            MC.tick();
        }
        long now = server.level().getGameTime();
        // Nor the calm lights a player still for a while gets around them (CozyAmbience): they come by chance.
        QClientConfig.COZY_PARTICLES.set(false);
        try {
            particles.clear();
            for (int i = 0; i < 20; i++) MC.tick();
            int idle = particles.size();
            // A charge already full draws motes each tick: at its start they come by chance, and the seal
            // ring only on every fourth game tick, so the count would hang on the game time and the dice.
            server.setData(QAttachments.CAST_POSE.get(), new CastPose(CastPose.Kind.CHARGE.ordinal(), now - 10, now + 200, 10, 0x33AAFF));
            particles.clear();
            for (int i = 0; i < 20; i++) MC.tick();
            assertTrue(particles.size() > idle, particles.size() + " vs " + idle);
            QClientConfig.CAST_CHOREO.set(false);
            particles.clear();
            for (int i = 0; i < 20; i++) MC.tick();
            assertEquals(idle, particles.size());
        } finally {
            QClientConfig.CAST_CHOREO.set(true);
            QClientConfig.COZY_PARTICLES.set(true);
            server.setData(QAttachments.CAST_POSE.get(), CastPose.IDLE);
        }
    }

    @Test
    void lowManaBeatsAHeartUntilThePoolIsRefilled() {
        var played = MC.getSoundManager().played();
        Host.tick(1);
        try {
            Host.run(server, "quintessence mana @s set 1");
            assertTrue(heartbeats(played));
            Host.run(server, "quintessence mana @s full");
            assertFalse(heartbeats(played));
        } finally {
            Host.run(server, "quintessence mana @s full");
        }
    }

    @Test
    void spellSoundsFollowTheSpellsSliderAndSilenceAtZero() {
        var manager = MC.getSoundManager();
        var cast = QSounds.HEAL.get();
        int slider = QClientConfig.get(QClientConfig.SOUND_SPELLS);
        try {
            QClientConfig.SOUND_SPELLS.set(50);
            int from = manager.played().size();
            manager.play(SimpleSoundInstance.forUI(cast, 1f, 0.8f));
            assertEquals(0.4f * QClientConfig.get(QClientConfig.SOUND_MASTER) / 100f,
                    manager.played().get(from).getVolume(), 1e-6);
            QClientConfig.SOUND_SPELLS.set(0);
            manager.play(SimpleSoundInstance.forUI(cast, 1f, 0.8f));
            assertEquals(from + 1, manager.played().size());
        } finally {
            QClientConfig.SOUND_SPELLS.set(slider);
        }
    }

    private static boolean heartbeats(java.util.List<net.minecraft.client.resources.sounds.SoundInstance> played) {
        int from = played.size();
        for (int i = 0; i < 40; i++) {
            Host.tick(1);
            MC.tick();
        }
        return played.subList(from, played.size()).stream()
                .anyMatch(s -> s.getLocation().equals(QSounds.HEARTBEAT.get().getLocation()));
    }
}
