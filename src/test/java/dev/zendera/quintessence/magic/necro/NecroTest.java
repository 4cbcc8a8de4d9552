/*
 * Covers the soul and thrall cycle at x 38 000. Souls are taken only by a lantern carrier near the
 * kill, and raise checks and once-a-minute soul decay are tested. It also covers owner protection,
 * thrall commands and release through ThrallCommandPayload, and stages raised by raising and
 * thrall kills. Last come dismissal on logout and crumbling when the owner moves far away. Tests
 * set the SOULS attachment directly to skip the killing, and changed config values are restored in
 * finally.
 */
package dev.zendera.quintessence.magic.necro;

import static dev.zendera.quintessence.magic.ThrallAndCastSupport.cast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.network.ThrallCommandPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Souls taken with a lantern, a thrall raised from them, commanded and released. */
class NecroTest {
    private static final int X = 38_000;
    private static final ResourceLocation ZOMBIE = ResourceLocation.parse("minecraft:zombie");

    /**
     * Spawns a zombie at y 64 and kills it with a player attack, so the kill is credited to p.
     */
    private static void slay(ServerPlayer p, double x, double z) {
        Zombie m = CoreSupport.zombie(p.serverLevel(), x, 64, z);
        m.hurt(p.damageSources().playerAttack(p), 1000F);
    }

    @Test
    void aLanternCarrierTakesTheSoulsOfHisKills() {
        ServerPlayer p = Host.player("NcSouls");
        p.teleportTo(X + 0.5, 64, 0.5);
        // The first kill, made with no lantern, must give nothing.
        slay(p, X + 2.5, 0.5);
        assertEquals(0, Thralls.souls(p).count(ZOMBIE));
        p.getInventory().add(new ItemStack(QItems.SOUL_LANTERN.get()));
        slay(p, X + 2.5, 0.5);
        assertEquals(1, Thralls.souls(p).count(ZOMBIE));
        // beyond the lantern's reach nothing is taken
        slay(p, X + 30.5, 0.5);
        assertEquals(1, Thralls.souls(p).count(ZOMBIE));
        // a kind without a thrall definition has no soul to take
        var ws = EntityType.WITHER_SKELETON.create(p.serverLevel());
        ws.moveTo(X + 2.5, 64, 0.5, 0, 0);
        p.serverLevel().addFreshEntity(ws);
        ws.hurt(p.damageSources().playerAttack(p), 1000F);
        // total() stays at 1, so the wither skeleton added nothing.
        assertEquals(1, Thralls.souls(p).total());
    }

    @Test
    void raiseRefusalsAndSoulDecay() {
        ServerPlayer p = Host.player("NcRules");
        // With no souls at all the check gives NO_SOULS; with 15 zombie souls it gives
        // NOT_ENOUGH_KILLS.
        assertEquals(Thralls.Result.NO_SOULS, Thralls.check(p, ZOMBIE));
        p.setData(QAttachments.SOULS, Thralls.souls(p).add(ZOMBIE, 15, 100).add(ResourceLocation.parse("minecraft:spider"), 5, 100));
        assertEquals(Thralls.Result.NOT_ENOUGH_KILLS, Thralls.check(p, ZOMBIE));
        assertEquals(Thralls.Result.UNKNOWN_KIND, Thralls.check(p, ResourceLocation.parse("minecraft:wither_skeleton")));
        // once a minute, one soul from each pile above the floor
        p.tickCount = 1199;
        Host.tick(1);
        assertEquals(14, Thralls.souls(p).count(ZOMBIE));
        assertEquals(5, Thralls.souls(p).count(ResourceLocation.parse("minecraft:spider")));
    }

    @Test
    void aThrallIsSafeFromItsOwnersHandButNotFromStrangers() {
        ServerPlayer p = Host.player("NcOwner");
        ServerPlayer stranger = Host.player("NcStranger");
        p.teleportTo(X + 0.5, 64, 200.5);
        assertEquals(Thralls.Result.OK, Thralls.raise(p, ZOMBIE, p.position().add(2, 0, 0), 1.0, true));
        Mob thrall = Thralls.of(p).get(0);
        float hp = thrall.getHealth();
        thrall.hurt(p.damageSources().playerAttack(p), 3F);
        // The owner's 3-point hit leaves health unchanged; the stranger's identical hit lowers it.
        assertEquals(hp, thrall.getHealth());
        thrall.hurt(stranger.damageSources().playerAttack(stranger), 3F);
        assertTrue(thrall.getHealth() < hp);
        Thralls.releaseAll(p);
    }

