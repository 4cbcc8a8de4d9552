/*
 * Holds a player's boolean preferences, loaded from saves through CODEC with a default for each
 * field and sent to the client as one short bit mask through STREAM_CODEC. Both decoders build
 * instances through the private constructor, which allows at most one of dante, maciej, michael
 * and furras to be on. set keeps the same rule by clearing the other three whenever one of them is
 * turned on. get and set give access by Setting, where FLOATING_STAFF has no field behind it.
 */
package dev.zendera.quintessence.magic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Persistent player preferences, synced whole to the client. */
public final class PlayerSettings {
    /** Persisted data format version. */
    public static final int VERSION = 1;

    /**
     * The default for each missing key equals the value the no-arg constructor gives, so a save
     * that lacks a key loads that setting as a fresh player would have it.
     */
    public static final Codec<PlayerSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("ally_protection", true).forGetter(s -> s.allyProtection),
            Codec.BOOL.optionalFieldOf("blood_pact", false).forGetter(s -> s.bloodPact),
            Codec.BOOL.optionalFieldOf("familiar", true).forGetter(s -> s.familiar),
            Codec.BOOL.optionalFieldOf("dante", false).forGetter(s -> s.dante),
            Codec.BOOL.optionalFieldOf("maciej", false).forGetter(s -> s.maciej),
            Codec.BOOL.optionalFieldOf("pocket_door", false).forGetter(s -> s.pocketDoor),
            Codec.BOOL.optionalFieldOf("michael", false).forGetter(s -> s.michael),
            Codec.BOOL.optionalFieldOf("furras", false).forGetter(s -> s.furras),
            Codec.BOOL.optionalFieldOf("irons_unified", false).forGetter(s -> s.ironsUnified)
    ).apply(i, PlayerSettings::new));

    /** Settings addressable through {@link #get} and {@link #set}. FLOATING_STAFF is not stored:
     *  it always reads false and ignores writes. */
    public enum Setting { ALLY_PROTECTION, BLOOD_PACT, FAMILIAR, DANTE, MACIEJ, FLOATING_STAFF, POCKET_DOOR, MICHAEL, FURRAS, IRONS_UNIFIED }

    /**
     * Each stored flag takes one bit, in constructor order from 0x1 up to 0x100, and
     * FLOATING_STAFF has no bit; for example, only ally protection and familiar on encodes as 0x1
     * | 0x4 = 0x5.
     */
    public static final StreamCodec<ByteBuf, PlayerSettings> STREAM_CODEC = ByteBufCodecs.SHORT.map(
            bits -> new PlayerSettings((bits & 0x1) != 0,
                    (bits & 0x2) != 0,
                    (bits & 0x4) != 0,
                    (bits & 0x8) != 0,
                    (bits & 0x10) != 0,
                    (bits & 0x20) != 0,
                    (bits & 0x40) != 0,
                    (bits & 0x80) != 0,
                    (bits & 0x100) != 0),
            s -> (short) ((s.allyProtection ? 0x1 : 0)
                    | (s.bloodPact ? 0x2 : 0)
                    | (s.familiar ? 0x4 : 0)
                    | (s.dante ? 0x8 : 0)
                    | (s.maciej ? 0x10 : 0)
                    | (s.pocketDoor ? 0x20 : 0)
                    | (s.michael ? 0x40 : 0)
                    | (s.furras ? 0x80 : 0)
                    | (s.ironsUnified ? 0x100 : 0))
    );

    private boolean allyProtection, bloodPact, familiar, dante, maciej, pocketDoor, michael, furras, ironsUnified;

    /**
     * These values match the CODEC defaults: ally protection and familiar on, everything else off.
     */
    public PlayerSettings() { this(true, false, true, false, false, false, false, false, false); }

    private PlayerSettings(boolean allyProtection, boolean bloodPact, boolean familiar, boolean dante,
            boolean maciej, boolean pocketDoor, boolean michael, boolean furras,
            boolean ironsUnified) {
        this.allyProtection = allyProtection;
        this.bloodPact = bloodPact;
        this.familiar = familiar;
        // at most one of dante, maciej, michael and furras is on; furras wins, then michael, then maciej
        this.pocketDoor = pocketDoor;
        this.michael = michael && !furras;
        this.furras = furras;
        this.maciej = maciej && !michael && !furras;
        // Each flag is cleared by any flag above it in the order, so an input with both dante and
        // maciej set comes out as maciej alone.
        this.dante = dante && !maciej && !michael && !furras;
        this.ironsUnified = ironsUnified;
    }

    public boolean bloodPact() { return bloodPact; }
    public boolean ironsUnified() { return ironsUnified; }
    /** The owner's protection preference. */
    public boolean allyProtection() { return allyProtection; }
    /** Generic access by setting. */
    public boolean get(Setting s) {
        // As an exhaustive switch expression over the enum, this stops compiling if a Setting
        // constant is added without a case here.
        return switch (s) {
            case ALLY_PROTECTION -> allyProtection;
            case BLOOD_PACT -> bloodPact;
            case FAMILIAR -> familiar;
            case DANTE -> dante;
            case MACIEJ -> maciej;
            case FLOATING_STAFF -> false;
            case POCKET_DOOR -> pocketDoor;
            case MICHAEL -> michael;
            case FURRAS -> furras;
            case IRONS_UNIFIED -> ironsUnified;
        };
    }
    public void set(Setting s, boolean value) {
        // Turning one of dante, maciej, michael or furras on clears the other three, so the last
        // one switched on wins. Turning one off leaves the others as they are, so all four can be
        // off at once.
        switch (s) {
            case ALLY_PROTECTION -> allyProtection = value;
            case BLOOD_PACT -> bloodPact = value;
            case FAMILIAR -> familiar = value;
            case DANTE -> { dante = value;
                if (value){
                    furras = false;
                    michael = false;
                    maciej = false;
                }
            }
            case MACIEJ -> { maciej = value;
                if (value){
                    furras = false;
                    michael = false;
                    dante = false;
                }
            }
            case POCKET_DOOR -> pocketDoor = value;
            case MICHAEL -> { michael = value; if (value) { furras = false; maciej = false; dante = false; } }
            case FURRAS -> { furras = value;
                if (value) {
                    michael = false;
                    maciej = false;
                    dante = false;
                }
            }
            case IRONS_UNIFIED -> ironsUnified = value;
        }
    }
}
