// Stand-in for Minecraft's GameEvent: plain, written from this mod's calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> BLOCK_CHANGE = create();
    public static final Holder<GameEvent> BLOCK_DESTROY = create();
    public static final Holder<GameEvent> TELEPORT = create();

    /**
     * These are direct holders and are not registered, unlike Minecraft, whose game events are
     * registry entries.
     */
    private static Holder<GameEvent> create() {
        return Holder.direct(new GameEvent(16));
    }

    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity entity) {
            return new Context(entity, null);
        }

        public static Context of(BlockState state) {
            return new Context(null, state);
        }

        public static Context of(Entity entity, BlockState state) {
            return new Context(entity, state);
        }
    }
}
