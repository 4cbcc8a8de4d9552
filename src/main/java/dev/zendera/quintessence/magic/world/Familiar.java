package dev.zendera.quintessence.magic.world;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.registry.QEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** The familiar — an echo of the player's main element that hovers at the player's side. When the
 * player has recently hurt or been hurt by a creature, it takes a combat pose and fires bolts at
 * that creature. Its tier (1–4) follows the player's affinity. */
public class Familiar extends Entity implements GeoEntity {
    private static final EntityDataAccessor<String> ELEMENT =
            SynchedEntityData.defineId(Familiar.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> TIER =
            SynchedEntityData.defineId(Familiar.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> OWNER =
            SynchedEntityData.defineId(Familiar.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(Familiar.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.defineId(Familiar.class, EntityDataSerializers.INT);

    /** Smallest radius around the owner it is placed at. */
    public static final double MIN_DISTANCE = 1.5;
    /** Distance from the owner's eyes beyond which it catches up faster. */
    public static final double MAX_DISTANCE = 5.0;
    /** Distance beyond which it jumps straight to its spot. */
    public static final double MAX_TELEPORT = 16.0;
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The first bolt can come no sooner than 40 ticks after spawning.
     */
    private int cooldown = 40;

    public Familiar(EntityType<? extends Familiar> type, Level level) {
        super(type, level);
        // Position is set directly each tick, so it passes through blocks.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static Familiar create(ServerPlayer owner, ResourceLocation element, int tier) {
        var s = new Familiar(QEntities.FAMILIAR.get(), owner.level());
        s.entityData.set(OWNER, owner.getUUID().toString());
        s.setElement(element, tier);
        // Spawns at the owner's eye height, then eases out to its spot.
        s.moveTo(owner.getX(), owner.getEyeY(), owner.getZ());
        return s;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(ELEMENT, "").define(TIER, 1).define(OWNER, "").define(COLOR, 0xB98CFF).define(MODE, 0);
    }

    public void setElement(ResourceLocation element, int tier) {
        entityData.set(ELEMENT, element.toString());
        entityData.set(TIER, tier);
        // The color tracks the registry — changing the element also changes the glow.
        var reg = Elements.registry(level().registryAccess());
        entityData.set(COLOR, Elements.color(reg, element));
    }

    /**
     * tryParse yields null for an unparsable string. strike() skips firing in that case.
     */
    public ResourceLocation element() { return ResourceLocation.tryParse(entityData.get(ELEMENT)); }
    public int tier() { return entityData.get(TIER); }
    /** Color for the particles — baked from the element's color. */
    public int color() { return entityData.get(COLOR); }
    /**
     * A malformed or unset owner string gives null, and tick() then discards the entity.
     */
    public UUID ownerId() {
        try { return UUID.fromString(entityData.get(OWNER)); } catch (IllegalArgumentException e) { return null; }
    }

    @Override public void tick() {
        super.tick();
        var owner = ownerId() == null ? null : level().getPlayerByUUID(ownerId());
        if (owner == null) {
            // Only the server discards. The client copy waits for the server's removal.
            if (!level().isClientSide()) discard();
            return;
        }
        // Only the latest incarnation stays; an older one still alive on the server is removed.
        if (!level().isClientSide() && !Familiars.isCurrent(this, ownerId())) {
            discard();
            return;
        }

        var target = goal(owner);
        // Eases in toward its target.
        var off = target.subtract(position());
        double dist = off.length();
        Vec3 vel;
        // When either the owner or the spot is over MAX_TELEPORT away, the velocity is the whole
        // offset, so it lands exactly on the spot in one tick.
        if (position().distanceTo(owner.position()) > MAX_TELEPORT || dist > MAX_TELEPORT) {
            vel = off; // it flies over — like a spirit does: it appears there instead of stumbling over
        } else {
            // A gentler approach keeps the familiar from feeling glued to the viewpoint.
            double s = Math.min(dist * 0.12, position().distanceTo(owner.getEyePosition()) > MAX_DISTANCE ? 0.9 : 0.45);
            // Rescales the offset to length s. Below 1e-4 the division by dist would blow up, so
            // it stops instead.
            vel = dist < 1.0E-4 ? Vec3.ZERO : off.scale(s / dist); // clamps dist — no NaN at zero
        }
        setDeltaMovement(vel);
        setPos(position().add(vel));
        setYRot(owner.getYRot()); // faces the way the owner faces

        // The client only moves and emits particles. Targeting and firing stay on the server.
        if (level().isClientSide()) {
            // An occasional wisp.
            if (tickCount % 3 == 0) {
                int c = color();
                // Unpacks 0xRRGGBB into 0–1 channels. For example, 0x336699 gives (0.2, 0.4, 0.6).
                level().addParticle(new DustParticleOptions(
                        new Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 0.6f),
                        getX() + (random.nextDouble() - 0.5) * 0.4, getY() + 0.2,
                        getZ() + (random.nextDouble() - 0.5) * 0.4, 0, 0.01, 0);
            }
            return;
        }

        var foe = foe(owner);
        // goal() reads this on both sides, so the client picks the same pose the server does.
        entityData.set(MODE, foe != null ? 1 : 0); // server flips the mode, the client reads the value
        // Counts down every server tick whether or not there is a foe.
        if (--cooldown > 0) return;
        // Each extra tier takes 10 ticks off the interval, with a floor of 20. For example, an
        // interval of 60 at tier 3 gives 40. The reset happens even with no foe, so a foe seen
        // later waits for the next expiry.
        cooldown = Math.max(20, QConfig.get(QConfig.FAMILIAR_INTERVAL) - (tier() - 1) * 10);

        if (foe != null) strike((ServerPlayer) owner, foe);
    }

    /** Where it should hover. If the side spot is inside a block or not visible from the owner's
     * eyes, nearby angles and a closer radius are tried; if none fits, the plain spot is used. */
    private Vec3 goal(Player owner) {
        // At yaw 0, fwd is +Z and right is -X, following Minecraft's yaw where 0 faces +Z.
        double yaw = Math.toRadians(owner.getYRot());
        var fwd = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        var right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        // Sways side to side while idle; in combat it holds a fixed spot at the player's side.
        double ang;
        double dist;
        double h;
        if (entityData.get(MODE) == 1) {
            // Combat pose: fixed angle and radius, with a slight bob.
            ang = 1.1;
            dist = 1.8;
            h = owner.getEyeHeight() + 0.35 + Math.sin(tickCount * 0.12) * 0.08;
        } else {
            // Idle hovering gets softer phase offsets so it is not perfectly periodic.
            ang = Math.sin(tickCount * 0.018) * 1.55;
            dist = 2.3 + Math.sin(tickCount * 0.027) * 0.6;
            h = owner.getEyeHeight() + 0.55 + Math.sin(tickCount * 0.07) * 0.18;
        }
        // A spot must not be inside a block and must be visible from the owner's eyes. Angles are
        // tried to either side at growing offsets, each at the full and a closer radius.
        Vec3 eye = owner.getEyePosition();
        for (int i = 0; i < 9; i++) {
            // Offsets alternate sides and grow every two steps.
            double a = ang + (i == 0 ? 0.0 : 0.45 * ((i + 1) / 2) * (i % 2 == 0 ? 1 : -1));
            // Each angle tries the full radius, then 0.7 closer but never under 1.5. For example,
            // 2.3 then 1.6.
            for (double d : new double[]{dist, Math.max(MIN_DISTANCE, dist - 0.7)}) {
                // Angle 0 is straight behind the owner and ±π/2 is beside them. The combat angle
                // 1.1 at radius 1.8 gives about 0.82 blocks behind and 1.60 to the right.
                Vec3 p = owner.position().add(fwd.scale(-Math.cos(a) * d)).add(right.scale(Math.sin(a) * d)).add(0, h, 0);
                BlockPos bp = BlockPos.containing(p);
                // Only the collision shape of the block containing the point counts, so blocks
                // without collision do not reject a spot.
                if (!level().getBlockState(bp).getCollisionShape(level(), bp).isEmpty()) continue; // inside a block
                if (level().clip(new ClipContext(eye, p, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner))
                        .getType() != HitResult.Type.MISS) continue;                              // not visible from the eyes
                return p;
            }
        }
        // The fallback ignores blocks. noPhysics lets it sit inside them.
        return owner.position().add(fwd.scale(-Math.cos(ang) * dist)).add(right.scale(Math.sin(ang) * dist)).add(0, h, 0);
    }

    @Override public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        // Movement is simulated locally; server positions apply only without a known owner or for far jumps.
        Player owner = ownerId() == null ? null : level().getPlayerByUUID(ownerId());
        // tick() already computes the same motion on the client. Taking every server update would
        // pull it away from that. Only a lost owner or a far jump is accepted.
        if (owner == null || position().distanceTo(new Vec3(x, y, z)) > MAX_TELEPORT) {
            super.lerpTo(x, y, z, yaw, pitch, steps);
        }
    }

    /** The foe to strike: the player's last target, then the one that struck them. */
    LivingEntity foe(Player owner) { return Familiars.foeOf(owner); }

    /** Delivers the bolt from its body — the whole bolt burst is handed to Familiars. */
    void strike(ServerPlayer owner, LivingEntity foe) {
        var el = element();
        if (el != null && Familiars.bolt((ServerLevel) level(), owner, el, tier(), position(), foe)) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.5f, 1.6f);
        }
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        c.add(new AnimationController<>(this, "idle", 0, st -> st.setAndContinue(IDLE)));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override public boolean isPickable() { return false; } // cannot be targeted
    @Override public boolean isAttackable() { return false; }
    /**
     * Not written to disk. Familiars summons a fresh one on its next update.
     */
    @Override public boolean shouldBeSaved() { return false; } // re-summoned by Familiars
    @Override protected void readAdditionalSaveData(CompoundTag t) {}
    @Override protected void addAdditionalSaveData(CompoundTag t) {}
}
