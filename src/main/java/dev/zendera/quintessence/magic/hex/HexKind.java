/*
 * the five hex kinds, each with a lowercase id and an int tint. the id is used for the codec, the
 * translation key and byId lookups, so renaming one changes saved data and lang keys.
 */
package dev.zendera.quintessence.magic.hex;

import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.util.StringRepresentable;

// the hexes you can suffer.
public enum HexKind implements StringRepresentable {
    FRAILTY("frailty", 0xD9E6F2),
    TONGUES("tongues", 0xB48CFF),
    HUNGER("hunger", 0x8FA35A),
    HOUND("hound", 0xFF8A2B),
    WEIGHT("weight", 0x7A8696);

    /**
     * encodes each kind by getSerializedName, which is the id, not the constant name.
     */
    public static final Codec<HexKind> CODEC = StringRepresentable.fromEnum(HexKind::values);

    // nemesis hexes are always one of these, keyed by the nemesis id.
    public static final HexKind[] NEMESIS_KINDS = {FRAILTY, TONGUES, HUNGER, WEIGHT};

    private final String id;
    private final int color;

    HexKind(String id, int color) {
        this.id = id;
        this.color = color;
    }

    public String id() {
        return id;
    }

    // the tint of this kind.
    public int color() {
        return color;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public String key() {
        // HOUND gives "quintessence.hex.hound".
        return "quintessence.hex." + id;
    }

    public static Optional<HexKind> byId(String id) {
        // lowercased with Locale.ROOT, so "Frailty" finds FRAILTY whatever the server locale.
        String wanted = id.toLowerCase(Locale.ROOT);
        for (HexKind k : values()) {
            if (k.id.equals(wanted)) {
                return Optional.of(k);
            }
        }
        // an unknown id gives empty rather than throwing.
        return Optional.empty();
    }
}
