package dev.zendera.quintessence.magic.cozy;

/** What a stick of incense breathes: its item name and smoke colour. */
public enum Scent {
    /**
     * Ordinals are saved by censers and read back through byIndex. Keep this order and add new
     * scents at the end. Colours are 0xRRGGBB.
     */
    PLAIN("incense", 0xFFD678),
    FIRE("fire_incense", 0xFF7830),
    WATER("water_incense", 0x4096FF),
    EARTH("earth_incense", 0x70CE54),
    AIR("air_incense", 0xD6EEFF),
    AETHER("aether_incense", 0xBE7CFF);

    private final String item;
    private final int colour;

    Scent(String item, int colour) {
        this.item = item;
        this.colour = colour;
    }

    public String item() {
        return item;
    }

    public int colour() {
        return colour;
    }

    public static Scent byIndex(int index) {
        Scent[] all = values();
        // Any index, negative too, wraps onto a scent.
        return all[java.lang.Math.floorMod(index, all.length)];
    }

    /** Aether's smoke gives deeper calm, and nothing else. */
    public int calmAmplifier() {
        return this == AETHER ? 1 : 0;
    }
}
