package dev.zendera.quintessence.magic.cozy;

import dev.zendera.quintessence.registry.QBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What an orb remembers: only its spin. Each poke adds extra turns that ease
 * in over a while; the turns already gathered are kept, so a second poke
 * carries on from where the first had got to.
 */
public class OrbChandelierBlockEntity extends BlockEntity {
    /** Ticks one poke's extra spin takes to settle. */
    public static final int POKE_TICKS = 60;

    /**
     * Far in the past, so an unpoked orb reads as fully settled. Its extra is then the full 60.
     */
    private long pokeAt = Long.MIN_VALUE / 2;
    private float gathered;

    public OrbChandelierBlockEntity(BlockPos pos, BlockState state) {
        super(QBlockEntities.CHANDELIER.get(), pos, state);
    }

    /** Extra turns folded into the spin at this age: steep at first, easing out, never turning back. */
    public static float extra(float age) {
        float t = java.lang.Math.max(0, java.lang.Math.min(1, age / (float) POKE_TICKS));
        // Cubic ease-out from 0 to POKE_TICKS turns. At age 30, t = 0.5 and the extra is 60 ×
        // 0.875 = 52.5. From age 60 on it stays 60.
        return POKE_TICKS * (1 - (1 - t) * (1 - t) * (1 - t));
    }

    /** The spin's running offset at this time: what is gathered already plus what the last poke adds. */
    public float turned(float time) {
        return gathered + extra(time - pokeAt);
    }

    /** The server pokes through the block event: fold in what the last poke added so far,
     *  then start the new poke from now. */
    @Override
    public boolean triggerEvent(int id, int param) {
        // Id 1 is the poke. Without a level there is no time to read.
        if (id == 1 && level != null) {
            // Folds in what the previous poke added by now, so the spin carries on without a jump.
            gathered = turned(level.getGameTime());
            pokeAt = level.getGameTime();
            // True marks the event as handled.
            return true;
        }
        return super.triggerEvent(id, param);
    }
}
