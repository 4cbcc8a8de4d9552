// Stand-in for Minecraft's ClientLevel: plain, written from this mod's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The client's copy of a dimension. Its own entities are the client copies (the local player,
 * remote players, anything added); when made over a server level it shows that level's blocks,
 * time, weather and other entities, as chunk and entity sync would.
 */
public class ClientLevel extends Level {
    private final RegistryAccess registryAccess;
    private final RecipeManager recipeManager;
    private final Level server;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, RecipeManager recipeManager) {
        this(dimension, registryAccess, recipeManager, null);
    }

    /** A client level showing the given server level (may be null for an empty world). */
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, RecipeManager recipeManager, Level server) {
        super(dimension, DimensionType.forDimension(dimension.location()), true);
        this.registryAccess = registryAccess;
        this.recipeManager = recipeManager;
        this.server = server;
    }

    @Override public RegistryAccess registryAccess() { return registryAccess; }
    @Override public RecipeManager getRecipeManager() { return recipeManager; }

    /** Adds the client copy of an entity (or a player). */
    public void addEntity(Entity entity) { addFreshEntity(entity); }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity e = entities.get(id);
        if (e != null) {
            e.setRemoved(reason);
            removeEntity(e);
        }
    }

    private Set<UUID> ownIds() {
        Set<UUID> ids = new HashSet<>();
        for (Entity e : entities.values()) ids.add(e.getUUID());
        return ids;
    }

    /** Server entities that have no client copy of their own here. */
    private boolean shown(Entity e, Set<UUID> own) { return !own.contains(e.getUUID()); }

    @Override
    public Entity getEntity(int id) {
        Entity own = super.getEntity(id);
        if (own != null || server == null) return own;
        Entity e = server.getEntity(id);
        // A server entity is left out when a client copy shares its UUID, so one entity never
        // shows twice; Minecraft searches only its own entity storage.
        return e != null && shown(e, ownIds()) ? e : null;
    }

    @Override
    public Entity getEntity(UUID id) {
        Entity own = super.getEntity(id);
        return own != null || server == null ? own : server.getEntity(id);
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        super.getAllEntities().forEach(out::add);
        if (server != null) {
            Set<UUID> own = ownIds();
            server.getAllEntities().forEach(e -> { if (shown(e, own)) out.add(e); });
        }
        return out;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = super.getEntities(except, box, filter);
        if (server != null) {
            Set<UUID> own = ownIds();
            for (Entity e : server.getEntities(except, box, filter)) if (shown(e, own)) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = super.getEntities(test, box, filter);
        if (server != null) {
            Set<UUID> own = ownIds();
            for (T e : server.getEntities(test, box, filter)) if (shown(e, own)) out.add(e);
        }
        return out;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof AbstractClientPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    @Override public BlockState getBlockState(BlockPos pos) { return server != null ? server.getBlockState(pos) : super.getBlockState(pos); }
    @Override public FluidState getFluidState(BlockPos pos) { return server != null ? server.getFluidState(pos) : super.getFluidState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return server != null ? server.getBlockEntity(pos) : super.getBlockEntity(pos); }
    @Override public long getGameTime() { return server != null ? server.getGameTime() : super.getGameTime(); }
    @Override public long getDayTime() { return server != null ? server.getDayTime() : super.getDayTime(); }
    @Override public boolean isRaining() { return server != null ? server.isRaining() : super.isRaining(); }
    @Override public boolean isThundering() { return server != null ? server.isThundering() : super.isThundering(); }
    @Override public float getRainLevel(float pt) { return server != null ? server.getRainLevel(pt) : super.getRainLevel(pt); }
    @Override public float getThunderLevel(float pt) { return server != null ? server.getThunderLevel(pt) : super.getThunderLevel(pt); }

    /** The client's own clock, used when no server level is shown. */
    public void tickClient() {
        if (server != null) {
            gameTime = server.getGameTime();
            dayTime = server.getDayTime();
            return;
        }
        gameTime++;
        dayTime++;
    }

    public float getStarBrightness(float partialTick) {
        float angle = getTimeOfDay(partialTick);
        float f = 1.0F - (float) (Math.cos(angle * Math.PI * 2) * 2.0 + 0.25);
        f = Math.max(0f, Math.min(1f, f));
        return f * f * 0.5F;
    }

    /**
     * A fixed light blue whatever the position or time; Minecraft mixes the biome's sky colour
     * with time of day, rain, thunder and lightning.
     */
    public Vec3 getSkyColor(Vec3 pos, float partialTick) { return new Vec3(0.47, 0.65, 1.0); }

    /**
     * Effects are looked up by the level's own dimension id on each call; Minecraft picks them
     * once, from the dimension type's effects id.
     */
    public DimensionSpecialEffects effects() { return DimensionSpecialEffects.forType(dimension().location()); }

    /** A particle the level was asked to show, as the particle engine would receive it. */
    public record AddedParticle(net.minecraft.core.particles.ParticleOptions options, double x, double y, double z) {}

    private final java.util.ArrayDeque<AddedParticle> particlesAdded = new java.util.ArrayDeque<>();

    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // No particle is spawned, unlike Minecraft, which passes it to the level renderer; only
        // the options and position are recorded and the velocity is dropped, and past 4096 entries
        // the oldest goes first.
        if (particlesAdded.size() >= 4096) particlesAdded.removeFirst();
        particlesAdded.addLast(new AddedParticle(particle, x, y, z));
    }

    /** Test hook: the latest particles asked for (at most 4096); clear it to watch what follows. */
    public java.util.Deque<AddedParticle> particlesAdded() { return particlesAdded; }
}
