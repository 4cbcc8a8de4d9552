package dev.zendera.quintessence.magic.wings;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.ClientSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Feather wings: worn by use, they give paid mid-air boosts, as many as configured per landing. */
class WingsTest {
    @Test
    void wornWingsBoostInTheAirUpToTheCap() {
        var p = Host.player("TWings");
        p.teleportTo(48_800.5, 90, 45_000.5);
        MagicSupport.caster(p, "quintessence:fly");
        var wings = new net.minecraft.world.item.ItemStack(QItems.WINGS.get(WingsItem.Tier.FEATHER).get());
        p.setItemInHand(InteractionHand.MAIN_HAND, wings);
        wings.use(p.level(), p, InteractionHand.MAIN_HAND);
        assertTrue(p.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof WingsItem);
        var mc = Minecraft.getInstance();
        mc.setScreen(null);
        Host.tick(1); // the worn wings reach the client's player
        p.setOnGround(false);
        mc.player.setOnGround(false);
        try {
            int boosts = QConfig.get(QConfig.WINGS_BOOSTS);
            for (int i = 0; i <= boosts; i++) {
                float mana = MagicSupport.mana(p);
                p.setDeltaMovement(new Vec3(0, -0.8, 0));
                // The jump key in the air asks the server for a flap.
                ClientSupport.tap(GLFW.GLFW_KEY_SPACE);
                if (i < boosts) {
                    assertEquals(0.5, p.getDeltaMovement().y, 1e-9);
                    assertEquals(mana - QConfig.get(QConfig.WINGS_BOOST_MANA), MagicSupport.mana(p), 0.01);
                } else {
                    assertEquals(-0.8, p.getDeltaMovement().y, 1e-9);
                }
            }
        } finally {
            mc.player.setOnGround(true);
            mc.tick(); // the client sees the landing, so no spent jump carries over
        }
    }
}
