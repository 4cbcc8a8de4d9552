// Stand-in for Iron's Spellbooks' MagicData: plain, written from this mod's calls.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.events.ChangeManaEvent;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

import java.util.Map;
import java.util.WeakHashMap;

/** Mana per entity; setMana posts ChangeManaEvent for players and keeps the value it ends with. */
public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = new WeakHashMap<>();

    private final LivingEntity owner;
    private float mana = 100f;

    private MagicData(LivingEntity owner) {
        this.owner = owner;
    }

    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, MagicData::new);
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        if (owner instanceof Player player) {
            ChangeManaEvent event = NeoForge.EVENT_BUS.post(new ChangeManaEvent(player, this, this.mana, mana));
            if (event.isCanceled()) return;
            mana = event.getNewMana();
        }
        this.mana = mana;
    }
}
