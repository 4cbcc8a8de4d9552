// Stand-in for Iron's Spellbooks' SpellOnCastEvent: plain, written from this mod's calls.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted by a test on NeoForge.EVENT_BUS as Iron's would when a player casts. */
public class SpellOnCastEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final SchoolType schoolType;

    public SpellOnCastEvent(Player player, String spellId, SchoolType schoolType) {
        this.player = player;
        this.schoolType = schoolType;
    }

    public Player getEntity() {
        return player;
    }

    public SchoolType getSchoolType() {
        return schoolType;
    }
}
