/*
 * Training dummy that never dies and shows the damage it takes in its floating name. onDamage
 * feeds record, which appends a Hit to a capped queue and updates the synced last and total
 * values. On the server, aiStep drops hits older than the window, recomputes DPS, rebuilds the
 * name every five ticks, and resets all counters after HEAL_AFTER_TICKS without a hit. onReaction
 * stores the latest element reaction. place, removeOf and onLogout keep the static OF map at one
 * dummy per player.
 */
package dev.zendera.quintessence.magic.mobs;

import dev.zendera.quintessence.core.PlayerCleanup;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Манекен для тестов магии: стоит на месте, не умирает, считает входящий урон. Показывает последний
 * удар, средний DPS за окно и сумму за «бой» (сброс через {@code HEAL_AFTER_TICKS} простоя), а также
 * активные элементные метки и последнюю реакцию. Висит на {@code MOVEMENT_SPEED 0} и
 * {@code setNoGravity}; в мир не сохраняется, у игрока не больше одного.
 */
public class TargetDummy extends QMob {
    /**
     * Large maximum health that hurt and aiStep restore, so hits are counted without the dummy
     * falling.
     */
    public static final float HEALTH = 1024;
    /**
     * 100 quiet ticks (5 seconds) after the last hit end the "fight" and reset the counters.
     */
    private static final int HEAL_AFTER_TICKS = 100;
    /** Окно DPS: урон за последние 5 секунд делится на 5. */
    private static final int WINDOW_TICKS = 100;
    /**
     * When more hits arrive, the oldest are dropped even if still inside the window, so DPS sums
     * at most the newest 256.
     */
    private static final int MAX_HITS = 256;

