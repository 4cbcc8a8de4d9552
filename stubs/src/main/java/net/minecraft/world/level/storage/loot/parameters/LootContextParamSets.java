// Stand-in for Minecraft's LootContextParamSets: plain, written from this mod's calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/**
 * Holds only five of the game's sets, and nothing here enforces them, unlike the game, which
 * rejects params a set forbids or lacks.
 */
public final class LootContextParamSets {
    public static final LootContextParamSet EMPTY = new LootContextParamSet(Set.of(), Set.of());
    public static final LootContextParamSet CHEST = new LootContextParamSet(Set.of(LootContextParams.ORIGIN),
            Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet GIFT = new LootContextParamSet(Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY),
            Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet ENTITY = new LootContextParamSet(
            Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN, LootContextParams.DAMAGE_SOURCE),
            Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN, LootContextParams.DAMAGE_SOURCE,
                    LootContextParams.ATTACKING_ENTITY, LootContextParams.DIRECT_ATTACKING_ENTITY, LootContextParams.LAST_DAMAGE_PLAYER));
    public static final LootContextParamSet BLOCK = new LootContextParamSet(
            Set.of(LootContextParams.BLOCK_STATE, LootContextParams.ORIGIN, LootContextParams.TOOL),
            Set.of(LootContextParams.BLOCK_STATE, LootContextParams.ORIGIN, LootContextParams.TOOL, LootContextParams.THIS_ENTITY,
                    LootContextParams.BLOCK_ENTITY, LootContextParams.EXPLOSION_RADIUS));

    private LootContextParamSets() {
    }
}
