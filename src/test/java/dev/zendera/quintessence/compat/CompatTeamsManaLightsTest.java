/*
 * Tests four compat paths, each switched on by naming its mod through StandInMods.with, with
 * restore after every test. FTB Teams membership decides Allies.teammate. IronsMana.onChange
 * mirrors Iron's mana changes into the shared pool under ALWAYS but not under SEPARATE. The WTHIT
 * plugin gives altar lines keyed by the looking player's progress, and client setup registers
 * dynamic light handlers only once the lights mod is named. IronsHud decides whether Iron's mana
 * bar layer is cancelled or redrawn, and config and teams changed here are put back in finally
 * blocks.
 */
package dev.zendera.quintessence.compat;

import static dev.zendera.quintessence.compat.StandInMods.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.lambdaurora.lambdynlights.api.DynamicLightHandlers;
import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.compat.irons.IronsMana;
import dev.zendera.quintessence.compat.irons.client.IronsHud;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.spells.SpellProjectile;
import dev.zendera.quintessence.magic.world.Familiar;
import dev.zendera.quintessence.network.SettingPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QEntities;
import io.redspace.ironsspellbooks.api.events.ChangeManaEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.gui.overlays.ManaBarOverlay;
import mcp.mobius.waila.api.StandInWthit;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** FTB Teams allies, Iron's shared mana pool and its bar, WTHIT's altar lines and the moving lights of Sodium Dynamic Lights. */
class CompatTeamsManaLightsTest {
    @AfterEach
    void restore() {
        StandInMods.restore();
    }

    @Test
    void ftbTeammatesAreAlliesOnlyWhileInOneTeam() {
        ServerPlayer a = Host.player("ZA_team1");
        ServerPlayer b = Host.player("ZA_team2");
        var teams = FTBTeamsAPI.api().getManager();
        with("ftbteams");
        Claims.init(); // the mod's construction with FTB Teams present
        try {
            assertFalse(Allies.teammate(a, b));
            teams.setTeam(a.getUUID(), "zA");
            teams.setTeam(b.getUUID(), "zA");
            assertTrue(Allies.teammate(a, b));
            // Moving b to another team ends the alliance at once.
            teams.setTeam(b.getUUID(), "zB");
            assertFalse(Allies.teammate(a, b));
        } finally {
            // Clearing both teams in finally keeps these players teamless for later tests.
            teams.setTeam(a.getUUID(), null);
            teams.setTeam(b.getUUID(), null);
        }
    }

    @Test
    void ironsManaChangesSpendTheSharedPoolAndSmallGainsAreDropped() {
        ServerPlayer p = CoreSupport.awake("ZA_irons1");
        // The mode is global config, so it is saved here and set back in finally.
        var mode = QConfig.IRONS_MANA.get();
        QConfig.IRONS_MANA.set(QConfig.IronsMana.ALWAYS);
        try {
            Host.run(p, "quintessence mana @s set 50");
            MagicData data = MagicData.getPlayerMagicData(p);
            // Spending from 50 to 40 sets the pool to 40 and leaves the event's new value at 40.
            ChangeManaEvent spend = new ChangeManaEvent(p, data, 50, 40);
            IronsMana.onChange(spend);
            assertEquals(40, QAttachments.mana(p).mana(), 1e-4);
            assertEquals(40, spend.getNewMana(), 1e-4);
            // A gain of one, 40 to 41, is dropped: the pool stays 40 and the event's new value is
            // set back to 40.
            ChangeManaEvent trickle = new ChangeManaEvent(p, data, 40, 41);
            IronsMana.onChange(trickle);
            assertEquals(40, QAttachments.mana(p).mana(), 1e-4);
            assertEquals(40, trickle.getNewMana(), 1e-4);
            // A gain of twenty, 40 to 60, is taken into the pool.
            IronsMana.onChange(new ChangeManaEvent(p, data, 40, 60));
            assertEquals(60, QAttachments.mana(p).mana(), 1e-4);
            // Kept apart, Iron's changes leave the pool alone.
            QConfig.IRONS_MANA.set(QConfig.IronsMana.SEPARATE);
            IronsMana.onChange(new ChangeManaEvent(p, data, 60, 10));
            assertEquals(60, QAttachments.mana(p).mana(), 1e-4);
        } finally {
            QConfig.IRONS_MANA.set(mode);
        }
    }

