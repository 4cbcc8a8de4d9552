package dev.zendera.quintessence.magic.sanctum;

import java.util.Set;

/** The pure rules of a sanctum: its box, whose casts it forbids and which spawns it stops. */
public final class SanctumRule {

    /** Spawn kinds a sanctum keeps hostile creatures out of; spawners, eggs and commands still work. */
    private static final Set<String> WILD = Set.of("NATURAL", "CHUNK_GENERATION", "PATROL", "REINFORCEMENT");

    private SanctumRule() {}

    /** Block cells from min to max, both ends included. */
    public record Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

        /** A box {@code half} blocks to each side of x and z, {@code height} blocks up from the floor {@code y}. */
        public static Box centered(int x, int y, int z, int half, int height) {
            // half 8 spans 17 blocks across.
            return new Box(x - half, y, z - half, x + half, y + Math.max(1, height) - 1, z + half);
        }

        public boolean contains(double x, double y, double z) {
            return x >= minX && x < maxX + 1 && y >= minY && y < maxY + 1 && z >= minZ && z < maxZ + 1;
        }

        public double centerX() {
            return (minX + maxX + 1) / 2.0;
        }

        public double centerZ() {
            return (minZ + maxZ + 1) / 2.0;
        }
    }

    /** A zone forbids casting to anyone but its owner and the owner's allies while the owner is online. */
    public static boolean forbidsCast(boolean inZone, boolean isOwner, boolean ownerOnline, boolean ownerAlliedWithCaster) {
        return inZone && !isOwner && !(ownerOnline && ownerAlliedWithCaster);
    }

    /** A zone stops hostile creatures that arrive by themselves. */
    public static boolean stopsSpawn(String spawnType, boolean hostile) {
        return hostile && WILD.contains(spawnType);
    }
}
