/*
 * Registers a Jade plugin. On the common side, one server data provider fills the tag Jade syncs
 * for each Mob through CompatLines.writeMobData. On the client, tooltips are registered through
 * JadeTooltips with Familiar.class. MOBS is the uid that identifies the mob provider to Jade.
 */
package dev.zendera.quintessence.compat.jade;

import dev.zendera.quintessence.compat.CompatLines;
import dev.zendera.quintessence.compat.jade.client.JadeTooltips;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.world.Familiar;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/** Jade plugin for Quintessence tooltips. */
@WailaPlugin
public class QuintessenceJade implements IWailaPlugin {

    public static final ResourceLocation MOBS = Quintessence.id("mobs");
    public static final ResourceLocation FAMILIAR = Quintessence.id("familiar");
    public static final ResourceLocation ALTAR = Quintessence.id("altar");
    public static final ResourceLocation PET = Quintessence.id("pet");
    public static final ResourceLocation STATUSES = Quintessence.id("statuses");

    @Override
    public void register(IWailaCommonRegistration registration) {
        // Registering against Mob.class limits this provider to mob entities.
        registration.registerEntityDataProvider(MobData.INSTANCE, Mob.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        JadeTooltips.register(registration, Familiar.class);
    }

    enum MobData implements IServerDataProvider<EntityAccessor> {
        INSTANCE;

        @Override
        public void appendServerData(CompoundTag data, EntityAccessor accessor) {
            // Only a ServerLevel reaches writeMobData; for any other level type the tag is left as
            // Jade passed it.
            if (accessor.getLevel() instanceof ServerLevel level) {
                CompatLines.writeMobData(level, accessor.getEntity(), data);
            }
        }

        @Override
        public boolean shouldRequestData(EntityAccessor accessor) {
            // Returning false makes Jade skip requesting server data for that entity, so non-mobs
            // never reach appendServerData.
            return accessor.getEntity() instanceof Mob;
        }

        @Override
        public ResourceLocation getUid() {
            // Jade keys this provider by the returned uid, here the MOBS id declared above.
            return MOBS;
        }
    }
}