    @Test
    void wthitShowsTheAltarsPathProgressToTheLookingPlayer() {
        // One player with no path and one awake, to compare the lines each sees for the same
        // altar.
        ServerPlayer fresh = Host.player("ZA_wthit1");
        ServerPlayer awake = CoreSupport.awake("ZA_wthit2");
        with("wthit");
        StandInWthit.load();
        assertEquals(List.of(), StandInWthit.ERRORS);
        var level = fresh.serverLevel();
        BlockPos pos = new BlockPos(311_000, 64, 0);
        var state = QBlocks.AWAKENING_ALTAR.get().defaultBlockState();
        // Flag 3 updates neighbours and sends the change to clients; the finally block sets air
        // back with the same flag.
        level.setBlock(pos, state, 3);
        try {
            // A player without a path gets just the no-path line.
            assertEquals(List.of("quintessence.orb.no_path"),
                    StandInWthit.blockTooltip(level, pos, state, fresh).stream().map(CoreSupport::key).toList());
            List<String> lines = StandInWthit.blockTooltip(level, pos, state, awake).stream().map(CoreSupport::key).toList();
            // For an awake player the first line is the stage; the whole list is printed on
            // failure.
            assertEquals("quintessence.orb.stage", lines.get(0), lines::toString);
        } finally {
            level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @Test
    void clientSetupLightsProjectilesAndFamiliarsOnlyWithDynamicLights() {
        var level = Host.server().overworld();
        SpellProjectile bolt = new SpellProjectile(QEntities.SPELL_PROJECTILE.get(), level);
        Familiar familiar = new Familiar(QEntities.FAMILIAR.get(), level);
        // Handlers from earlier setups are cleared so the first check starts empty.
        DynamicLightHandlers.HANDLERS.clear();
        StandInLoader.modBus().post(new FMLClientSetupEvent()).runEnqueuedWork();
        // With the lights mod not yet named, setup registers no handler and luminance is 0.
        assertEquals(0, DynamicLightHandlers.luminance(bolt));
        with("sodiumdynamiclights");
        // The second setup, after naming the mod, registers the projectile and familiar handlers.
        StandInLoader.modBus().post(new FMLClientSetupEvent()).runEnqueuedWork();
        assertEquals(12, DynamicLightHandlers.luminance(bolt));
        assertEquals(7, DynamicLightHandlers.luminance(familiar));
    }

    /**
     * Posts a Pre event for Iron's mana overlay layer to IronsHud.onLayer and reports whether that
     * handler cancelled it.
     */
    private static boolean ironsLayerCancelled() {
        Minecraft mc = Minecraft.getInstance();
        var event = new RenderGuiLayerEvent.Pre(new GuiGraphics(mc, mc.renderBuffers().bufferSource()), mc.getTimer(),
                ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "mana_overlay"), ManaBarOverlay.instance);
        IronsHud.onLayer(event);
        return event.isCanceled();
    }

    @Test
    void ironsBarIsHiddenWhileMergedElseRedrawnAboveHealth() {
        ServerPlayer p = Host.player("ZA_ironsHud1"); // joined last: the client is this player's
        boolean above = QClientConfig.get(QClientConfig.IRONS_BAR_ABOVE_HEALTH);
        // The overlay's render count is the baseline for telling a redraw from a plain cancel.
        int draws = ManaBarOverlay.instance.renders;
        try {
            CoreSupport.send(p, new SettingPayload(PlayerSettings.Setting.IRONS_UNIFIED.ordinal(), true));
            // While unified, the layer is cancelled and the bar is not drawn.
            assertTrue(ironsLayerCancelled());
            assertEquals(draws, ManaBarOverlay.instance.renders);
            CoreSupport.send(p, new SettingPayload(PlayerSettings.Setting.IRONS_UNIFIED.ordinal(), false));
            QClientConfig.IRONS_BAR_ABOVE_HEALTH.set(true);
            // Kept separate and set above health, the layer is still cancelled but the bar is
            // drawn once by the handler.
            assertTrue(ironsLayerCancelled());
            assertEquals(draws + 1, ManaBarOverlay.instance.renders);
            QClientConfig.IRONS_BAR_ABOVE_HEALTH.set(false);
            // With neither setting, the layer is left to draw as usual.
            assertFalse(ironsLayerCancelled());
        } finally {
            QClientConfig.IRONS_BAR_ABOVE_HEALTH.set(above);
        }
    }
}
