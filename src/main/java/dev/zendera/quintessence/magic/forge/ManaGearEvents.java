package dev.zendera.quintessence.magic.forge;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.PlayerCleanup;
import dev.zendera.quintessence.magic.path.PathEffects;
import dev.zendera.quintessence.magic.permanent.PermanentSpells;
import dev.zendera.quintessence.network.Fx;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The air jump of Manasteel boots, a free-jump path or the permanent double jump: one extra
 * jump until the player lands, swims or climbs again.
 */
public final class ManaGearEvents {

    /** Players who spent their air jump since they last touched ground. Server thread only; forgotten on logout. */
    private static final Set<UUID> USED = Collections.newSetFromMap(PlayerCleanup.track(new HashMap<>()));

    private ManaGearEvents() {}

    /** Whether anything grants this player an air jump. */
    private static boolean canDoubleJump(ServerPlayer p) {
        return p.getItemBySlot(EquipmentSlot.FEET).getItem() instanceof ManaGear.Armor
                || PathEffects.freeJump(p)
                || PermanentSpells.active(p, PermanentSpells.DOUBLE_JUMP);
    }

    /** The client asked for an air jump; granted once per time in the air. */
    public static void doubleJump(ServerPlayer p) {
        if (!canDoubleJump(p) || p.onGround() || p.getAbilities().flying || p.isInWater()
                || p.isFallFlying() || !USED.add(p.getUUID())) {
            return;
        }
        Vec3 v = p.getDeltaMovement();
        // A fresh jump's lift, whatever the fall so far.
        p.setDeltaMovement(v.x, 0.42, v.z);
        p.fallDistance = 0f;
        // Makes the server send the new motion to the client.
        p.hurtMarked = true;
        Fx.play(p.serverLevel(), FxKind.RING, p.position().add(0.0, 0.05, 0.0), 0x7FD8FF, 1.0f);
        p.level().playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post e) {
        if (e.getEntity() instanceof ServerPlayer p && (p.onGround() || p.isInWater() || p.onClimbable())) {
            USED.remove(p.getUUID());
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) {
        USED.clear();
    }
}