    @Test
    void raisedThrallObeysTheThrallCommandsAndIsReleased() {
        ServerPlayer p = Host.player("NcRaise"); // joined last: the client's player sends the commands
        ServerLevel level = p.serverLevel();
        // A 10 by 7 stone floor at y 63 ahead of the player gives the raise a surface to aim at.
        for (int dx = -3; dx <= 6; dx++) for (int dz = -3; dz <= 3; dz++)
            level.setBlock(new BlockPos(X + dx, 63, 100 + dz), Blocks.STONE.defaultBlockState(), 3);
        p.teleportTo(X + 0.5, 64, 100.5);
        p.setYRot(-90F);
        p.setXRot(45F); // looking down at the floor ahead
        p.setData(QAttachments.SOULS, Thralls.souls(p).add(ZOMBIE, 6, 100).select(ZOMBIE));
        boolean bestiary = QConfig.get(QConfig.NECRO_NEED_BESTIARY);
        // With the bestiary requirement off the raise can succeed; the value is put back right
        // after the cast.
        QConfig.NECRO_NEED_BESTIARY.set(false);
        List<String> told;
        try {
            told = cast(p, "quintessence:raise");
        } finally {
            QConfig.NECRO_NEED_BESTIARY.set(bestiary);
        }
        List<Mob> mine = Thralls.of(p);
        assertEquals(1, mine.size(), told.toString());
        Mob thrall = mine.get(0);
        assertEquals(EntityType.ZOMBIE, thrall.getType());
        assertTrue(thrall.hasData(QAttachments.THRALL));
        // Worked: 6 souls before, 4 after, so raising one zombie thrall spent 2.
        assertEquals(4, Thralls.souls(p).count(ZOMBIE));

        // mode 3 (stay) through the thrall command payload, then release all: half the souls come back
        PacketDistributor.sendToServer(new ThrallCommandPayload(ThrallCommandPayload.MODE, ZOMBIE, 3));
        assertEquals(3, thrall.getData(QAttachments.THRALL).mode());
        PacketDistributor.sendToServer(new ThrallCommandPayload(ThrallCommandPayload.RELEASE, ZOMBIE, 0));
        assertTrue(Thralls.of(p).isEmpty());
        // Worked: 4 left plus 1 returned is 5, half of the 2 spent.
        assertEquals(5, Thralls.souls(p).count(ZOMBIE));
    }

    @Test
    void raisingAndThrallKillsLiftTheNecromancyStageAndItsThrallLimit() {
        ServerPlayer p = Host.player("NcStage");
        p.teleportTo(X + 0.5, 64, 300.5);
        // Stage starts at 0; one raise lifts it to 1 and the thrall limit grows by STAGE_LIMIT.
        assertEquals(0, NecroStage.of(p));
        int limit = Thralls.limit(p);
        assertEquals(Thralls.Result.OK, Thralls.raise(p, ZOMBIE, p.position().add(2, 0, 0), 1.0, true));
        assertEquals(1, NecroStage.of(p));
        assertEquals(limit + QConfig.get(QConfig.STAGE_LIMIT), Thralls.limit(p));
        Mob thrall = Thralls.of(p).get(0);
        int kills = QConfig.get(QConfig.STAGE2_KILLS);
        // With STAGE2_KILLS at 1, a single kill by the thrall reaches stage 2.
        QConfig.STAGE2_KILLS.set(1);
        try {
            Zombie prey = CoreSupport.zombie(p.serverLevel(), X + 4.5, 64, 300.5);
            // Damage sourced from the thrall credits the kill to it, and through it to its owner's
            // stage.
            prey.hurt(p.damageSources().mobAttack(thrall), 1000F);
            assertEquals(2, NecroStage.of(p));
        } finally {
            QConfig.STAGE2_KILLS.set(kills);
            Thralls.releaseAll(p);
        }
    }

    @Test
    void loggingOutDismissesThrallsWithoutSoulsAndClosesTheHarvest() {
        ServerPlayer p = Host.player("NcLeave");
        p.teleportTo(X + 0.5, 64, 400.5);
        assertEquals(Thralls.Result.OK, Thralls.raise(p, ZOMBIE, p.position().add(2, 0, 0), 1.0, true));
        Mob thrall = Thralls.of(p).get(0);
        Harvest.open(p, 8, 600);
        // Posting the logout event directly keeps the player object in place for the checks that
        // follow.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(p));
        assertTrue(thrall.isRemoved());
        // No zombie souls are held after logout: a dismissed thrall gives none back, unlike a
        // release.
        assertEquals(0, Thralls.souls(p).count(ZOMBIE));
        assertTrue(!Harvest.active(p));
    }

    @Test
    void aThrallLeftFarBehindCrumbles() {
        ServerPlayer p = Host.player("NcFar");
        p.teleportTo(X + 0.5, 64, 500.5);
        assertEquals(Thralls.Result.OK, Thralls.raise(p, ZOMBIE, p.position().add(2, 0, 0), 1.0, true));
        Mob thrall = Thralls.of(p).get(0);
        Thralls.setMode(thrall, 3); // staying put, so it does not follow
        // Ticks spent nearby leave the thrall in place, so its later removal can only come from
        // the distance.
        Host.tick(21);
        assertTrue(!thrall.isRemoved());
        // Moves the owner THRALL_FAR_BLOCKS plus 20 blocks east, past the configured distance.
        p.teleportTo(X + 0.5 + QConfig.get(QConfig.THRALL_FAR_BLOCKS) + 20, 64, 500.5);
        Host.tick(21);
        assertTrue(thrall.isRemoved());
        assertTrue(Thralls.of(p).isEmpty());
    }
}
