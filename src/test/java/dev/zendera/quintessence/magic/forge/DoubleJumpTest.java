package dev.zendera.quintessence.magic.forge;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.network.DoubleJumpPayload;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Manasteel boots give one air jump per time in the air, asked for by the client's double jump. */
class DoubleJumpTest {
    private static double jump(net.minecraft.server.level.ServerPlayer p) {
        p.setDeltaMovement(new Vec3(0, -0.5, 0));
        PacketDistributor.sendToServer(DoubleJumpPayload.INSTANCE);
        return p.getDeltaMovement().y;
    }

    @Test
    void bootsGiveOneAirJumpUntilLanding() {
        var p = Host.player("TJumper");
        p.teleportTo(46_100.5, 80, 45_000.5);
        p.setOnGround(false);
        // No boots: nothing grants the jump.
        assertEquals(-0.5, jump(p), 1e-9);
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(QItems.MANASTEEL_BOOTS.get()));
        assertEquals(0.42, jump(p), 1e-9);
        // Spent until the player lands again.
        assertEquals(-0.5, jump(p), 1e-9);
        p.setOnGround(true);
        Host.tick(1);
        p.setOnGround(false);
        assertEquals(0.42, jump(p), 1e-9);
    }
}
