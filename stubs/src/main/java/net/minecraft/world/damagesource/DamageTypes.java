// Stand-in for Minecraft's DamageTypes: plain, written from this mod's calls.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> DEFAULTS = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire", "inFire", 0.1f);
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt", "lightningBolt", 0.1f);
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire", "onFire", 0.0f);
    public static final ResourceKey<DamageType> LAVA = key("lava", "lava", 0.1f);
    public static final ResourceKey<DamageType> IN_WALL = key("in_wall", "inWall", 0.0f);
    public static final ResourceKey<DamageType> DROWN = key("drown", "drown", 0.0f);
    public static final ResourceKey<DamageType> STARVE = key("starve", "starve", 0.0f);
    public static final ResourceKey<DamageType> FALL = key("fall", "fall", 0.0f);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world", "outOfWorld", 0.0f);
    public static final ResourceKey<DamageType> GENERIC = key("generic", "generic", 0.0f);
    public static final ResourceKey<DamageType> MAGIC = key("magic", "magic", 0.0f);
    public static final ResourceKey<DamageType> WITHER = key("wither", "wither", 0.0f);
    public static final ResourceKey<DamageType> FREEZE = key("freeze", "freeze", 0.0f);
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion", "explosion", 0.1f);
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack", "mob", 0.1f);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack", "player", 0.1f);
    public static final ResourceKey<DamageType> ARROW = key("arrow", "arrow", 0.1f);
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile", "mob", 0.1f);
    public static final ResourceKey<DamageType> THORNS = key("thorns", "thorns", 0.1f);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic", "indirectMagic", 0.0f);
    public static final ResourceKey<DamageType> GENERIC_KILL = key("generic_kill", "genericKill", 0.0f);

    private DamageTypes() {}

    /**
     * Besides making the key, records the type's message id and exhaustion in DEFAULTS, which
     * DamageSources falls back on when the registry lacks the key; the game's DamageTypes only
     * declares keys, and the values come from its bootstrap and data.
     */
    private static ResourceKey<DamageType> key(String path, String msgId, float exhaustion) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
        DEFAULTS.put(key, new DamageType(msgId, exhaustion));
        return key;
    }

    /** Stand-in hook: the vanilla damage types, for whoever fills the DAMAGE_TYPE registry. */
    public static Map<ResourceKey<DamageType>, DamageType> bootstrapDefaults() {
        return DEFAULTS;
    }
}
