package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.network.SettingPayload;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** A familiar comes when its settings ask for one and goes when they no longer do. */
class FamiliarTest {
    private static final int X = 39_000;

    private static List<Pet> pets(ServerPlayer p) {
        return p.serverLevel().getEntitiesOfClass(Pet.class, new AABB(p.blockPosition()).inflate(16),
                pet -> p.getUUID().equals(pet.ownerId()));
    }

    /** Moves the owner to x and asks for a familiar of this form; the one that comes. */
    private static Pet summon(ServerPlayer p, double x, PlayerSettings.Setting form) {
        p.teleportTo(x, 64, 0.5);
        PacketDistributor.sendToServer(new SettingPayload(PlayerSettings.Setting.FAMILIAR.ordinal(), true));
        PacketDistributor.sendToServer(new SettingPayload(form.ordinal(), true));
        Host.tick(21);
        List<Pet> mine = pets(p);
        assertEquals(1, mine.size());
        return mine.get(0);
    }

    @Test
    void danteSettingSummonsABoundBeastAndTurningFamiliarOffDismissesIt() {
        ServerPlayer p = Host.player("WdFamiliar"); // joined last: the client's player sends the settings
        Pet dante = summon(p, X + 0.5, PlayerSettings.Setting.DANTE);
        assertTrue(dante.bound());
        assertEquals(Pet.DANTE, dante.kind());
        assertTrue(Familiars.isFamiliar(dante));
        // a still owner: it sits after three seconds
        Host.tick(Pet.SIT_AFTER + 5);
        assertEquals(Pet.SIT, dante.poseKind());
        // left more than 14 blocks behind, it comes to the owner's side
        MagicSupport.floor(p.serverLevel(), X + 40, 64, 0, 3);
        p.teleportTo(X + 40.5, 64, 0.5);
        Host.tick(3);
        assertTrue(dante.distanceTo(p) < 4, "at " + dante.position());
        PacketDistributor.sendToServer(new SettingPayload(PlayerSettings.Setting.FAMILIAR.ordinal(), false));
        Host.tick(21);
        assertTrue(pets(p).isEmpty());
    }

    @Test
    void boundMichaelStrikesTheZombieItsOwnerHit() {
        ServerPlayer p = Host.player("WdMichael"); // joined last: the client's player sends the settings
        Pet michael = summon(p, X + 100.5, PlayerSettings.Setting.MICHAEL);
        assertEquals(Pet.MICHAEL, michael.kind());
        var zombie = CoreSupport.zombie(p.serverLevel(), michael.getX() + 1, michael.getY(), michael.getZ());
        p.attack(zombie);
        float before = zombie.getHealth();
        // the server's ticks run his fight goal, which strikes a foe in reach
        Host.tick(2);
        assertTrue(zombie.getHealth() < before, "health " + zombie.getHealth());
        zombie.discard();
        PacketDistributor.sendToServer(new SettingPayload(PlayerSettings.Setting.FAMILIAR.ordinal(), false));
        Host.tick(21);
        assertTrue(pets(p).isEmpty());
    }
}
