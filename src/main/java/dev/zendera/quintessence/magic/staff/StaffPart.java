/*
 * Lists the three staff parts, each with a cost. In data they are named by their lowercase name,
 * and on the network by their ordinal.
 */
package dev.zendera.quintessence.magic.staff;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * The three parts of a staff.
 **/
public enum StaffPart implements StringRepresentable {
    CORE(2),
    HEAD(3),
    HANDLE(2);

    public static final Codec<StaffPart> CODEC = StringRepresentable.fromEnum(StaffPart::values);
    /**
     * Because the ordinal goes on the wire, reordering the constants changes the network encoding.
     */
    public static final StreamCodec<ByteBuf, StaffPart> STREAM_CODEC =
            ByteBufCodecs.idMapper(i -> StaffPart.values()[i], StaffPart::ordinal);

    public final int cost;

    StaffPart(int cost) {
        this.cost = cost;
    }

    @Override
    public String getSerializedName() {
        // This lowercase name is what CODEC reads and writes, and it also builds translation keys
        // such as quintessence.staff.part.core.
        return name().toLowerCase(Locale.ROOT);
    }
}
