package dev.zendera.quintessence.magic.wings;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.Area45Support;
import dev.zendera.quintessence.network.DoubleJumpPayload;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Feather wings: worn by use, they give paid mid-air boosts, as many as configured per landing. */
class WingsTest {
    @Test
    void wornWingsBoostInTheAirUpToTheCap() {
        var p = Host.player("T45Wings");
        p.teleportTo(48_800.5, 90, 45_000.5);
        Area45Support.caster(p, "quintessence:fly");
        var wings = new net.minecraft.world.item.ItemStack(QItems.WINGS.get(WingsItem.Tier.FEATHER).get());
        p.setItemInHand(InteractionHand.MAIN_HAND, wings);
        wings.use(p.level(), p, InteractionHand.MAIN_HAND);
        assertTrue(p.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof WingsItem);
        p.setOnGround(false);
        int boosts = QConfig.get(QConfig.WINGS_BOOSTS);
        for (int i = 0; i <= boosts; i++) {
            float mana = Area45Support.mana(p);
            p.setDeltaMovement(new Vec3(0, -0.8, 0));
            PacketDistributor.sendToServer(DoubleJumpPayload.INSTANCE);
            if (i < boosts) {
                assertEquals(0.5, p.getDeltaMovement().y, 1e-9);
                assertEquals(mana - QConfig.get(QConfig.WINGS_BOOST_MANA), Area45Support.mana(p), 0.01);
            } else {
                assertEquals(-0.8, p.getDeltaMovement().y, 1e-9);
            }
        }
    }
}
