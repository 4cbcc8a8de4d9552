// Stand-in for Minecraft's TicketType: plain, written from this mod's calls.
package net.minecraft.server.level;

import java.util.Comparator;
import net.minecraft.world.level.ChunkPos;

public class TicketType<T> {
    public static final TicketType<ChunkPos> FORCED = create("forced", Comparator.comparingLong(ChunkPos::toLong));

    private final String name;

    protected TicketType(String name) {
        this.name = name;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator) {
        // The comparator is dropped here; the game keeps it.
        return new TicketType<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
