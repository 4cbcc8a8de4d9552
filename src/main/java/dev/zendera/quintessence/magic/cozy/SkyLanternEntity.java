/*
 * A floating lantern that rises slowly, drifts sideways and removes itself when its lifetime runs
 * out or it nears the top of the world. Its lifetime and colour index are synced entity data, and
 * create fills them in before the entity is added. The server's tick moves the lantern and
 * discards it. The client's tick only draws a dust trail. The entity is never written to disk, so
 * lanterns do not survive a save.
 */
package dev.zendera.quintessence.magic.cozy;

import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.registry.QCozy;
import dev.zendera.quintessence.registry.QEntities;
import dev.zendera.quintessence.registry.QSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class SkyLanternEntity extends Entity {

    /**
     * LIFE is the total lifetime in ticks and is compared against tickCount; it is not a
     * countdown.
     */
    private static final EntityDataAccessor<Integer> LIFE   = SynchedEntityData.defineId(SkyLanternEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COLOUR = SynchedEntityData.defineId(SkyLanternEntity.class, EntityDataSerializers.INT);

    public static final double RISE = 0.03;
    public static final int FADE_TICKS = 60;

    private UUID owner;
    /// eased horizontal drift; retargeted slowly so it meanders rather than zips.
    private double driftX, driftZ, wantX, wantZ;

    public SkyLanternEntity(EntityType<? extends SkyLanternEntity> type, Level level) {
        super(type, level);
        // With noPhysics set, tick places the lantern directly with setPos and it ignores
        // collisions.
        this.noPhysics = true;
    }

    public static SkyLanternEntity create(Level level, int colour, int life, UUID owner) {
        SkyLanternEntity lantern = new SkyLanternEntity(QEntities.SKY_LANTERN.get(), level);
        lantern.entityData.set(COLOUR, colour);
        lantern.entityData.set(LIFE, life);
        lantern.owner = owner;
        return lantern;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // These defaults hold only until create overwrites both values.
        builder.define(LIFE, 3600).define(COLOUR, 5);
    }

    public int colour()     { return entityData.get(COLOUR); }
    public int life()        { return entityData.get(LIFE); }
    public void setLife(int ticks) { entityData.set(LIFE, ticks); }
    public UUID owner()     { return owner; }

    /// 0..1 alpha, fading over the final FADE_TICKS ticks of life.
    public float fade(float partialTick) {
        // Example: with life 3600 and tickCount 3570, left is 30, so alpha is 30/60 = 0.5. Before
        // the last 60 ticks the result clamps to 1, and past the end of life it clamps to 0.
        float since = tickCount + partialTick;
        float left = life() - since;
        return Math.max(0, Math.min(1, left / FADE_TICKS));
    }

    /**
     * floorMod wraps any index into the table, so an index of -1 picks the last colour.
     */
    public int rgb() { return QCozy.COLOURS[Math.floorMod(colour(), QCozy.COLOURS.length)]; }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // a soft dust trail in the lantern's colour.
            if (tickCount % 3 == 0 && random.nextInt(2) == 0 && QClientConfig.particleDensity() > 0) {
                int c = rgb();
                level().addParticle(new DustParticleOptions(
                        new Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 0.5f),
                        getX(), getY() + 0.1, getZ(), 0, -0.004, 0);
            }
            return;
        }

        // The chime plays only when the lifetime expires; a lantern removed for reaching the
        // height limit is discarded silently.
        if (tickCount >= life() || getY() > level().getMaxBuildHeight() - 2) {
            if (tickCount >= life() && level() instanceof ServerLevel server) {
                server.playSound(null, blockPosition(), QSounds.COZY_NOTES.get(2).get(), SoundSource.AMBIENT, 0.35f, 1.5f);
            }
            discard();
            return;
        }
        // meander: retarget slowly, ease toward it, rise, and bob with slowed drift under a ceiling.
        if (tickCount % 80 == 0) {
            // A new target is picked every 80 ticks, with each axis in -0.01..0.01 blocks per
            // tick.
            wantX = (random.nextDouble() - 0.5) * 0.02;
            wantZ = (random.nextDouble() - 0.5) * 0.02;
        }
        // Each tick closes 5% of the gap to the target, so the drift changes gradually instead of
        // jumping.
        driftX += (wantX - driftX) * 0.05;
        driftZ += (wantZ - driftZ) * 0.05;
        boolean capped = blockedAbove();
        // Under a ceiling the lantern stops rising, bobs by at most 0.002 per tick and keeps 30%
        // of its drift.
        double dy = capped ? Math.sin(tickCount * 0.08) * 0.002 : RISE;
        double nx = getX() + (capped ? driftX * 0.3 : driftX);
        double nz = getZ() + (capped ? driftZ * 0.3 : driftZ);
        setPos(nx, getY() + dy, nz);
        // Zeroing the motion keeps setPos as the only thing that moves the lantern.
        setDeltaMovement(Vec3.ZERO);
    }

    private boolean blockedAbove() {
        // The block checked is 0.7 above the lantern's feet.
        BlockPos above = BlockPos.containing(getX(), getY() + 0.7, getZ());
        return level().getBlockState(above).blocksMotion();
    }

    @Override public boolean shouldBeSaved() { return false; }
    @Override public boolean isPickable()    { return false; }
    @Override public boolean isNoGravity()   { return true; }

    /**
     * Nothing is persisted, because shouldBeSaved returns false.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag)  { }
    @Override protected void addAdditionalSaveData(CompoundTag tag)   { }
}
