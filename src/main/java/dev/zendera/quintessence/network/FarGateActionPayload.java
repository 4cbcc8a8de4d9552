/*
 * Sends a Far Gate request from client to server: an action code followed by every field, whether
 * or not that action uses it. The codec is hand-written, and decode reads fields in exactly the
 * order encode writes them, so a field must be added to both methods at the same position. Strings
 * and the action use the library codecs, while the coordinates go out as fixed four-byte ints. The
 * player goes out as an optional UUID, so an empty Optional costs only its presence flag.
 */
package dev.zendera.quintessence.network;

import dev.zendera.quintessence.core.Quintessence;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client to server: a Far Gate action. Which fields matter depends on {@code action}. */
public record FarGateActionPayload(int action, String dimension,
        int x, int y, int z, boolean surface, Optional<UUID> player,
        String name) implements CustomPacketPayload {

    /**
     * Action codes written first as a VAR_INT; GO_PLAYER and GO_PLACE differ in which of player or
     * the coordinates the receiver is expected to read.
     */
    public static final int GO_PLACE = 0;
    public static final int GO_PLAYER = 1;
    public static final int CANCEL = 2;
    public static final int DELETE = 3;
    public static final int SAVE = 4;

    public static final Type<FarGateActionPayload> TYPE =
            new Type<>(Quintessence.id("far_gate_action"));

    public static final StreamCodec<ByteBuf, FarGateActionPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public FarGateActionPayload decode(ByteBuf buf) {
                    // Each read here mirrors the matching write in encode, one for one, so any
                    // reordering would misalign every later field.
                    int action = ByteBufCodecs.VAR_INT.decode(buf);
                    String dimension = ByteBufCodecs.STRING_UTF8.decode(buf);
                    // Coordinates are raw 4-byte ints rather than VAR_INTs, so negative values
                    // cost no extra bytes.
                    int x = buf.readInt(), y = buf.readInt(), z = buf.readInt();
                    boolean surface = buf.readBoolean();
                    Optional<UUID> player = UUIDUtil.STREAM_CODEC
                            .apply(ByteBufCodecs::optional).decode(buf);
                    // name is always present on the wire, so a sender with nothing to name must
                    // still pass a non-null string, such as an empty one.
                    String name = ByteBufCodecs.STRING_UTF8.decode(buf);
                    return new FarGateActionPayload(action, dimension, x, y, z, surface, player, name);
                }

                @Override
                public void encode(ByteBuf buf, FarGateActionPayload p) {
                    ByteBufCodecs.VAR_INT.encode(buf, p.action);
                    ByteBufCodecs.STRING_UTF8.encode(buf, p.dimension);
                    // The ByteBuf writer methods return the buffer, which is what allows these
                    // four fixed-width writes to be chained.
                    buf.writeInt(p.x).writeInt(p.y).writeInt(p.z).writeBoolean(p.surface);
                    // Encoding needs a non-null Optional; an absent player goes out as just the
                    // false presence flag.
                    UUIDUtil.STREAM_CODEC.apply(ByteBufCodecs::optional).encode(buf, p.player);
                    ByteBufCodecs.STRING_UTF8.encode(buf, p.name);
                }
            };

    @Override
    public Type<FarGateActionPayload> type() {
        return TYPE;
    }
}
