/*
 * Rolls the loot tables under quintessence:phenomenon/<path> in two ways: dropAt spawns the items
 * itself at a point, while onDrops, through addDrops, adds them to a dying monster's drop list.
 * Items passed to glow are tracked in one static list that tick walks every 10 ticks: each pass
 * either sparkles an item or drops it from tracking. clear empties that list.
 */
package dev.zendera.quintessence.magic.weather;

import dev.zendera.quintessence.core.Quintessence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Phenomenon loot: tables rolled into the world or added to a monster's
 * drops, and a timed glow that marks reward items until it expires.
 */
public final class Rewards {
    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    private static final int GLOW_TICKS = 600;
    /** Tracked glowing items and the tick their glow ends. */
    private record Glowing(ItemEntity item, long until) {}
    /**
     * Shared by every level; tick keeps only the entries whose item is in the level it is given.
     */
    private static final List<Glowing> GLOWING = new ArrayList<>();

    private Rewards() {}

    /** The loot table quintessence:phenomenon/&lt;path&gt; from the server's reloadable registries. */
    static LootTable table(ServerLevel level, String path) {
        return level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                        Quintessence.id("phenomenon/" + path)));
    }

    /** Roll a phenomenon's table into the world. */
    static List<ItemEntity> dropAt(ServerLevel level, Phenomenon p, Vec3 pos, @Nullable Entity near) {
        return dropAt(level, p.id(), pos, near);
    }

    /** Roll a named table into the world at {@code pos}. */
    static List<ItemEntity> dropAt(ServerLevel level, String table, Vec3 pos, @Nullable Entity near) {
        // Uses the CHEST parameter set, so the table sees only the origin and, if given, the
        // nearby entity.
        var params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, pos)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, near)
                .create(LootContextParamSets.CHEST);
        var dropped = new ArrayList<ItemEntity>();
        for (var stack : table(level, table).getRandomItems(params)) {
            // The item spawns 0.3 above pos with an upward push of 0.25 and a small random
            // sideways drift centred on 0.
            var item = new ItemEntity(level, pos.x, pos.y + 0.3, pos.z, stack,
                    level.random.triangle(0, 0.08), 0.25, level.random.triangle(0, 0.08));
            // The pickup delay is set before the item enters the world.
            item.setDefaultPickUpDelay();
            level.addFreshEntity(item);
            dropped.add(item);
        }
        // Returns the spawned entities so the caller can mark them, as fallingStar does with glow.
        return dropped;
    }

    /** Make a reward item glow for {@link #GLOW_TICKS} ticks. */
    static void glow(ItemEntity item, long now) {
        item.setGlowingTag(true);
        // Example: an item glowing at tick 1005 gets until 1605, but tick only runs on multiples
        // of 10, so its glow ends at tick 1610.
        GLOWING.add(new Glowing(item, now + GLOW_TICKS));
    }

    /** Every 10 ticks: sparkle the glowing items, end the ones whose time is up. */
    static void tick(ServerLevel level, long now) {
        if (GLOWING.isEmpty() || now % 10 != 0) return;
        var it = GLOWING.iterator();
        while (it.hasNext()) {
            var g = it.next();
            var item = g.item;
            // An item that is gone, or is not in this level, leaves the list without its glow tag
            // being reset.
            if (item.isRemoved() || item.level() != level) {
                it.remove();
            } else if (now >= g.until) {
                item.setGlowingTag(false);
                it.remove();
            } else {
                level.sendParticles(ParticleTypes.END_ROD, item.getX(), item.getY() + 0.6, item.getZ(),
                        1, 0.05, 0.3, 0.05, 0.02);
            }
        }
    }

    static void clear() {
        GLOWING.clear();
    }

    /** On a player kill of a monster in the overworld: add the active phenomenon's loot if it applies. */
    public static void onDrops(LivingDropsEvent event) {
        var victim = event.getEntity();
        if (!(victim.level() instanceof ServerLevel level)) return;
        if (level.dimension() != Level.OVERWORLD) return;
        if (!(victim instanceof Enemy)) return;
        if (!(event.getSource().getEntity() instanceof Player killer)) return;
        // Kill loot is paid only while the weather system is on and the active phenomenon has
        // risen to at least 0.2 intensity.
        if (!WeatherDirector.on()) return;

        var active = WeatherState.get(level.getServer()).active();
        if (active == null || active.intensity(level.getGameTime()) < 0.2f) return;

        // only some phenomena pay out kill loot, each under its own condition
        boolean counts = switch (active.type()) {
            // A blizzard pays out only where the block above the victim is exposed and the
            // precipitation at the victim's position is snow.
            case BLIZZARD -> Shelter.exposedAt(level, victim.blockPosition().above())
                    && Shelter.precipitation(level, victim.blockPosition())
                            == Biome.Precipitation.SNOW;
            case FOG -> Shelter.exposedAt(level, victim.blockPosition().above());
            case BLOOD_MOON -> true;
            default -> false;
        };
        if (counts) addDrops(level, active.type(), victim, event.getSource(), killer, event.getDrops());
    }

    /**
     * Unlike dropAt, nothing is spawned here: the items go into the given drops collection, and
     * the event's own handling spawns them.
     */
    static void addDrops(ServerLevel level, Phenomenon p, LivingEntity victim,
            DamageSource source, @Nullable Player killer, Collection<ItemEntity> drops) {
        // The ENTITY parameter set takes the victim, the damage source and the attackers; killer
        // may be null because LAST_DAMAGE_PLAYER is optional.
        var params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, victim)
                .withParameter(LootContextParams.ORIGIN, victim.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity())
                .withOptionalParameter(LootContextParams.LAST_DAMAGE_PLAYER, killer)
                .create(LootContextParamSets.ENTITY);
        for (var stack : table(level, p.id()).getRandomItems(params)) {
            // The item is placed at the victim's feet with no velocity of its own.
            var item = new ItemEntity(level, victim.getX(), victim.getY(), victim.getZ(), stack);
            item.setDefaultPickUpDelay();
            drops.add(item);
        }
    }
}
