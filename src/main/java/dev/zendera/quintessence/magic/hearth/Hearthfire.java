/*
 * Keeps timed hearth zones in a static map, one per owner UUID; each zone repels hostile mobs,
 * heals the owner and allies, cooks dropped items and cancels some hostile spawns. `cast` or
 * `light` stores a zone with an absolute end tick. The server tick handler walks every zone,
 * removes those that have expired or whose level is gone, and otherwise drives flames, the ring,
 * repelling, healing, cooking and the crackle sound, each on its own tick cadence. Only healing
 * needs the owner online, and the map is emptied when the server stops. `calm` answers whether any
 * hearth covers a point, both for the spawn handler and for outside callers.
 */
package dev.zendera.quintessence.magic.hearth;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Hearthfire {

    /** A lit hearth, one per owner. */
    public record Hearth(UUID owner,
                         ResourceKey<Level> dimension,
                         Vec3 centre,
                         double radius, long until) {

        /** Horizontal containment is circular; vertically a band of one radius either way. */
        boolean contains(Vec3 at, double extra) {
            double dx = at.x - centre.x;
            double dz = at.z - centre.z;
            double r = radius + extra;
            // The extra margin widens only the horizontal circle. For radius 6 with 1 extra, a
            // point at dx 5, dz 4 gives 41, which is within 49, so it is inside; vertically it
            // must still be within 6.
            return dx * dx + dz * dz <= r * r && Math.abs(at.y - centre.y) <= radius;
        }
    }

    /**
     * Keyed by owner UUID, so lighting again replaces the earlier hearth. No logout handler
     * removes entries, so a hearth lasts until it expires, is extinguished or the server stops.
     */
    private static final Map<UUID, Hearth> HEARTHS = new HashMap<>();

    private Hearthfire() {}

    /** Cast gate; only a hex refuses. */
    public static Casting.Failure check(SpellForms.Context c) {
        // No config switch or path level is checked, unlike other forms.
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // A spell radius of zero or less falls back to 6 blocks, with no path-based widening.
        double base = c.spell().radius() > 0 ? c.spell().radius() : 6.0;
        long ticks = Math.round(QConfig.get(QConfig.HEARTH_SECONDS) * 20L * c.spell().runes().duration());
        light(p, p.position(), base, ticks);
    }

    public static void light(ServerPlayer p, Vec3 centre, double radius, long ticks) {
        // `serverLevel()` always yields a `ServerLevel`, so the effects below play
        // unconditionally.
        ServerLevel level = p.serverLevel();
        HEARTHS.put(p.getUUID(), new Hearth(p.getUUID(), level.dimension(), centre,
                radius, level.getGameTime() + ticks));
        Fx.play(level, FxKind.RING, centre.add(0, 0.1, 0), 0xFFB347, (float) radius * 0.7f);
        Fx.play(level, FxKind.BURST, centre.add(0, 0.5, 0), 0xFFB347, 1.2f);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.PLAYERS, 1.2f, 0.9f);
    }

    public static Optional<Hearth> of(UUID owner) {
        return Optional.ofNullable(HEARTHS.get(owner));
    }

    public static int count() { return HEARTHS.size(); }

    public static void extinguish(UUID owner) { HEARTHS.remove(owner); }

    /**
     * Returns `true` if any hearth in the same dimension contains the point; an empty map gives
     * `false`.
     */
    public static boolean calm(Level level, Vec3 at, double extra) {
        for (Hearth h : HEARTHS.values()) {
            if (h.dimension().equals(level.dimension()) && h.contains(at, extra)) return true;
        }
        return false;
    }

    private static final int PERF_ONTICK = Perf.section("Hearthfire.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
        // Returning inside the try still runs the finally block, so the perf timer is closed.
        if (HEARTHS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Hearth> it = HEARTHS.values().iterator();
        while (it.hasNext()) {
            Hearth h = it.next();
            ServerLevel level = server.getLevel(h.dimension());
            if (level == null || level.getGameTime() >= h.until()) {
                it.remove();
                if (level != null) {
                    Fx.play(level, FxKind.BURST,
                            h.centre().add(0, 0.6, 0), 0xFFB347, 0.8f);
                }
                continue;
            }

            long now = level.getGameTime();
            if (now % 2 == 0) flames(level, h);
            if (now % 60 == 0) {
                Fx.play(level, FxKind.RING,
                        h.centre().add(0, 0.1, 0), 0xFFB347, (float) h.radius() * 0.7f);
            }
            // Repelling and cooking do not need the owner online.
            if (now % 10 == 0) keepOut(level, h);
            // The heal interval comes from config seconds rounded to ticks and floored at 1, so
            // the modulo never divides by zero. For example, 1.5 seconds gives 30 ticks, and 0.01
            // seconds rounds to 0 and becomes every tick.
            int healEvery = Math.max(1, (int) Math.round(QConfig.get(QConfig.HEARTH_HEAL_SECONDS) * 20.0));
            // An offline owner yields `null`, and `mend` then returns without healing anyone.
            if (now % healEvery == 0) mend(level, h, server.getPlayerList().getPlayer(h.owner()));
            if (now % 100 == 0) cook(level, h);
            if (now % 80 == 0) {
                level.playSound(null, h.centre().x, h.centre().y, h.centre().z, SoundEvents.CAMPFIRE_CRACKLE,
                        SoundSource.AMBIENT, 0.5f, 1.0f);
            }
        }
        } finally {
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    private static void flames(ServerLevel level, Hearth h) {
        Vec3 c = h.centre();
        level.sendParticles(ParticleTypes.FLAME, c.x, c.y + 0.2, c.z, 5, 0.3, 0.1, 0.3, 0.02);
        level.sendParticles(ParticleTypes.LAVA, c.x, c.y + 0.3, c.z, 1, 0.25, 0.1, 0.25, 0.0);
        level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, c.x, c.y + 0.8, c.z, 1, 0.15, 0.1, 0.15, 0.03);
        // one ember at a random point on the rim marks the edge
        double a = level.random.nextDouble() * Math.PI * 2;
        level.sendParticles(ParticleTypes.SMALL_FLAME,
                c.x + Math.cos(a) * h.radius(), c.y + 0.1, c.z + Math.sin(a) * h.radius(),
                1, 0.05, 0.1, 0.05, 0.0);
    }

    public static void keepOut(ServerLevel level, Hearth h) {
        // The box is 1.5 wider than the radius horizontally to cover the 1.0 margin passed to
        // `contains`; vertically it matches the `contains` band.
        AABB box = new AABB(h.centre(), h.centre()).inflate(h.radius() + 1.5, h.radius(), h.radius() + 1.5);
        for (Mob m : level.getEntitiesOfClass(Mob.class, box,
                e -> e instanceof Enemy && e.isAlive() && h.contains(e.position(), 1.0))) {
            // The push direction is horizontal, from the centre outward; a mob standing within
            // 0.01 of the centre is pushed along positive x rather than normalising a near-zero
            // vector.
            Vec3 out = m.position().subtract(h.centre()).multiply(1, 0, 1);
            Vec3 dir = out.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : out.normalize();
            // Every 10 ticks, 0.45 of outward speed and a small upward lift are added to the mob's
            // existing motion.
            m.setDeltaMovement(m.getDeltaMovement().add(dir.x * 0.45, 0.1, dir.z * 0.45));
            // `hurtMarked` makes the server send the changed velocity to clients, and stopping
            // navigation clears the path the mob was following.
            m.hurtMarked = true;
            m.getNavigation().stop();
        }
    }

    public static void mend(ServerLevel level, Hearth h, ServerPlayer owner) {
        if (owner == null) return;
        AABB box = new AABB(h.centre(), h.centre()).inflate(h.radius(), h.radius(), h.radius());
        // The owner is healed separately, and only while inside the zone; the entity filter then
        // excludes the owner so the owner is not healed twice.
        if (owner.isAlive() && h.contains(owner.position(), 0.0)) soothe(level, owner);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                x -> x != owner && x.isAlive() && h.contains(x.position(), 0.0))) {
            if (Allies.friend(owner, e)) soothe(level, e);
        }
    }

    private static void soothe(ServerLevel level, LivingEntity e) {
        // Entities at full health are skipped, so no heal is applied and no heart particle
        // appears.
        if (e.getHealth() >= e.getMaxHealth()) return;
        e.heal((float) QConfig.get(QConfig.HEARTH_HEAL));
        level.sendParticles(ParticleTypes.HEART, e.getX(), e.getY() + e.getBbHeight() + 0.2, e.getZ(),
                1, 0.2, 0.1, 0.2, 0.0);
    }

    public static void cook(ServerLevel level, Hearth h) {
        // The box reaches only 2 blocks vertically while `contains` allows a band of one radius,
        // so items are cooked only within the smaller of the two heights.
        AABB box = new AABB(h.centre(), h.centre()).inflate(h.radius(), 2.0, h.radius());
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box,
                i -> i.isAlive() && h.contains(i.position(), 0.0))) {
            ItemStack stack = item.getItem();
            Optional<RecipeHolder<CampfireCookingRecipe>> recipe = level.getRecipeManager()
                    .getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(stack), level);
            // Items with no campfire recipe, including already-cooked results, are skipped, so a
            // stack is converted at most once per recipe step.
            if (recipe.isEmpty()) continue;
            ItemStack result = recipe.get().value().assemble(new SingleRecipeInput(stack), level.registryAccess());
            if (result.isEmpty()) continue;
            // Scale the recipe output by the dropped stack's count, capped at a full stack.
            item.setItem(result.copyWithCount(Math.min(result.getMaxStackSize(), result.getCount() * stack.getCount())));
            level.sendParticles(ParticleTypes.SMOKE, item.getX(), item.getY() + 0.3, item.getZ(),
                    4, 0.15, 0.1, 0.15, 0.01);
        }
    }

    @SubscribeEvent
    public static void onSpawn(FinalizeSpawnEvent event) {
        // Only hostile mobs arriving by natural spawn, chunk generation, patrol or reinforcement
        // are blocked; spawners, eggs and other spawn types pass through.
        if (HEARTHS.isEmpty()) return; // nothing lit, nothing to check
        if (!(event.getEntity() instanceof Enemy)) return;
        MobSpawnType type = event.getSpawnType();
        if (type != MobSpawnType.NATURAL && type != MobSpawnType.CHUNK_GENERATION
                && type != MobSpawnType.PATROL && type != MobSpawnType.REINFORCEMENT) return;
        Vec3 pos = new Vec3(event.getX(), event.getY(), event.getZ());
        // `calm` is called with no extra margin, so a spawn is cancelled only inside the hearth's
        // exact circle and vertical band.
        if (calm(event.getLevel().getLevel(), pos, 0.0)) {
            event.setSpawnCancelled(true);
        }
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        HEARTHS.clear();
    }
}
