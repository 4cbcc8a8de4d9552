/*
 * Casts each necromancy spell through ThrallAndCastSupport.cast and checks the world after. Each
 * test runs at its own z offset along x 40 000. Zombies come from CoreSupport.zombie relative to
 * the caster and thralls from Thralls.raise. Each test discards its mobs or releases its thralls
 * at the end. Covered are fear, harvest, bone shield, call the dead, bind, drain and the ossuary.
 */
package dev.zendera.quintessence.magic.necro;

import static dev.zendera.quintessence.magic.ThrallAndCastSupport.cast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The necromancer's spells: fear, harvest, bone shield and call the dead. */
class NecroSpellTest {
    private static final int X = 40_000;
    private static final ResourceLocation ZOMBIE = ResourceLocation.parse("minecraft:zombie");

    /**
     * Spawns a zombie at the caster's height, offset by dx and dz from the caster.
     */
    private static Zombie zombie(ServerPlayer p, double dx, double dz) {
        return CoreSupport.zombie(p.serverLevel(), p.getX() + dx, p.getY(), p.getZ() + dz);
    }

    @Test
    void fearPutsNearMobsToFlightAndSparesTheCastersThralls() {
        ServerPlayer p = Host.player("NcFear");
        p.teleportTo(X + 0.5, 64, 0.5);
        Zombie near = zombie(p, 3, 0);
        // The near zombie is given the player as target so the test can see fear clear it.
        near.setTarget(p);
        // 40 blocks east must be out of fear's reach; the thrall raised 3 blocks south shows that
        // the caster's own mobs are skipped.
        Zombie far = zombie(p, 40, 0);
        assertEquals(Thralls.Result.OK, Thralls.raise(p, ZOMBIE, p.position().add(0, 0, 3), 1.0, true));
        Mob thrall = Thralls.of(p).get(0);
        cast(p, "quintessence:fear");
        assertTrue(Fear.frightened(near));
        assertNull(near.getTarget());
        assertFalse(Fear.frightened(far));
        assertFalse(Fear.frightened(thrall));
        Thralls.releaseAll(p);
        near.discard();
        far.discard();
    }

    @Test
    void harvestTakesTheSoulsOfMobsDyingNearWithoutALantern() {
        ServerPlayer p = Host.player("NcHarvest");
        p.teleportTo(X + 0.5, 64, 100.5);
        Zombie before = zombie(p, 2, 0);
        // Killed before harvest is cast, with no lantern carried, this zombie yields no soul.
        before.hurt(p.damageSources().playerAttack(p), 1000F);
        assertEquals(0, Thralls.souls(p).count(ZOMBIE));
        List<String> told = cast(p, "quintessence:harvest");
        assertTrue(Harvest.active(p), told.toString());
        Zombie during = zombie(p, 2, 0);
        // Generic damage gives the player no kill credit, yet a soul is taken, so it comes from
        // the open harvest.
        during.hurt(p.level().damageSources().generic(), 1000F);
        assertEquals(1, Thralls.souls(p).count(ZOMBIE));
    }

    @Test
    void boneShieldGivesAbsorptionAndItsBreakSendsAShard() {
        ServerPlayer p = Host.player("NcShield");
        p.teleportTo(X + 0.5, 64, 200.5);
        cast(p, "quintessence:bone_shield");
        assertTrue(p.getAbsorptionAmount() > 0);
        assertTrue(BoneShield.active(p));
        Zombie foe = zombie(p, 4, 0);
        float hp = foe.getHealth();
        // Damage one point above the absorption pool breaks the shield; two ticks let the shard
        // reach the attacker.
        p.hurt(p.damageSources().mobAttack(foe), p.getAbsorptionAmount() + 1F);
        Host.tick(2);
        assertFalse(BoneShield.active(p));
        assertTrue(foe.getHealth() < hp);
        p.setHealth(p.getMaxHealth());
        foe.discard();
    }

