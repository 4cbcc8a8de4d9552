/*
 * Server-side gameplay for the Steam armor, driven by NeoForge event handlers that share two
 * in-memory maps keyed by player UUID: Pressure Core charge and the game time of each player's
 * last dash, both cleared on logout. Damage, lightning, jump, fall and item-attribute events each
 * apply their effect directly. The per-tick handler runs a once-a-second pass that grants the
 * Copper storm gift, adds sprint charge, makes nearby rift hosts glow and refreshes the Clockbrass
 * set bonus. Piece counting checks each item against the slot it sits in, so set checks count only
 * correctly worn pieces.
 */
package dev.zendera.quintessence.magic.steam;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaCost;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QItems;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Behaviour for the Steam theme: full-set effects, the Clockbrass pieces
 * and the Pressure Core. */
public final class Steam {

    private Steam() {}

    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};

    /**
     * Held only in memory, so charge starts again at zero after logout or a server restart.
     */
    private static final Map<UUID, Float> PRESSURE = new HashMap<>();
    private static final Map<UUID, Long> DASHED = new HashMap<>();
    private static final Random RANDOM = new Random();

    /** Number of {@code tier} pieces worn. Safe for non-Steam worn items. */
    public static int pieces(LivingEntity e, SteamItem.Tier tier) {
        int n = 0;
        for (EquipmentSlot slot : SLOTS) {
            ItemStack s = e.getItemBySlot(slot);
            // An item counts only if its own armor slot matches the slot it is worn in, so the
            // count tops out at 4.
            if (s.getItem() instanceof SteamItem steam && steam.tier() == tier && steam.getEquipmentSlot() == slot) {
                n++;
            }
        }
        return n;
    }

    public static boolean full(LivingEntity e, SteamItem.Tier tier) {
        return pieces(e, tier) == 4;
    }

    private static boolean wears(LivingEntity e, String path, EquipmentSlot slot) {
        return e.getItemBySlot(slot).is(QItems.STEAM.get(path).get());
    }

    /* Pressure Core state (server-side), clamped to 0..100. */

    public static float pressure(Player p) {
        return PRESSURE.getOrDefault(p.getUUID(), 0f);
    }

    public static void setPressure(Player p, float value) {
        // Every write goes through here, so stored values always stay within 0 to 100, whatever
        // the config adds per step.
        PRESSURE.put(p.getUUID(), Math.max(0f, Math.min(100f, value)));
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        PRESSURE.remove(e.getEntity().getUUID());
        DASHED.remove(e.getEntity().getUUID());
    }

    /* Copper: lightning. Full Copper cancels a lightning strike on the player
     * and turns it into a gift instead. */

    @net.neoforged.bus.api.SubscribeEvent
    public static void onLightning(EntityStruckByLightningEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && full(p, SteamItem.Tier.COPPER)) {
            // Cancelling the strike spares the player its effects, and the chance of a gift
            // replaces them.
            e.setCanceled(true);
            strikeGift(p);
        }
    }

    /** A chance of dropping crystallized lightning at the player. */
    static void strikeGift(ServerPlayer p) {
        // The config value acts as a probability: at 0.25, about one strike in four drops an item.
        if (RANDOM.nextDouble() < QConfig.get(QConfig.STEAM_STRIKE_DROP)) {
            ItemEntity item = new ItemEntity(p.serverLevel(), p.getX(), p.getY(), p.getZ(),
                    new ItemStack(QItems.CRYSTALLIZED_LIGHTNING.get()));
            p.serverLevel().addFreshEntity(item);
        }
    }

    /* Copper piece reductions and the Clockbrass Coat's Pressure Core. */

    @net.neoforged.bus.api.SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent e) {
        LivingEntity victim = e.getEntity();
        if (victim instanceof Player p) {
            // Each worn Copper piece takes a flat amount off fire damage, floored at zero: with 3
            // pieces at 1.0 each, a 5-point burn becomes 2.
            if (e.getSource().is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) {
                int n = pieces(p, SteamItem.Tier.COPPER);
                if (n > 0) {
                    e.setAmount((float) Math.max(0, e.getAmount()
                            - n * QConfig.get(QConfig.STEAM_COPPER_FIRE)));
                }
            }
            // This runs after the fire reduction, so the minimum-hit check sees the already
            // reduced amount.
            if (wears(p, "clockbrass_coat", EquipmentSlot.CHEST)) {
                float before = e.getAmount();
                // A full gauge is spent only on a hit big enough to be worth it; smaller hits keep
                // charging instead. With absorb at 0.5, a 10-point hit becomes 5 and the gauge
                // empties.
                if (pressure(p) >= 100f && before >= QConfig.get(QConfig.STEAM_PRESSURE_MIN_HIT)) {
                    e.setAmount((float) (before * (1.0 - QConfig.get(QConfig.STEAM_PRESSURE_ABSORB))));
                    setPressure(p, 0f);
                    vent(p);
                } else {
                    setPressure(p, pressure(p) + (float) QConfig.get(QConfig.STEAM_PRESSURE_HIT));
                }
            }
        }
        // Hitting builds the gauge too: dealing and taking charge it alike.
        if (e.getSource().getEntity() instanceof Player attacker
                && wears(attacker, "clockbrass_coat", EquipmentSlot.CHEST)) {
            setPressure(attacker, pressure(attacker) + (float) QConfig.get(QConfig.STEAM_PRESSURE_HIT));
        }
    }

    private static void vent(Player p) {
        if (p.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 1.2, p.getZ(),
                    24, 0.5, 0.6, 0.5, 0.08);
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8f, 0.7f);
        }
    }

    private static final int PERF_ONTICK = dev.zendera.quintessence.core.Perf.section("Steam.onTick");

    @net.neoforged.bus.api.SubscribeEvent
    public static void onTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post e) {
        long perfStart = dev.zendera.quintessence.core.Perf.start();
        try {
            // Charge and effects run every 20th tick, once a second at the normal tick rate;
            // spectators are skipped.
            if (e.getEntity() instanceof ServerPlayer p && !p.isSpectator() && p.tickCount % 20 == 0) second(p);
        } finally {
            // Inside finally, so the timing section closes even if the per-second pass throws.
            dev.zendera.quintessence.core.Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    public static void second(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        // Copper, full: a visual-only strike during thunder, with a gift.
        if (level.isThundering() && full(p, SteamItem.Tier.COPPER) && level.canSeeSky(p.blockPosition())
                && RANDOM.nextDouble() < QConfig.get(QConfig.STEAM_STRIKE_CHANCE)) {
            // The bolt is created here only as a visual; the gift is granted directly below, not
            // through the lightning event.
            var bolt = net.minecraft.world.entity.EntityType.LIGHTNING_BOLT.create(level);
            if (bolt != null) {
                bolt.moveTo(net.minecraft.world.phys.Vec3.atBottomCenterOf(p.blockPosition()));
                bolt.setVisualOnly(true);
                level.addFreshEntity(bolt);
                strikeGift(p);
            }
        }

        // Pressure Core: sprinting builds charge.
        if (wears(p, "clockbrass_coat", EquipmentSlot.CHEST)) {
            float before = pressure(p);
            if (p.isSprinting()) setPressure(p, before + (float) QConfig.get(QConfig.STEAM_PRESSURE_SPRINT));
            // Comparing against the value before sprinting makes the message show once, on the
            // step that fills the gauge, not every second while it stays full.
            if (before < 100f && pressure(p) >= 100f) {
                p.displayClientMessage(net.minecraft.network.chat.Component
                        .translatable("quintessence.steam.pressure_full"), true);
            }
        }

        // Clockbrass Goggles: rift hosts show through walls.
        if (wears(p, "clockbrass_goggles", EquipmentSlot.HEAD)) {
            // The search box is the player's block inflated by this range on every side.
            double r = QConfig.get(QConfig.STEAM_RIFT_RANGE);
            var hosts = level.getEntitiesOfClass(net.minecraft.world.entity.Mob.class,
                    new net.minecraft.world.phys.AABB(p.blockPosition()).inflate(r),
                    m -> m.getPersistentData().contains("quintessence_rift"));
            // Glowing lasts 40 ticks and is reapplied every 20, so hosts in range never flicker
            // off between passes.
            for (var m : hosts) m.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.GLOWING, 40, 0, true, false, false));
        }

        // Run each second, so removing a Brass piece drops the bonus within a second.
        applySet(p);
    }

    /* Full Clockbrass set: bonus max mana and mana regen. */

    public static void applySet(Player p) {
        // Both modifiers are written every time: the bonus value when the set is full, and 0
        // otherwise, which removes them.
        boolean set = full(p, SteamItem.Tier.BRASS);
        set(p, QAttributes.MAX_MANA, "steam_set_mana", set ? QConfig.get(QConfig.STEAM_SET_MANA) : 0);
        set(p, QAttributes.MANA_REGEN, "steam_set_regen", set ? QConfig.get(QConfig.STEAM_SET_REGEN) : 0);
    }

    private static void set(Player p, net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                            String path, double value) {
        AttributeInstance inst = p.getAttribute(attribute);
        if (inst == null) return;
        var id = dev.zendera.quintessence.core.Quintessence.id(path);
        // Zero or negative values remove the modifier rather than adding a penalty.
        if (value <= 0) {
            inst.removeModifier(id);
        } else {
            // Transient modifiers are not saved with the player, and this per-second refresh puts
            // them back.
            inst.addOrUpdateTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /* Clockbrass Leggings: the Kinetic Dash. A burst of forward speed with a
     * light hop, paid for with mana. */

    /** @return whether a dash went off. */
    public static boolean dash(ServerPlayer p) {
        // Requiring sneak keeps ordinary jumps from dashing.
        if (!wears(p, "clockbrass_leggings", EquipmentSlot.LEGS) || !p.isShiftKeyDown()) return false;
        long now = p.serverLevel().getGameTime();
        // With no earlier dash the stored time counts as -1000. With a cooldown of 40 and a last
        // dash at 1000, the check refuses until game time reaches 1040.
        if (DASHED.getOrDefault(p.getUUID(), -1000L) + QConfig.get(QConfig.STEAM_DASH_COOLDOWN) > now) return false;
        // Mana is charged only after the wearer and cooldown checks pass, and the time is stored
        // only once payment succeeds.
        if (!ManaCost.pay(p, (float) QConfig.get(QConfig.STEAM_DASH_MANA))) return false;
        DASHED.put(p.getUUID(), now);
        var look = p.getLookAngle();
        var dir = new net.minecraft.world.phys.Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves almost no horizontal part, so the dash becomes a
        // plain hop rather than normalizing a near-zero vector.
        dir = dir.lengthSqr() < 1.0E-4 ? net.minecraft.world.phys.Vec3.ZERO : dir.normalize();
        p.setDeltaMovement(dir.x * QConfig.get(QConfig.STEAM_DASH_SPEED), 0.35,
                dir.z * QConfig.get(QConfig.STEAM_DASH_SPEED));
        // Marks the player so the server sends the new velocity to the client.
        p.hurtMarked = true;
        // A steam burst with cloud particles and a mechanical hiss at the source.
        dev.zendera.quintessence.network.Fx.play(p.serverLevel(),
                dev.zendera.quintessence.api.FxKind.BURST, p.position().add(0, 0.2, 0), 0xE8F4FF, 0.7f);
        p.serverLevel().sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.3, p.getZ(),
                18, 0.3, 0.1, 0.3, 0.12);
        p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 0.7f, 1.4f);
        return true;
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent e) {
        // Sneak-jump triggers the dash; plain jumps stay plain.
        if (e.getEntity() instanceof ServerPlayer p) dash(p);
    }

    /** Clockbrass Boots: brass absorbs a little of the fall, and the step-assist
     * lives entirely on the equipped item. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onFall(net.neoforged.neoforge.event.entity.living.LivingFallEvent e) {
        if (e.getEntity() instanceof Player p
                && wears(p, "clockbrass_boots", EquipmentSlot.FEET)) {
            // Falls are measured against a base of 3 blocks: with a safe height of 5, every fall
            // is shortened by 2 blocks.
            double extra = QConfig.get(QConfig.STEAM_FALL_SAFE) - 3.0;
            e.setDistance((float) Math.max(0.0, e.getDistance() - extra));
        }
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onAttributes(net.neoforged.neoforge.event.ItemAttributeModifierEvent e) {
        // The step height is attached to the item stack for the feet slot group, so it applies
        // only while the boots are worn.
        if (e.getItemStack().is(QItems.STEAM.get("clockbrass_boots").get())) {
            e.addModifier(Attributes.STEP_HEIGHT,
                    new AttributeModifier(dev.zendera.quintessence.core.Quintessence.id("clockbrass_boots_step"),
                            QConfig.get(QConfig.STEAM_STEP), AttributeModifier.Operation.ADD_VALUE),
                    EquipmentSlotGroup.FEET);
        }
    }
}
