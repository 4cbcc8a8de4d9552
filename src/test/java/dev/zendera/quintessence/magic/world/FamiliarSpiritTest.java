/*
 * One test takes a familiar from absence to removal through settings payloads and affinity data.
 * With the familiar setting on but no chosen element, none appears. Once water is chosen and its
 * points reach AFFINITY_MAX, a water familiar of tier 4 appears. A zombie set as the owner's last
 * hurt mob must lose health within one familiar interval. A posted earth cast retunes it at once,
 * and turning the setting off removes it. Each setting change is followed by 21 ticks before its
 * effect is checked.
 */
package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.SettingPayload;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** The element familiar: it comes with affinity, bolts the owner's foe, and takes on the last cast element. */
class FamiliarSpiritTest {
    /**
     * A spot well away from the coordinates the other rift and nemesis tests use.
     */
    private static final int X = 372_000, Z = 71_000;

    @Test
    void affinityBringsAnElementFamiliarThatBoltsTheOwnersFoeAndAttunesToCasts() {
        ServerPlayer p = Host.player("ZC_spirit");
        MagicSupport.floor(p.serverLevel(), X, 64, Z, 6);
        p.teleportTo(X + 0.5, 64, Z + 0.5);
        ResourceLocation water = Quintessence.id("water"); // no title rides on water affinity
        var affinity = Progression.of(p).affinity();
        // The setting is delivered as if sent by the player's client, by its ordinal in
        // PlayerSettings.Setting.
        CoreSupport.send(p, new SettingPayload(PlayerSettings.Setting.FAMILIAR.ordinal(), true));
        Host.tick(21);
        assertNull(Familiars.of(p), "no main element, no familiar");
        affinity.chosen().add(water);
        // Points at the configured maximum; the familiar's tier of 4 is expected from this.
        affinity.points().put(water, (float) QConfig.get(QConfig.AFFINITY_MAX));
        Host.tick(21);
        Familiar spirit = Familiars.of(p);
        assertNotNull(spirit);
        assertEquals(water, spirit.element());
        assertEquals(4, spirit.tier());

        // the owner's fresh target is bolted
        Zombie foe = CoreSupport.zombie(p.serverLevel(), X + 4.5, 64, Z + 0.5);
        // Marks the zombie as the owner's fresh target, which the familiar goes after.
        p.setLastHurtMob(foe);
        float hp = foe.getHealth();
        // One full interval plus 20 ticks of margin, e.g. 60 ticks for an interval of 40.
        Host.tick(QConfig.get(QConfig.FAMILIAR_INTERVAL) + 20);
        assertTrue(foe.getHealth() < hp, "foe " + foe.getHealth());

        // an earth cast turns it to earth for a while
        NeoForge.EVENT_BUS.post(new SpellCastEvent.Post(p, Quintessence.id("bolt"), Quintessence.id("earth"), 0, 5F));
        // Checked with no ticks in between, so the element changes while the event is handled.
        assertEquals(Quintessence.id("earth"), spirit.element());
        foe.discard();
        // Turning the setting off removes the familiar within the next 21 ticks.
        CoreSupport.send(p, new SettingPayload(PlayerSettings.Setting.FAMILIAR.ordinal(), false));
        Host.tick(21);
        assertTrue(spirit.isRemoved());
    }
}
