/*
 * Checks HUD overlays fed by the server. Each test sends a payload or changes server state, then
 * reads the strings drawn in one frame via ClientSupport.frame. Most tests show an overlay
 * appearing, then switch a client config value off or change the data and show it gone. Previous
 * config values are restored and spawned zombies discarded in finally. join puts the server and
 * local player at the same spot and closes any screen, so frames show the bare HUD.
 */
package dev.zendera.quintessence.client.fx;

import static dev.zendera.quintessence.client.ClientSupport.frame;
import static dev.zendera.quintessence.client.ClientSupport.tr;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.hex.HexKind;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.weather.Phenomenon;
import dev.zendera.quintessence.network.DamageNumberPayload;
import dev.zendera.quintessence.network.ReactionCallPayload;
import dev.zendera.quintessence.network.SpellMomentPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** HUD overlays fed by the server: the spell-moment banner, own hexes, the weather line, damage numbers and callouts. */
class HudOverlaysTest {
    private static final int X = 301_000;
    private static final Minecraft MC = Minecraft.getInstance();
    private static ServerPlayer server;

    @BeforeAll
    static void join() {
        server = Host.player("ZA_hud1"); // joined last: the client is this player's
        server.moveTo(X + 0.5, 70, 0.5, 0, 0);
        MC.player.moveTo(X + 0.5, 70, 0.5, 0, 0);
        MC.setScreen(null);
    }

    @Test
    void spellMomentShowsABannerWithTheSpellsNameAndKind() throws InterruptedException {
        // A baseline: without the payload the banner's name is not drawn, so the later match
        // proves the payload caused it.
        assertFalse(frame().contains("Zenith Lance"));
        // A CREATED moment at tier 4 brings up the "Spell created" line and the tier IV line
        // alongside the name.
        PacketDistributor.sendToPlayer(server, new SpellMomentPayload(SpellMomentPayload.CREATED, 4, 0xFF8800,
                Component.literal("Zenith Lance"), Component.empty()));
        Thread.sleep(300); // past the fade-in
        List<String> drawn = frame();
        assertTrue(drawn.contains("Zenith Lance"), drawn::toString);
        assertTrue(drawn.contains("Spell created"), drawn::toString);
        assertTrue(drawn.contains("A tier IV spell, the highest"), drawn::toString);
    }

    @Test
    void ownHexesAreListedWithTimeLeftAndCaster() {
        // A zombie three blocks east casts the hex.
        Zombie caster = CoreSupport.zombie(server.serverLevel(), X + 3.5, 70, 0.5);
        boolean onPlayers = QConfig.HEX_ON_PLAYERS.get();
        // Hexes on players must be allowed, or apply returns false for the server player.
        QConfig.HEX_ON_PLAYERS.set(true);
        try {
            // The first hex kind, whose time left is expected to show as 10s.
            assertTrue(Hexes.apply(caster, server, HexKind.values()[0], 10, 1, ""));
            String name = Hexes.of(server).all().get(0).casterName();
            List<String> drawn = frame();
            assertTrue(drawn.contains(name), drawn::toString);
            // 9s is also accepted, in case a second of the duration passes before the frame is
            // drawn.
            assertTrue(drawn.contains("10s") || drawn.contains("9s"), drawn::toString);
            // Cleansing must remove the caster's name from the next frame.
            Hexes.cleanse(server);
            assertFalse(frame().contains(name));
        } finally {
            QConfig.HEX_ON_PLAYERS.set(onPlayers);
            Hexes.cleanse(server);
            caster.discard();
        }
    }

    @Test
    void weatherLineNamesTheActivePhenomenonUnlessSwitchedOff() {
        // The translated name of the fog phenomenon, as the HUD draws it.
        String label = tr(Phenomenon.FOG.translationKey());
        try {
            Host.run(server, "quintessence weather start fog");
            // 40 tick pairs let the weather start and reach the client.
            for (int i = 0; i < 40; i++) {
                Host.tick(1);
                MC.tick();
            }
            assertTrue(frame().contains(label), frame()::toString);
            // Switching the weather line off hides it in the very next frame, without ticks.
            QClientConfig.WEATHER_HUD.set(false);
            assertFalse(frame().contains(label));
        } finally {
            QClientConfig.WEATHER_HUD.set(true);
            CoreSupport.clearWeather();
        }
    }

    @Test
    void hitsFloatTheirDamageAndMyReactionsTheirName() {
        // A target where the frame's identity projection puts it on screen.
        Zombie target = CoreSupport.zombie(server.serverLevel(), X + 0.5, 70, 0.5);
        // Saved so finally can put the damage-number mode back.
        var mode = QClientConfig.get(QClientConfig.DAMAGE_NUMBERS);
        QClientConfig.REACTION_FEED.set(false); // so only the callout draws the reaction's name
        try {
            QClientConfig.DAMAGE_NUMBERS.set(QClientConfig.DamageMode.ALL);
            // 7.25 is drawn to one decimal as 7.3.
            PacketDistributor.sendToPlayer(server, new DamageNumberPayload(target.getId(), -1, 7.25f, 0xFF0000, 0));
            assertTrue(frame().contains("7.3"), frame()::toString);
            // Someone else's reaction is not called out; mine is.
            PacketDistributor.sendToPlayer(server, new ReactionCallPayload(target.getId(), -1, Quintessence.id("steam"), 0xFFFFFF));
            assertFalse(frame().contains(tr("reaction.quintessence.steam")));
            // The same reaction with the local player's id as its source is called out.
            PacketDistributor.sendToPlayer(server, new ReactionCallPayload(target.getId(), MC.player.getId(), Quintessence.id("steam"), 0xFFFFFF));
            assertTrue(frame().contains(tr("reaction.quintessence.steam")), frame()::toString);
            // With damage numbers OFF, a new hit of 3.5 must not be drawn.
            QClientConfig.DAMAGE_NUMBERS.set(QClientConfig.DamageMode.OFF);
            PacketDistributor.sendToPlayer(server, new DamageNumberPayload(target.getId(), -1, 3.5f, 0xFF0000, 0));
            assertFalse(frame().contains("3.5"));
        } finally {
            QClientConfig.REACTION_FEED.set(true);
            QClientConfig.DAMAGE_NUMBERS.set(mode);
            target.discard();
        }
    }

    @Test
    void injuredCreaturesNearbyGetAHealthBarWithTheirNumbers() {
        Zombie hurt = CoreSupport.zombie(server.serverLevel(), X + 0.5, 70, 0.5);
        boolean numbers = QClientConfig.get(QClientConfig.HEALTH_BAR_NUMBERS);
        var mode = QClientConfig.get(QClientConfig.HEALTH_BARS);
        // 15 of 20 health is 75%. The two spaces must match the drawn text exactly.
        String bar = "15/20  75%";
        try {
            QClientConfig.HEALTH_BAR_NUMBERS.set(true);
            // A zombie at full health has no bar.
            assertFalse(frame().stream().anyMatch(s -> s.startsWith("20/20")), "not hurt, no bar");
            hurt.setHealth(15);
            assertTrue(frame().contains(bar), frame()::toString);
            // Turning health bars OFF removes the bar even though the zombie is still hurt.
            QClientConfig.HEALTH_BARS.set(QClientConfig.BarMode.OFF);
            assertFalse(frame().contains(bar));
        } finally {
            QClientConfig.HEALTH_BARS.set(mode);
            QClientConfig.HEALTH_BAR_NUMBERS.set(numbers);
            hurt.discard();
        }
    }
}
