// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: plain, written from this mod's calls.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        // With no level, this stub sends an empty tag, while Minecraft's create takes the
        // registries from the level with no null check.
        CompoundTag tag = be.getLevel() != null ? be.getUpdateTag(be.getLevel().registryAccess()) : new CompoundTag();
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(), tag);
    }

    public BlockPos getPos() { return pos; }

    public BlockEntityType<?> getType() { return type; }

    public CompoundTag getTag() { return tag; }
}
