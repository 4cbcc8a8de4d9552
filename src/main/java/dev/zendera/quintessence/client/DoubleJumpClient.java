package dev.zendera.quintessence.client;

import dev.zendera.quintessence.magic.forge.ManaGear;
import dev.zendera.quintessence.magic.path.PathEffects;
import dev.zendera.quintessence.magic.permanent.PermanentSpells;
import dev.zendera.quintessence.magic.wings.Wings;
import dev.zendera.quintessence.magic.wings.WingsItem;
import dev.zendera.quintessence.network.DoubleJumpPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Mana boots, free-jump Paths and a permanent double-jump spell allow one
 * extra jump in the air; Wings allow extra flaps. The client only asks the server.
 */
public final class DoubleJumpClient {
    private static boolean wasDown;
    /**
     * Whether the single boot jump has been spent since last touching ground, water or a
     * climbable.
     */
    private static boolean used;

    private DoubleJumpClient() {
    }

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        var mc = Minecraft.getInstance();
        var p = mc.player;
        if (p == null) return;
        boolean down = mc.options.keyJump.isDown();

        // Landing, swimming or climbing restores the boot jump.
        if (p.onGround() || p.isInWater() || p.onClimbable()) used = false;

        boolean boots = p.getItemBySlot(EquipmentSlot.FEET).getItem() instanceof ManaGear.Armor
                || PathEffects.freeJump(p)
                || PermanentSpells.active(p, PermanentSpells.DOUBLE_JUMP);
        // Feather wings flap on every press; aether wings only while not falling fast.
        boolean feather = down && !wasDown && !boots && !p.isFallFlying()
                && Wings.tierOf(p).filter(t -> t == WingsItem.Tier.FEATHER
                || t == WingsItem.Tier.AETHER && p.getDeltaMovement().y > -0.25).isPresent();

        // This fires only on the press edge. Boot jumps are limited by used, while wing flaps are
        // not, since feather already excludes boots.
        if (down && !wasDown && (boots && !used || feather) && !p.onGround()
                && !p.getAbilities().flying && !p.isInWater() && mc.screen == null) {
            used = true;
            PacketDistributor.sendToServer(DoubleJumpPayload.INSTANCE);
        }
        // The key state is kept for next tick's press-edge check.
        wasDown = down;
    }
}
