// Stand-in for Iron's Spellbooks' ChangeManaEvent: plain, written from this mod's calls.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted by MagicData.setMana; listeners may change the new value or cancel the change. */
public class ChangeManaEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final float oldMana;
    private float newMana;

    public ChangeManaEvent(Player player, MagicData magicData, float oldMana, float newMana) {
        this.player = player;
        this.oldMana = oldMana;
        this.newMana = newMana;
    }

    public Player getEntity() {
        return player;
    }

    public float getOldMana() {
        return oldMana;
    }

    public float getNewMana() {
        return newMana;
    }

    public void setNewMana(float newMana) {
        this.newMana = newMana;
    }
}
