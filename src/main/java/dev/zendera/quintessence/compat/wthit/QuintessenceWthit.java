package dev.zendera.quintessence.compat.wthit;

import dev.zendera.quintessence.compat.CompatLines;

import mcp.mobius.waila.api.ICommonRegistrar;
import mcp.mobius.waila.api.IDataProvider;
import mcp.mobius.waila.api.IDataWriter;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.IServerAccessor;
import mcp.mobius.waila.api.IWailaCommonPlugin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Common side: gathers the mob data blob on the server and sends it to the client. */
public class QuintessenceWthit implements IWailaCommonPlugin {
    /**
     * The client plugin reads the mob data under this same key, so both sides must agree on it.
     */
    public static final String KEY = "quintessence";

    @Override
    public void register(ICommonRegistrar registrar) {
        // Registered against Mob, so every Mob subclass is covered.
        registrar.entityData(MobData.INSTANCE, Mob.class);
    }

    enum MobData implements IDataProvider<Mob> {
        INSTANCE;

        @Override
        public void appendData(IDataWriter data, IServerAccessor<Mob> accessor, IPluginConfig config) {
            var out = new CompoundTag();
            // The cast targets the Entity parameter of writeMobData.
            CompatLines.writeMobData(accessor.getLevel(), (Entity) accessor.getTarget(), out);
            // only send when there is something to show
            if (!out.isEmpty()) data.raw().put(KEY, out);
        }
    }
}