    /**
     * These values are synced entity data, so both sides read the same numbers that refreshName
     * prints.
     */
    private static final EntityDataAccessor<Float> LAST =
            SynchedEntityData.defineId(TargetDummy.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DPS =
            SynchedEntityData.defineId(TargetDummy.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> TOTAL =
            SynchedEntityData.defineId(TargetDummy.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<String> REACTION =
            SynchedEntityData.defineId(TargetDummy.class, EntityDataSerializers.STRING);

    private record Hit(long tick, float amount) {
    }

    /**
     * Hit history lives only on the server instance and is never saved.
     */
    private final java.util.ArrayDeque<Hit> hits = new java.util.ArrayDeque<>();
    /**
     * A value of zero means no hit since the last reset, and the reset check in aiStep relies on
     * that.
     */
    private long lastHurt;
    private UUID owner;

    public TargetDummy(EntityType<? extends TargetDummy> type, Level level) {
        super(type, level);
        // No gravity plus zero speed and full knockback resistance keep the dummy where it was
        // placed.
        setNoGravity(true);
        setPersistenceRequired();
        setCustomNameVisible(true);
    }

    public static AttributeSupplier.Builder attributes() {
        return QMob.baseAttributes()
                .add(Attributes.MAX_HEALTH, HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(LAST, 0f).define(DPS, 0f).define(TOTAL, 0f).define(REACTION, "");
    }

    public float lastHit() {
        return entityData.get(LAST);
    }

    public float dps() {
        return entityData.get(DPS);
    }

    public float total() {
        return entityData.get(TOTAL);
    }

    public String reaction() {
        return entityData.get(REACTION);
    }

    /**
     * Ставит манекен и помнит владельца: ровно один на игрока, прежний снимается.
     */
    public static TargetDummy place(ServerPlayer owner, ServerLevel level, double x, double y, double z,
                                EntityType<TargetDummy> type) {
        if (!enabled(QConfig.DUMMY_ENABLED)) {
            return null;
        }
        // The player's previous dummy is removed before the new one is created, which keeps one
        // per player.
        removeOf(owner.getUUID(), level);
        TargetDummy d = type.create(level);
        if (d == null) {
            return null;
        }
        // Turning 180 degrees from the owner's yaw makes the dummy face them.
        d.moveTo(x, y, z, owner.getYRot() + 180, 0);
        d.owner = owner.getUUID();
        level.addFreshEntity(d);
        OF.put(owner.getUUID(), d.getUUID());
        return d;
    }

    /** Манекен каждого игрока: UUID игрока → UUID манекена. */
    private static final java.util.Map<java.util.UUID, java.util.UUID> OF =
            PlayerCleanup.track(new java.util.HashMap<>());

    /** Снимает манекен игрока, в каком бы измерении он ни стоял. */
    public static void removeOf(java.util.UUID player, ServerLevel level) {
        // The map entry is removed first, so it is dropped even when no entity with that UUID is
        // found.
        java.util.UUID id = OF.remove(player);
        if (id == null) {
            return;
        }
        // Every level is searched because the old dummy may stand in another dimension.
        for (ServerLevel l : level.getServer().getAllLevels()) {
            Entity e = l.getEntity(id);
            if (e != null) {
                e.discard();
            }
        }
    }

    private void record(float taken) {
        long now = level().getGameTime();
        hits.addLast(new Hit(now, taken));
        while (hits.size() > MAX_HITS) {
            hits.pollFirst();
        }
        lastHurt = now;
        entityData.set(LAST, taken);
        // Total keeps growing until the idle reset in aiStep clears it.
        entityData.set(TOTAL, total() + taken);
    }

    /** Имя меняется только при изменении текста. */
    private void refreshName(long now) {
        MutableComponent text = Component.translatable("quintessence.dummy.line",
                fmt(lastHit()), fmt(dps()), fmt(total()));
        // Active marks come from the AURA attachment at the current game time and are listed
        // comma-separated.
        List<ResourceLocation> marks = getData(QAttachments.AURA).active(now);
        if (!marks.isEmpty()) {
            MutableComponent list = Component.empty();
            for (int i = 0; i < marks.size(); i++) {
                ResourceLocation e = marks.get(i);
                list = list.append(i > 0 ? ", " : "").append(
                        Component.translatableWithFallback(
                                "element." + e.getNamespace() + "." + e.getPath(), e.getPath()));
            }
            text.append(Component.literal("  "))
                    .append(Component.translatable("quintessence.dummy.marks", list));
        }
        ResourceLocation r = reaction().isEmpty() ? null : ResourceLocation.tryParse(reaction());
        if (r != null) {
            text.append(Component.literal("  "))
                    .append(Component.translatable("quintessence.dummy.reaction",
                            Component.translatableWithFallback(
                                    "reaction." + r.getNamespace() + "." + r.getPath(), r.getPath())));
        }
        Component old = getCustomName();
        // Names are compared as plain text, so the name is set only when the shown text changes.
        if (old == null || !old.getString().equals(text.getString())) {
            setCustomName(text);
        }
    }

    /** Крупные числа целыми, мелкие — с одним знаком после запятой. */
    private static String fmt(float v) {
        // For example, 123.6 is shown as "124", and 12.34 as "12.3", with a dot in any locale.
        return v >= 100 ? String.valueOf(Math.round(v))
                : String.format(java.util.Locale.ROOT, "%.1f", v);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Health that reaches zero goes straight back to HEALTH, and die() below does nothing, so
        // the dummy is never removed by damage.
        boolean result = super.hurt(source, amount);
        if (getHealth() <= 0) {
            setHealth(HEALTH); // здоровье не падает до нуля
        }
        return result;
    }

    /**
     * With this override, QMob's death burst and the normal death handling never run.
     */
    @Override
    public void die(DamageSource source) {
        // манекен не умирает
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) {
            return;
        }
        long now = level().getGameTime();
        invulnerableTime = 0; // без неуязвимости после удара: урон учитывается каждый тик
        float health = getHealth();
        // Hits more than WINDOW_TICKS old are dropped: at tick 1000 a hit from 899 (101 ago) goes,
        // and one from 900 stays.
        while (!hits.isEmpty() && now - hits.peekFirst().tick() > WINDOW_TICKS) {
            hits.pollFirst();
        }
        float sum = 0;
        for (Hit h : hits) {
            sum += h.amount();
        }
        // Dividing by 5 matches the 100-tick window, so 50 damage in the window shows 10 DPS.
        float dps = sum / 5f; // окно постоянное: первое попадание после простоя не делит на ~0
        // DPS is written only when it changes by more than 0.01, so small float noise is not
        // synced.
        if (Math.abs(dps - dps()) > 0.01f) {
            entityData.set(DPS, dps);
        }
        // Лейбл раз в 5 тиков
        if (tickCount % 5 == 0) {
            refreshName(now);
        }
        // The reset runs once a hit has been recorded, 100 ticks have passed since it, and there
        // is health or total to restore. A hit at tick 1000 resets at tick 1100.
        if (lastHurt != 0 && now - lastHurt >= HEAL_AFTER_TICKS && (health < HEALTH || total() > 0)) {
            setHealth(HEALTH);
            hits.clear();
            entityData.set(TOTAL, 0f);
            entityData.set(DPS, 0f);
            entityData.set(LAST, 0f);
            entityData.set(REACTION, "");
            lastHurt = 0;
        }
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canPickUpLoot() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false; // не исчезает
    }

    @Override
    public boolean shouldBeSaved() {
        // Never written to the world save; dummies exist only while the server runs.
        return false; // в мир не сохраняется
    }

    @Override
    public boolean isPersistenceRequired() {
        return true;
    }

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller that loops the idle animation.
        controllers.add(new AnimationController<>(this, "main", 0, state -> state.setAndContinue(IDLE)));
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        // The amount is taken after all reductions, and zero-damage events are ignored.
        if (event.getEntity() instanceof TargetDummy d && !d.level().isClientSide && event.getNewDamage() > 0) {
            d.record(event.getNewDamage());
        }
    }

    @SubscribeEvent
    public static void onReaction(dev.zendera.quintessence.api.event.ElementReactionEvent event) {
        if (event.target() instanceof TargetDummy d && !d.level().isClientSide) {
            // Only the latest reaction is kept, as its id string; aiStep clears it when the fight
            // resets.
            d.entityData.set(REACTION, event.reaction().toString());
        }
    }

    // Runs before ServerEvents forgets the player's tracked state, where the dummy is looked up.
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGH)
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out removes the player's dummy along with its OF entry.
        if (event.getEntity() instanceof ServerPlayer p) {
            removeOf(p.getUUID(), p.serverLevel());
        }
    }
}
