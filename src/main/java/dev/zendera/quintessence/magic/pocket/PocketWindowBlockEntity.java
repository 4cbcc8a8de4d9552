/*
 * Holds what a pocket window shows: a mode, either landscape or outside, and a picture index. Both
 * are saved to NBT and sent to clients through the update tag and the block entity data packet.
 * `set` and `loadAdditional` normalise the values the same way: any mode other than OUTSIDE
 * becomes LANDSCAPE, and the picture is wrapped into the range of `Landscapes.count()`.
 * `clientCache` is cleared on every load so that client-side data built from the old values is
 * rebuilt.
 */
package dev.zendera.quintessence.magic.pocket;

import dev.zendera.quintessence.registry.QBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a pocket window shows: its landscape, or the world outside.
 */
public class PocketWindowBlockEntity extends BlockEntity {

    public static final int LANDSCAPE = 0;
    public static final int OUTSIDE = 1;

    private int mode = LANDSCAPE;
    private int picture;

    /** Client-side cache, cleared whenever the data is loaded. */
    public transient Object clientCache;

    public PocketWindowBlockEntity(BlockPos pos, BlockState state) {
        super(QBlockEntities.POCKET_WINDOW.get(), pos, state);
    }

    public int mode() {
        return mode;
    }

    public int picture() {
        return picture;
    }

    /** Sets what it shows, and tells the clients. */
    public void set(int mode, int picture) {
        int m = mode == OUTSIDE ? OUTSIDE : LANDSCAPE;
        // `floorMod` wraps negatives too: with 5 landscapes, -1 becomes 4 and 7 becomes 2.
        int p = Math.floorMod(picture, Landscapes.count());
        // Returning early on no change avoids marking the chunk dirty and resending to clients.
        if (m == this.mode && p == this.picture) return;
        this.mode = m;
        this.picture = p;
        setChanged();
        // Flag 3 notifies neighbours and sends the change to clients, which then receive
        // `getUpdatePacket`.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("mode", mode);
        tag.putInt("picture", picture);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        mode = tag.getInt("mode") == OUTSIDE ? OUTSIDE : LANDSCAPE;
        picture = Math.floorMod(tag.getInt("picture"), Landscapes.count());
        clientCache = null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full saved data goes out, so a client loading the chunk gets the mode and picture.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
