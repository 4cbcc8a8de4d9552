package dev.zendera.quintessence.magic.gate;

/** The price of a far gate, shared by the server and the Far Gate screen. */
public final class FarGateMath {

    private FarGateMath() {}

    public static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** A base plus a rate per block, multiplied by the dimension factor when the gate crosses dimensions. */
    public static double cost(double distance, boolean otherDimension, double base, double rate, double dimensionFactor) {
        double price = base + rate * Math.max(0, distance);
        return otherDimension ? price * dimensionFactor : price;
    }

    /** Whether a gate at {@code price} may open: within the configured maximum and the mana at hand. */
    public static boolean allowed(double price, double mana, double max) {
        return price <= max && price <= mana;
    }
}
