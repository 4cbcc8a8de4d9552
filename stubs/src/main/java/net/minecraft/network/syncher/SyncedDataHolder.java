// Stand-in for Minecraft's SyncedDataHolder: plain, written from this mod's calls.
package net.minecraft.network.syncher;

import java.util.List;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);

    void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values);
}
