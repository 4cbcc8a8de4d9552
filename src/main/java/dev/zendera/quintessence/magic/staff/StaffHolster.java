package dev.zendera.quintessence.magic.staff;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.compat.Worn;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A staff can be worn on the back and drawn from there while the hand holds no staff. While it is
 * drawn, the worn staff's mainhand modifiers apply as transient modifiers, and they come off as
 * soon as it stops counting.
 **/
public final class StaffHolster {

    public static final String SLOT = "staff";
    /**
     * Records the server-side transient modifiers added per player, so remove() takes off exactly
     * those and nothing else.
     */
    private static final Map<UUID, List<Applied>> APPLIED = new HashMap<>();
    /** The holstered staff that the current modifiers were taken from, per player. */
    private static final Map<UUID, ItemStack> APPLIED_STAFF = new HashMap<>();

    private record Applied(Holder<Attribute> attribute, ResourceLocation id) {}

    private StaffHolster() {}

    // -- State -------------------------------------------------------------------------------

    /** The staff worn on the back, or empty. This is the only definition of "the holstered staff". */
    public static ItemStack holstered(LivingEntity e) {
        // With the holster disabled nothing counts as holstered, so drawn() is false and tick()
        // ends any running draw.
        if (!QConfig.get(QConfig.HOLSTER_ENABLED)) return ItemStack.EMPTY;
        // The first staff found in a "staff" slot wins. Other slots are ignored.
        for (Worn.Slot slot : Worn.slots(e, SLOT)) {
            ItemStack stack = slot.get();
            if (stack.is(QItems.STAFF.get())) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** Whether the holstered staff is drawn: its timer is still running and the hand holds no staff. */
    public static boolean drawn(LivingEntity e, long now) {
        // The attachment holds the game tick the draw ends at; 0 means no draw. All three
        // conditions are checked again on every call.
        return e.getData(QAttachments.STAFF_DRAWN.get()) > now
                && Staffs.hand(e) == null
                && !holstered(e).isEmpty();
    }

    // -- Drawing -----------------------------------------------------------------------------

    /** Draws the holstered staff or refreshes its timer; {@link #tick} puts it back when the timer runs out. */
    public static boolean draw(ServerPlayer p) {
        // The holster cannot be drawn while the hand already holds a staff.
        if (Staffs.hand(p) != null || holstered(p).isEmpty()) return false;
        long now = p.level().getGameTime();
        boolean wasDrawn = drawn(p, now);
        // At least one tick, so a delay configured as 0 still draws.
        long until = now + Math.max(1, QConfig.get(QConfig.HOLSTER_DELAY));
        if (p.getData(QAttachments.STAFF_DRAWN.get()) != until) {
            p.setData(QAttachments.STAFF_DRAWN.get(), until);
        }
        // Sound, effects and modifiers happen only on a fresh draw. Drawing again while drawn just
        // pushes the timer out.
        if (!wasDrawn) {
            apply(p);
            ServerLevel level = p.serverLevel();
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 0.7F, 1.3F);
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    QSounds.chime("aether").get(), SoundSource.PLAYERS, 0.4F, 1.2F);
            Fx.play(level, FxKind.BURST, p.position().add(0, 1.2, 0), 0xC9A8FF, 0.3F);
        }
        return true;
    }

    // -- Expiry ------------------------------------------------------------------------------

    public static void tick(ServerPlayer p) {
        tick(p, p.level().getGameTime());
    }

    /** Ends the draw when it expires or stops being valid; casting keeps it from running out. */
    public static void tick(ServerPlayer p, long now) {
        long until = p.getData(QAttachments.STAFF_DRAWN.get());
        // Zero or less means no draw is active, so there is nothing to end.
        if (until <= 0) return;
        boolean valid = Staffs.hand(p) == null && !holstered(p).isEmpty();
        // A staff in hand or an emptied holster ends the draw at once. Only a plain timeout plays
        // the put-away sound.
        if (!valid || until <= now) {
            p.setData(QAttachments.STAFF_DRAWN.get(), 0L);
            remove(p);
            if (valid) {
                p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.5F, 1.1F);
            }
            return;
        }
        if (!ItemStack.matches(holstered(p), APPLIED_STAFF.getOrDefault(p.getUUID(), ItemStack.EMPTY))) {
            apply(p);
        }
        long delay = Math.max(1, QConfig.get(QConfig.HOLSTER_DELAY));
        // While the player is casting, the timer is reset once no more than half the delay is
        // left. For example, with a delay of 40 the reset happens at 20 ticks left, back to now +
        // 40.
        if (Casting.isCasting(p) && until - now < delay / 2 + 1) {
            p.setData(QAttachments.STAFF_DRAWN.get(), now + delay);
        }
    }

    // -- Attribute bonuses -------------------------------------------------------------------

    private static void apply(ServerPlayer p) {
        // Takes off the previous modifiers first, so a staff that was swapped leaves no stale
        // bonuses behind.
        remove(p);
        APPLIED_STAFF.put(p.getUUID(), holstered(p).copy());
        // With bonuses off nothing is recorded, which makes the later remove() a no-op.
        if (!QConfig.get(QConfig.HOLSTER_BONUSES)) return;
        ItemStack staff = holstered(p);
        List<Applied> applied = new ArrayList<>();
        staff.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            AttributeInstance inst = p.getAttribute(attribute);
            // Attributes the player lacks are skipped and not recorded.
            if (inst == null) return;
            // One modifier id per attribute and source modifier.
            ResourceLocation id = Quintessence.id("holster/"
                    + attribute.unwrapKey().map(k -> k.location().getNamespace() + "_" + k.location().getPath()).orElse("x")
                    + "/" + modifier.id().getNamespace() + "_" + modifier.id().getPath());
            // Transient, so the modifier is not saved with the player.
            inst.addOrUpdateTransientModifier(new AttributeModifier(id, modifier.amount(), modifier.operation()));
            applied.add(new Applied(attribute, id));
        });
        APPLIED.put(p.getUUID(), applied);
    }

    private static void remove(ServerPlayer p) {
        APPLIED_STAFF.remove(p.getUUID());
        List<Applied> applied = APPLIED.remove(p.getUUID());
        if (applied == null) return;
        for (Applied a : applied) {
            AttributeInstance inst = p.getAttribute(a.attribute());
            if (inst != null) inst.removeModifier(a.id());
        }
    }

    /** The map is in-memory; drop a leaving player's entry so it does not grow. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the entry without touching modifiers. They are transient, so they are not saved
        // with the player.
        APPLIED.remove(event.getEntity().getUUID());
        APPLIED_STAFF.remove(event.getEntity().getUUID());
    }

    // -- Visuals -----------------------------------------------------------------------------

    /** Where a holstered staff rides: on the back, behind the body. */
    public static Vec3 backPoint(LivingEntity e) {
        // The body yaw is converted to radians. The point sits 0.25 blocks opposite the facing
        // direction at a height of 1.1. At yaw 0 the offset is (0, 1.1, -0.25).
        float yaw = e.yBodyRot * Mth.DEG_TO_RAD;
        return e.position().add(Math.sin(yaw) * 0.25, 1.1, -Math.cos(yaw) * 0.25);
    }
}
