/*
 * Lists the effect shapes, each with a fixed numeric id that byId maps back to its constant.
 */
package dev.zendera.quintessence.api;

/** Shape of a special effect. */
public enum FxKind {
    BURST(0),
    RING(1),
    BEAM(2),
    CAST_CIRCLE(3),
    VORTEX(4),
    SHOCKWAVE(5),
    IMPLODE(6),
    PILLAR(7),
    BARREL(8),
    RIFT(9),
    STREAK(10),
    FLASH(11),
    SEAL(12),
    FINALE(13),
    HIT(14),
    FIELD(15);

    private final int id;

    FxKind(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    /**
     * Scans values() in order, so byId(7) gives PILLAR; byId(99) or a negative id falls back to
     * BURST rather than null.
     */
    public static FxKind byId(int id) {
        for (FxKind k : values()) {
            if (k.id == id) return k;
        }
        return BURST;
    }
}