    @Test
    void callTheDeadBringsTheThrallsHome() {
        ServerPlayer p = Host.player("NcCall");
        p.teleportTo(X + 0.5, 64, 300.5);
        // With no thralls the cast reports none; a thrall raised 30 blocks east must then end
        // within 5 blocks of the caster.
        assertTrue(cast(p, "quintessence:call_dead").contains("quintessence.thrall.none"));
        assertEquals(Thralls.Result.OK, Thralls.raise(p, ZOMBIE, p.position().add(30, 0, 0), 1.0, true));
        Mob thrall = Thralls.of(p).get(0);
        assertTrue(cast(p, "quintessence:call_dead").contains("quintessence.thrall.called"));
        assertTrue(thrall.position().distanceTo(p.position()) < 5, "at " + thrall.position());
        Thralls.releaseAll(p);
    }

    @Test
    void bindSpendsSoulsOfTheAimedThrallsKindAndEmpowersIt() {
        ServerPlayer p = Host.player("NcBind");
        p.teleportTo(X + 0.5, 64, 400.5);
        // Facing east points at the thrall raised 3 blocks to positive x, so bind aims at it.
        p.setYRot(-90F); // east
        p.setXRot(0F);
        assertEquals(Thralls.Result.OK, Thralls.raise(p, ZOMBIE, p.position().add(3, 0, 0), 1.0, true));
        Mob thrall = Thralls.of(p).get(0);
        int cost = dev.zendera.quintessence.core.QConfig.get(dev.zendera.quintessence.core.QConfig.BIND_SOULS);
        // With no zombie souls held, bind answers with the souls message and gives no effect.
        assertTrue(cast(p, "quintessence:bind").contains("quintessence.bind.souls"));
        assertTrue(thrall.getActiveEffects().isEmpty());
        // Worked: cost + 1 zombie souls, bind spends cost, leaving exactly 1.
        p.setData(dev.zendera.quintessence.registry.QAttachments.SOULS, Thralls.souls(p).add(ZOMBIE, cost + 1, 100));
        cast(p, "quintessence:bind");
        assertEquals(1, Thralls.souls(p).count(ZOMBIE));
        assertTrue(thrall.hasEffect(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST));
        assertTrue(thrall.hasEffect(net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE));
        Thralls.releaseAll(p);
    }

    @Test
    void drainHurtsTheAimedMobAndHealsTheCaster() {
        ServerPlayer p = Host.player("NcDrain");
        p.teleportTo(X + 0.5, 64, 500.5);
        p.setYRot(-90F);
        p.setXRot(0F);
        Zombie foe = zombie(p, 3, 0);
        // The foe is set exactly 3 blocks east on the caster's level line of sight.
        foe.moveTo(p.getX() + 3, p.getY(), p.getZ(), 0, 0);
        // Health 8 leaves room below the maximum to see the heal.
        p.setHealth(8F);
        float foeHp = foe.getHealth();
        cast(p, "quintessence:drain");
        assertTrue(foe.getHealth() < foeHp, "foe " + foe.getHealth());
        assertTrue(p.getHealth() > 8F, "caster " + p.getHealth());
        p.setHealth(p.getMaxHealth());
        foe.discard();
    }

    @Test
    void ossuaryKeepsMobsOnTheSideTheyStartedOn() {
        ServerPlayer p = Host.player("NcOssuary");
        p.teleportTo(X + 0.5, 64, 600.5);
        Zombie in = zombie(p, 3, 0);
        Zombie out = zombie(p, 0, 6);
        cast(p, "quintessence:ossuary"); // radius 4 round the caster
        // "in" starts 3 blocks out and is pushed to 4.5, past the edge; "out" starts 6 out and is
        // pushed to 3.5, inside. After four ticks each must be back on its own side.
        in.moveTo(p.getX() + 4.5, p.getY(), p.getZ(), 0, 0);
        out.moveTo(p.getX(), p.getY(), p.getZ() + 3.5, 0, 0);
        Host.tick(4);
        assertTrue(in.position().distanceTo(p.position()) < 4, "in at " + in.position().distanceTo(p.position()));
        assertTrue(out.position().distanceTo(p.position()) > 4, "out at " + out.position().distanceTo(p.position()));
        in.discard();
        out.discard();
    }
}
