package dev.zendera.quintessence.magic.pocket;

import net.minecraft.core.Direction;

/** The window pane geometry: maps faces inside the pocket room, whose door
 *  wall is WEST, onto real world directions by turning them with the door's
 *  facing. */
public final class Outlook {

    public static final Direction DOOR_WALL = Direction.WEST;

    private Outlook() {}

    /** A pane face in a room → the outward direction it looks along; none
     *  for UP or the door wall. */
    public static Direction outward(Direction windowFacing) {
        // A floor pane (DOWN) looks UP, while a ceiling pane or one on the door wall has no
        // outward view.
        if (windowFacing == Direction.UP || windowFacing == Direction.WEST) return null;
        return windowFacing.getOpposite();
    }

    private static int turns(Direction doorFacing) {
        // 2D data values step clockwise, so the difference counts quarter turns from the room's
        // WEST door wall. A door facing EAST gives (3 - 1) mod 4 = 2, a half turn. Vertical door
        // facings never turn.
        return !doorFacing.getAxis().isHorizontal() ? 0
                : Math.floorMod(doorFacing.get2DDataValue() - DOOR_WALL.get2DDataValue(), 4);
    }

    private static Direction turn(Direction d, int turns) {
        Direction out = d;
        for (int i = 0; i < turns; i++) out = out.getClockWise();
        return out;
    }

    /** An outward → the real direction; horizontals turn with the door. */
    public static Direction world(Direction outward, Direction doorFacing) {
        return outward.getAxis().isHorizontal() ? turn(outward, turns(doorFacing)) : outward;
    }

    /** An outward → the real top-edge direction: UP for horizontal outwards,
     *  otherwise NORTH turned with the door. */
    public static Direction worldTop(Direction outward, Direction doorFacing) {
        // Vertical outwards have no natural up, so NORTH stands in and turns like a horizontal
        // would.
        return outward.getAxis().isHorizontal()
                ? Direction.UP : turn(Direction.NORTH, turns(doorFacing));
    }

    /** An outward → the top-edge direction inside the room. */
    public static Direction roomTop(Direction outward) {
        return outward.getAxis().isHorizontal() ? Direction.UP : Direction.NORTH;
    }
}
