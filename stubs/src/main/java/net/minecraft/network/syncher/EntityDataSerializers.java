// Stand-in for Minecraft's EntityDataSerializers: plain, written from this mod's calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.codec.ByteBufCodecs;

public final class EntityDataSerializers {
    private static final List<EntityDataSerializer<?>> BY_ID = new ArrayList<>();

    /**
     * Only these five are registered, so their ids, 0 to 4 in this order, differ from the game's,
     * which cover many more types.
     */
    public static final EntityDataSerializer<Byte> BYTE = register(EntityDataSerializer.forValueType(ByteBufCodecs.BYTE));
    public static final EntityDataSerializer<Integer> INT = register(EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT));
    public static final EntityDataSerializer<Float> FLOAT = register(EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT));
    public static final EntityDataSerializer<String> STRING = register(EntityDataSerializer.forValueType(ByteBufCodecs.STRING_UTF8));
    public static final EntityDataSerializer<Boolean> BOOLEAN = register(EntityDataSerializer.forValueType(ByteBufCodecs.BOOL));

    private EntityDataSerializers() {}

    public static <T> EntityDataSerializer<T> register(EntityDataSerializer<T> serializer) {
        BY_ID.add(serializer);
        return serializer;
    }

    public static EntityDataSerializer<?> getSerializer(int id) {
        return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : null;
    }

    public static int getSerializedId(EntityDataSerializer<?> serializer) {
        return BY_ID.indexOf(serializer);
    }
}
