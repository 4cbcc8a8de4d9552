// Stand-in for Minecraft's LightningBolt: plain, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

/** Strikes once on its first tick: entities near it get EntityStruckByLightningEvent and thunderHit. */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private float damage = 5.0F;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

    public float getDamage() { return damage; }

    public void setDamage(float damage) { this.damage = damage; }

    @Override
    public void tick() {
        super.tick();
        // Unlike Minecraft's bolt, this one lights no fire, plays no thunder, has no repeat
        // flashes and checks entities only on this first tick.
        if (life == 2 && !visualOnly && level() instanceof ServerLevel sl) {
            AABB box = new AABB(getX() - 3, getY() - 3, getZ() - 3, getX() + 3, getY() + 6 + 3, getZ() + 3);
            for (Entity e : sl.getEntities(this, box, Entity::isAlive)) {
                if (NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(e, this)).isCanceled()) continue;
                e.thunderHit(sl, this);
            }
        }
        if (--life < 0) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}
}
