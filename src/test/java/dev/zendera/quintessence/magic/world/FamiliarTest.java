package dev.zendera.quintessence.magic.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.Area45Support;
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

    @Test
    void danteSettingSummonsABoundBeastAndTurningFamiliarOffDismissesIt() {
        ServerPlayer p = Host.player("Wd3Familiar"); // joined last: the client's player sends the settings
        p.teleportTo(X + 0.5, 64, 0.5);
        PacketDistributor.sendToServer(new SettingPayload(PlayerSettings.Setting.FAMILIAR.ordinal(), true));
        PacketDistributor.sendToServer(new SettingPayload(PlayerSettings.Setting.DANTE.ordinal(), true));
        Host.tick(21);
        List<Pet> mine = pets(p);
        assertEquals(1, mine.size());
        assertTrue(mine.get(0).bound());
        assertEquals(Pet.DANTE, mine.get(0).kind());
        assertTrue(Familiars.isFamiliar(mine.get(0)));
        Pet dante = mine.get(0);
        // a still owner: it sits after three seconds
        Host.tick(Pet.SIT_AFTER + 5);
        assertEquals(Pet.SIT, dante.poseKind());
        // left more than 14 blocks behind, it comes to the owner's side
        Area45Support.floor(p.serverLevel(), X + 40, 64, 0, 3);
        p.teleportTo(X + 40.5, 64, 0.5);
        Host.tick(3);
        assertTrue(dante.distanceTo(p) < 4, "at " + dante.position());
        PacketDistributor.sendToServer(new SettingPayload(PlayerSettings.Setting.FAMILIAR.ordinal(), false));
        Host.tick(21);
        assertTrue(pets(p).isEmpty());
    }
}
