/*
 * Tracks kills per entity type on a player's Progress. It turns the kill count into a tier using
 * the normal or boss thresholds. damageMult and takenMult both scale by tier × HUNTER_BONUS.
 * onKill adds a kill and pays AP and posts an event only when the tier rises.
 */
package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.api.event.ProgressEvent;
import dev.zendera.quintessence.core.QConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;

/** Per-species hunting: kill tiers raise damage dealt to, and lower damage taken from, that mob type. */
public final class Hunter {

    /** Types in the bosses tag use the boss kill thresholds. */
    public static boolean boss(EntityType<?> type) {
        return type.is(Tags.EntityTypes.BOSSES);
    }

    public static int tier(Progress p, EntityType<?> type) {
        // Counts are keyed by the entity type's registry id, and a type never killed counts as 0.
        int kills = p.hunter().getOrDefault(BuiltInRegistries.ENTITY_TYPE.getKey(type), 0);
        return Progression.tier(kills, QConfig.ints(boss(type)
                ? QConfig.HUNTER_BOSS_THRESHOLDS : QConfig.HUNTER_THRESHOLDS));
    }

    public static double damageMult(Player hunter, EntityType<?> type) {
        // For example, tier 2 with a bonus of 0.1 gives 1.2, so 20% more damage is dealt.
        return 1 + tier(Progression.of(hunter), type) * QConfig.get(QConfig.HUNTER_BONUS);
    }

    public static double takenMult(Player hunter, EntityType<?> type) {
        // The same tier gives 0.8 here. The clamp at 0 stops damage taken from going negative once
        // tier × bonus exceeds 1.
        return Math.max(0, 1 - tier(Progression.of(hunter), type) * QConfig.get(QConfig.HUNTER_BONUS));
    }

    public static void onKill(ServerPlayer player, EntityType<?> type) {
        // Player kills are not counted.
        if (type == EntityType.PLAYER) return;
        Progress p = Progression.of(player);
        // The tier is read before and after the increment, so AP is paid only on the kill that
        // crosses a threshold.
        int before = tier(p, type);
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        p.hunter().merge(id, 1, Integer::sum);
        p.markDirty();
        int after = tier(p, type);
        if (after > before) {
            Progression.award(player, QConfig.get(QConfig.HUNTER_AP),
                    Component.translatable("quintessence.hunter.tier", type.getDescription(), after));
            NeoForge.EVENT_BUS.post(new ProgressEvent.HunterTier(player, id, after));
        }
    }

    private Hunter() {
    }
}
