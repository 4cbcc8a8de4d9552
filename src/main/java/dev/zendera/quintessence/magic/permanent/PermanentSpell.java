package dev.zendera.quintessence.magic.permanent;

import net.minecraft.resources.ResourceLocation;

/** A permanent spell — always on once unlocked, unless switched off. */
public record PermanentSpell(
        ResourceLocation id,
        Unlock unlock,
        Cost cost) {

    /**
     * Auras register as RESERVE; their share is taken from max mana by Auras.refreshReservation.
     */
    public enum Cost {NONE, DRAIN, RESERVE, MODIFIER}

    /** How a permanent spell is unlocked. */
    public sealed interface Unlock permits Unlock.Card, Unlock.Spell, Unlock.Keystone {
        /**
         * Card and Keystone are both checked against the player's progression cards.
         */
        record Card(ResourceLocation card) implements Unlock {
        } // a progression card
        record Spell(ResourceLocation spell) implements Unlock {
        } // a learned ordinary spell
        record Keystone(ResourceLocation card) implements Unlock {
        } // a keystone card — the auras
    }

    /** The id path for name translations. */
    public String path() {
        return id.getPath();
    }
}
