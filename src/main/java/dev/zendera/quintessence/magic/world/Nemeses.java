/*
 * Keeps a server-wide roster of named hostile mobs that rose from player kills, saved as NBT in
 * the overworld's data storage, together with a hall of up to ten slain by players. Event handlers
 * drive each entry's life: a player death births or promotes one, spell and other hits scale
 * damage and reveal traits, low health may trigger an escape that adds points and a scar, and a
 * player kill pays rewards and removes the entry. A server tick loop draws particles, heals
 * regenerating bodies, spawns waiting bodies when players near their lair and stages ambushes on
 * their targets. Most changes that clients should see end in sync, which sends the whole roster,
 * with undiscovered traits masked as "?", to every player; each login gets the same view.
 */
package dev.zendera.quintessence.magic.world;

import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.Scrolls;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.NemesisListPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.joml.Vector3f;

/// Named nemeses: a mob that kills a player may rise as a named foe that remembers its victims,
/// escapes when beaten down, grows stronger and returns. This world saved data drives creation,
/// promotion, traits, reveals, lairs, ambushes and rewards.
public final class Nemeses extends SavedData {

    /**
     * Storage key handed to computeIfAbsent in get, so a single instance serves the whole server.
     */
    private static final String NAME = "quintessence_nemeses";
    /// Persistent-data key holding the nemesis id on its body.
    public static final String TAG = "quintessence_nemesis";
    /**
     * Persistent-data key stamped on each minion with its master's id; onPlayerDeath credits the
     * master through it, onDeath uses it for minion reveals and overlay labels minions by it.
     */
    public static final String MINION = "quintessence_nemesis_minion";

    /**
     * Constructor order is points, health, damage, minions, strengths, weaknesses, reward,
     * scrolls, flee. For example, CHAMPION needs 6 points, gets 3.2× health and 1.7× damage,
     * brings 2 minions, carries 3 strengths and 1 weakness, scales rewards by 2.2, grants 2
     * scrolls and flees with a 30% chance.
     */
    public enum Rank {
        SCOUT(0, 1.5, 1.2, 0, 1, 2, 1.0, 1, 0.50),
        VETERAN(3, 2.2, 1.4, 1, 2, 1, 1.5, 1, 0.40),
        CHAMPION(6, 3.2, 1.7, 2, 3, 1, 2.2, 2, 0.30),
        WARLORD(10, 4.5, 2.0, 3, 4, 0, 3.2, 2, 0.20);

        /**
         * Minimum point total for the rank; Rank.of depends on the constants being declared in
         * rising order of this value.
         */
        final int points;
        /**
         * health and damage are total multipliers that dress turns into modifiers by subtracting
         * 1; reward scales AP, affinity and scroll counts in defeat; flee is the escape chance
         * rolled on each qualifying hit in onDamaged.
         */
        final double health, damage, reward, flee;
        /**
         * minions is the number of extra bodies materialise spawns; strengths and weaknesses are
         * the quotas growTraits fills toward; scrolls is the base number of scrolls each rewarded
         * player receives.
         */
        final int minions, strengths, weaknesses, scrolls;

        Rank(int points, double health, double damage, int minions, int strengths,
             int weaknesses, double reward, int scrolls, double flee) {
            this.points = points;
            this.health = health;
            this.damage = damage;
            this.minions = minions;
            this.strengths = strengths;
            this.weaknesses = weaknesses;
            this.reward = reward;
            this.scrolls = scrolls;
            this.flee = flee;
        }

        /**
         * Lower-case constant name used in translation keys and in overlay's "rank" field, e.g.
         * WARLORD gives "warlord".
         */
        public String key() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        public MutableComponent display() {
            return Component.translatable("quintessence.nemesis.rank." + key()).withStyle(colour());
        }

        /**
         * Colour for the body's name and for announcements; rankColour also unpacks it into
         * dust-particle RGB.
         */
        public ChatFormatting colour() {
            return switch (this) {
                case SCOUT -> ChatFormatting.GRAY;
                case VETERAN -> ChatFormatting.YELLOW;
                case CHAMPION -> ChatFormatting.GOLD;
                case WARLORD -> ChatFormatting.RED;
            };
        }

        /**
         * Walks every rank in declaration order and keeps the last threshold met, so any total
         * below 3, negatives included, gives SCOUT, and 7 points give CHAMPION because 6 ≤ 7 < 10.
         */
        static Rank of(int points) {
            var r = SCOUT;
            for (var x : values())
                if (points >= x.points) r = x;
            return r;
        }
    }

    /// One nemesis; plain mutable fields saved as NBT.
    public static final class Nemesis {
        /**
         * Assigned from ++counter in birth, so each birth gets a larger id than every earlier one.
         */
        int id;
        String type = ""; // entity type id
        String first = ""; // generated name, shown with the translated epithet
        String epithet = "";
        String element = "";
        /**
         * Dimension of the lair; levelOf falls back to the overworld when this can't be parsed or
         * its level isn't loaded.
         */
        String dim = "minecraft:overworld";
        /**
         * points decides the rank; created and nextAmbush are day numbers from day(); escapes
         * counts successful flights and is only passed on to clients.
         */
        int points, created, nextAmbush, escapes;
        final List<String> strengths = new ArrayList<>(); // tokens: resist:<el> immune:<el> regen swift brute armored summoner blink vampiric reflect
        final List<String> weaknesses = new ArrayList<>(); // tokens: weak:<el> fragile slow glass
        final List<String> scars = new ArrayList<>(); // element ids or "armor": what hurt it most before each escape
        final Set<String> known = new HashSet<>(); // discovered traits (verbatim tokens)
        final Map<UUID, String> victims = new LinkedHashMap<>(); // players it has killed, UUID -> name (insertion order)
        /**
         * Player this entry hunts and ambushes, set at birth; lair spawns target whoever comes
         * near instead.
         */
        UUID target;
        /**
         * UUID of the current body, or null when none stands; onJoin and onDeath compare against
         * it so stale copies of the body are ignored.
         */
        UUID entity;
        /**
         * Where the mob stood at birth; load gives (0,0,0) when the key is absent.
         */
        BlockPos lair = BlockPos.ZERO;
        final Map<String, Double> damage = new HashMap<>(); // damage taken this fight, by element or "armor"
        final Set<UUID> fighters = new HashSet<>(); // players who hurt it this fight
        /**
         * Server tick from which blink may fire again; save doesn't write it, nor the fight damage
         * and fighters, so a restart clears all three.
         */
        long blinkReady;

        /**
         * Derived from points on every call, so a rank change shows the moment points change.
         */
        public Rank rank() {
            return Rank.of(points);
        }

        /**
         * Generated first name followed by the translated epithet, e.g. "Moraumash" plus the text
         * of an arrow epithet key.
         */
        public MutableComponent name() {
            return Component.literal(first).append(" ").append(Component.translatable(epithet));
        }

        /**
         * Checks both lists by exact token, so element-bound traits must be passed whole, such as
         * "resist:quintessence:fire".
         */
        boolean has(String trait) {
            return strengths.contains(trait) || weaknesses.contains(trait);
        }

        public int id() {
            return id;
        }

        public UUID target() {
            return target;
        }

        /**
         * Returns the live list rather than a copy; changes made by callers change the saved
         * state.
         */
        public List<String> strengths() {
            return strengths;
        }

        public List<String> weaknesses() {
            return weaknesses;
        }
    }

    /// A slain nemesis for the hall of the fallen: name, rank, slayer and day of death.
    record Fallen(String first, String epithet, int rank, String slayer, int day) {}

    /**
     * Roster in birth order; defeat and retire remove from it and birth appends.
     */
    private final List<Nemesis> list = new ArrayList<>();
    /**
     * Newest first: defeat inserts at index 0 and trims to ten.
     */
    private final List<Fallen> fallen = new ArrayList<>();
    /**
     * Last id handed out; saved so ids keep rising across restarts.
     */
    private int counter;

    /**
     * Always stored in the overworld's data storage, whichever level the caller is in, so every
     * dimension shares one roster.
     */
    public static Nemeses get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Nemeses::new, Nemeses::load, null),
                NAME);
    }

    /**
     * Feature switch; most handlers and the tick loop return early when it is off, and view
     * reports it to clients.
     */
    public static boolean on() {
        return QConfig.get(QConfig.NEMESIS);
    }

    /**
     * Day number from the overworld's day time at 24000 ticks per day; e.g. 50000 ticks gives day
     * 2.
     */
    private static int day(MinecraftServer server) {
        return (int) (server.overworld().getDayTime() / 24000L);
    }

    // ---------------------------------------------------------------- persistence

    private static List<String> strings(CompoundTag tag, String key) {
        // Reads string tags (type 8) under the key; a missing key yields an empty list.
        var out = new ArrayList<String>();
        for (Tag t : tag.getList(key, 8)) out.add(t.getAsString());
        return out;
    }

    private static ListTag strings(Collection<String> values) {
        // Writer matching the reader above, one string tag per value in the collection's order.
        var list = new net.minecraft.nbt.ListTag();
        values.forEach(v -> list.add(net.minecraft.nbt.StringTag.valueOf(v)));
        return list;
    }

    private static Nemeses load(CompoundTag tag, HolderLookup.Provider registries) {
        // Rebuilds the roster from exactly the keys save writes; absent target or entity UUIDs
        // stay null.
        var n = new Nemeses();
        n.counter = tag.getInt("counter");
        // Type 10 selects compound entries.
        for (Tag t : tag.getList("nemeses", 10)) {
            var c = (CompoundTag) t;
            var x = new Nemesis();
            x.id = c.getInt("id");
            x.type = c.getString("type");
            x.first = c.getString("first");
            x.epithet = c.getString("epithet");
            x.element = c.getString("element");
            x.dim = c.getString("dim");
            x.points = c.getInt("points");
            x.created = c.getInt("created");
            x.nextAmbush = c.getInt("next_ambush");
            x.escapes = c.getInt("escapes");
            x.strengths.addAll(strings(c, "strengths"));
            x.weaknesses.addAll(strings(c, "weaknesses"));
            x.scars.addAll(strings(c, "scars"));
            x.known.addAll(strings(c, "known"));
            var victims = c.getCompound("victims");
            // Victim keys are UUID strings; UUID.fromString throws on a key that isn't one.
            for (String k : victims.getAllKeys())
                x.victims.put(UUID.fromString(k), victims.getString(k));
            if (c.hasUUID("target")) x.target = c.getUUID("target");
            if (c.hasUUID("entity")) x.entity = c.getUUID("entity");
            // Lair is a packed long; a missing key reads as 0, which unpacks to (0,0,0).
            x.lair = BlockPos.of(c.getLong("lair"));
            n.list.add(x);
        }
        for (Tag t : tag.getList("fallen", 10)) {
            var c = (CompoundTag) t;
            n.fallen.add(new Fallen(c.getString("first"), c.getString("epithet"), c.getInt("rank"),
                    c.getString("slayer"), c.getInt("day")));
        }
        return n;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Counter goes first so ids continue after reload; fight tallies and blink timing aren't
        // written.
        tag.putInt("counter", counter);
        var all = new ListTag();
        for (Nemesis x : list) {
            var c = new CompoundTag();
            c.putInt("id", x.id);
            c.putString("type", x.type);
            c.putString("first", x.first);
            c.putString("epithet", x.epithet);
            c.putString("element", x.element);
            c.putString("dim", x.dim);
            c.putInt("points", x.points);
            c.putInt("created", x.created);
            c.putInt("next_ambush", x.nextAmbush);
            c.putInt("escapes", x.escapes);
            c.put("strengths", strings(x.strengths));
            c.put("weaknesses", strings(x.weaknesses));
            c.put("scars", strings(x.scars));
            c.put("known", strings(x.known));
            var victims = new CompoundTag();
            // Victims are written as UUID string to name, the same shape load reads back.
            x.victims.forEach((u, name) -> victims.putString(u.toString(), name));
            c.put("victims", victims);
            if (x.target != null) c.putUUID("target", x.target);
            if (x.entity != null) c.putUUID("entity", x.entity);
            // Lair packed into one long, mirrored by BlockPos.of in load.
            c.putLong("lair", x.lair.asLong());
            all.add(c);
        }
        tag.put("nemeses", all);

        var hall = new ListTag();
        for (Fallen f : fallen) {
            var c = new CompoundTag();
            c.putString("first", f.first());
            c.putString("epithet", f.epithet());
            c.putInt("rank", f.rank());
            c.putString("slayer", f.slayer());
            c.putInt("day", f.day());
            hall.add(c);
        }
        // Hall of the fallen is saved in its newest-first order.
        tag.put("fallen", hall);
        return tag;
    }

    // ---------------------------------------------------------------- lookup helpers

    /// Whether a nemesis with this id still exists.
    public boolean exists(int id) {
        // True for any entry still on the roster, whether or not its body stands.
        return byId(id) != null;
    }

    /**
     * Linear scan; birth retires one entry before adding when the configured maximum is reached,
     * which keeps the list short.
     */
    Nemesis byId(int id) {
        for (Nemesis x : list)
            if (x.id == id) return x;
        return null;
    }

    /// The nemesis an entity carries, or null. Pruned/unknown ids simply don't match a live entry.
    public static Nemesis of(MinecraftServer server, Entity e) {
        // Reads the id that dress stamped; a body whose entry was retired or defeated finds
        // nothing and yields null.
        if (e != null && e.getPersistentData().contains(TAG))
            return get(server).byId(e.getPersistentData().getInt(TAG));
        return null;
    }

    public List<Nemesis> all() {
        return java.util.List.copyOf(list); // a copy, never the live list
    }

    /// Whether a live nemesis within 48 blocks is targeting this player.
    public static boolean hunting(ServerPlayer p) {
        // Resolves every entry's body across all levels, so the cost grows with the roster size;
        // distance is in blocks.
        if (!on()) return false;
        for (var x : get(p.server).list) {
            var mob = live(p.server, x);
            if (mob != null && mob.getTarget() == p && mob.distanceTo(p) < 48) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- naming & creation

    private static final String[] START = {"Gr", "Mor", "Ul", "Zar", "Th", "V", "R", "Sk", "N", "Dr",
            "K", "B", "Az", "Gh", "Og", "Kr", "Sh", "Vr"};
    private static final String[] MIDDLE = {"a", "o", "u", "e", "i", "au", "ur", "ra", "ag", "ol"};
    private static final String[] END = {"kh", "g", "th", "z", "r", "ll", "sk", "nd", "rok", "mash",
            "gul", "dak", "vor", "zug"};

    /**
     * Joins one random piece from each syllable table, e.g. "Mor" + "au" + "mash" gives
     * "Moraumash", capped at nine characters.
     */
    private static String firstName(RandomSource r) {
        String s = START[r.nextInt(START.length)] + MIDDLE[r.nextInt(MIDDLE.length)]
                + END[r.nextInt(END.length)];
        return s.length() > 9 ? s.substring(0, 9) : s;
    }

    private static String epithet(DamageSource source, RandomSource r) {
        // Spell damage is checked first, then a projectile as the direct entity, then explosions,
        // with melee as the rest; the suffix 1 or 2 picks a variant, e.g.
        // "quintessence.nemesis.epithet.arrow.2".
        String cause = source.is(SpellDamage.SPELL) ? "magic"
                : source.getDirectEntity() instanceof Projectile ? "arrow"
                : source.is(DamageTypeTags.IS_EXPLOSION) ? "blast" : "melee";
        return "quintessence.nemesis.epithet." + cause + "." + (1 + r.nextInt(2));
    }

    /// Base (non-hybrid) element ids with a power attribute, sorted; fire when there are none.
    static List<String> baseElements(MinecraftServer server) {
        // Only non-hybrid elements with a power attribute count; sorting fixes the order
        // regardless of registry order, so a given random roll maps to the same element.
        var out = new ArrayList<String>();
        for (var e : server.registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT).entrySet())
            if (!e.getValue().isHybrid() && e.getValue().powerAttribute().isPresent())
                out.add(e.getKey().location().toString());
        out.sort(String::compareTo);
        return out.isEmpty() ? List.of("quintessence:fire") : out;
    }

    private static String randomElement(MinecraftServer server, RandomSource r, String not) {
        // Copies the list so removing `not` leaves the shared result alone; birth passes "" so
        // nothing is excluded. When `not` is the only element left, `not` itself is returned.
        var all = new ArrayList<>(baseElements(server));
        all.remove(not);
        return all.isEmpty() ? not : all.get(r.nextInt(all.size()));
    }

    /// The element a nemesis is weak to: its element's opposite if it has one, otherwise a
    /// random other base element.
    private static String weakElement(MinecraftServer server, String own, RandomSource r) {
        // Looks the own element up in the datapack registry; an unknown id or one with no opposite
        // falls through to a random other base element.
        var e = server.registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT)
                .get(ResourceLocation.tryParse(own));
        if (e != null && e.opposite().isPresent()) return e.opposite().get().toString();
        return randomElement(server, r, own);
    }

    private static final List<String> STRENGTHS = List.of(
            "resist", "regen", "swift", "brute", "armored", "summoner", "blink", "vampiric", "reflect");
    private static final List<String> WEAKNESSES = List.of("weak", "fragile", "slow", "glass");

    /// Top up a nemesis to its rank's number of traits from the token pools (misses allowed);
    /// from champion on, resistance to its own element becomes immunity.
    private static void growTraits(MinecraftServer server, Nemesis x, RandomSource r) {
        // Quotas come from the current rank, so calling this after points rise adds the new rank's
        // extra strengths and trims its surplus weaknesses.
        var rank = x.rank();
        // The guard caps draws at 40, so when duplicates keep being rolled the loop stops short of
        // the quota instead of spinning; "resist" always binds to the nemesis's own element.
        for (int guard = 0; x.strengths.size() < rank.strengths && guard++ < 40; ) {
            String t = STRENGTHS.get(r.nextInt(STRENGTHS.size()));
            String id = t.equals("resist") ? "resist:" + x.element : t;
            // Skips duplicates and, once immune, any fresh resistance to the same element.
            if (!x.strengths.contains(id) && !x.strengths.contains("immune:" + x.element))
                x.strengths.add(id);
        }
        // remove returns true only when the resistance was there, so immunity replaces it once;
        // its known mark is dropped so the stronger trait has to be found again.
        if (rank.ordinal() >= Rank.CHAMPION.ordinal() && x.strengths.remove("resist:" + x.element)) {
            x.strengths.add("immune:" + x.element);
            x.known.remove("resist:" + x.element);
        }
        // Same bounded draw for weaknesses; "weak" binds to the opposite element, or a random
        // other one, through weakElement.
        for (int guard = 0; x.weaknesses.size() < rank.weaknesses && guard++ < 40; ) {
            String t = WEAKNESSES.get(r.nextInt(WEAKNESSES.size()));
            String id = t.equals("weak") ? "weak:" + weakElement(server, x.element, r) : t;
            // Refuses pairs that would cancel out: slow beside swift, fragile beside armored.
            boolean clash = id.equals("slow") && x.strengths.contains("swift")
                    || id.equals("fragile") && x.strengths.contains("armored");
            // At most one elemental weakness is kept, whatever element a second draw lands on.
            if (!x.weaknesses.contains(id) && !clash
                    && x.weaknesses.stream().noneMatch(w -> w.startsWith("weak:") && id.startsWith("weak:")))
                x.weaknesses.add(id);
        }
        // Weakness quotas fall with rank (2, 1, 1, 0), so the newest weaknesses are cut first;
        // e.g. a WARLORD loses every weakness it had.
        while (x.weaknesses.size() > Math.max(0, rank.weaknesses)) // higher ranks carry fewer weaknesses
            x.weaknesses.remove(x.weaknesses.size() - 1);
    }

    private static void setModifier(LivingEntity e, Holder<Attribute> attribute, String path, double amount,
                                    AttributeModifier.Operation op) {
        AttributeInstance a = e.getAttribute(attribute);
        // Mobs without the attribute are left untouched.
        if (a == null) return;
        var id = Quintessence.id("nemesis/" + path);
        a.removeModifier(id); // replace any earlier modifier with this id
        // An amount of 0 only clears the earlier modifier.
        if (amount != 0) a.addPermanentModifier(new AttributeModifier(id, amount, op));
    }

    /// Applies rank, trait and armour-scar modifiers to a body, names it and binds it to the
    /// nemesis. Restores full health.
    static void dress(Mob mob, Nemesis x) {
        // Example: a CHAMPION with glass and brute has health 3.2 × 0.75 = 2.4 and attack 1.7 ×
        // 1.5 = 2.55, applied below as total multipliers of +1.4 and +1.55.
        var rank = x.rank();
        double hp = rank.health * (x.has("glass") ? 0.75 : 1);
        double atk = rank.damage * (x.has("brute") ? 1.5 : 1);
        setModifier(mob, Attributes.MAX_HEALTH, "health", hp - 1,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setModifier(mob, Attributes.ATTACK_DAMAGE, "damage", atk - 1,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Swift adds 30% of base speed and slow takes 20%; swift is checked first, and neither
        // trait clears the modifier.
        setModifier(mob, Attributes.MOVEMENT_SPEED, "speed",
                x.has("swift") ? 0.3 : x.has("slow") ? -0.2 : 0,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // An armor scar adds 4 armour on top of the 8 that armored grants.
        long armourScars = x.scars.stream().filter("armor"::equals).count();
        setModifier(mob, Attributes.ARMOR, "armor", (x.has("armored") ? 8 : 0) + armourScars * 4,
                AttributeModifier.Operation.ADD_VALUE);
        setModifier(mob, Attributes.KNOCKBACK_RESISTANCE, "knockback", x.has("armored") ? 0.5 : 0,
                AttributeModifier.Operation.ADD_VALUE);
        // Runs after the max-health change, so the body starts at its new full health.
        mob.setHealth(mob.getMaxHealth());
        mob.setCustomName(Component.literal("✠ ").append(x.name()).append(" ✠").withStyle(rank.colour()));
        mob.setCustomNameVisible(true);
        // Keeps the body from despawning, then stamps the id and records this body as the current
        // one that onJoin and onDeath check.
        mob.setPersistenceRequired();
        mob.getPersistentData().putInt(TAG, x.id);
        x.entity = mob.getUUID();
    }

    private static ServerLevel levelOf(MinecraftServer server, String dim) {
        // Falls back to the overworld when the id is unparsable or names a level that isn't
        // loaded.
        var rl = ResourceLocation.tryParse(dim);
        var level = rl == null ? null
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, rl));
        return level == null ? server.overworld() : level;
    }

    /// A living instance anywhere in the server, or null.
    static Mob live(MinecraftServer server, Nemesis x) {
        // Searches every level by UUID, since a body may have changed dimension; a dead entity or
        // one that isn't a Mob counts as absent.
        if (x.entity == null) return null;
        for (ServerLevel level : server.getAllLevels()) {
            var e = level.getEntity(x.entity);
            if (e instanceof Mob m && m.isAlive()) return m;
        }
        return null;
    }

    /// Spawn (or replace) the nemesis body at the given spot with its minions, all targeting
    /// the given player if any.
    Mob materialise(ServerLevel level, Nemesis x, BlockPos at, ServerPlayer target) {
        // Any standing body is discarded first, so at most one body exists per entry.
        var old = live(level.getServer(), x);
        if (old != null) old.discard();
        // The type comes from the saved id; an unknown id, or a type whose entity isn't a Mob,
        // means nothing spawns and null is returned.
        var type = (EntityType<?>) net.minecraft.world.entity.EntityType.byString(x.type).orElse(null);
        var e = type == null ? null : type.create(level);
        if (!(e instanceof Mob mob)) {
            if (e != null) e.discard();
            return null;
        }
        // The spot is snapped to the topmost motion-blocking block ignoring leaves, so only the x
        // and z of `at` matter.
        var pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at);
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360, 0);
        // dress runs after finalizeSpawn so its modifiers and full-health reset apply to the
        // finished mob.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        dress(mob, x);
        level.addFreshEntityWithPassengers(mob);
        // A null target leaves the mob's own targeting in charge, as happens with no player given.
        if (target != null) mob.setTarget(target);

        // Rank minions plus two for a summoner, e.g. a VETERAN summoner brings 3.
        int minions = x.rank().minions + (x.has("summoner") ? 2 : 0);
        for (int i = 0; i < minions; i++) {
            // Minions share the body's type and land within three blocks of it on x and z, snapped
            // to the surface; they are tagged and named but not dressed, so they keep vanilla
            // stats.
            if (type.create(level) instanceof Mob minion) {
                var mp = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        pos.offset(level.getRandom().nextInt(7) - 3, 0, level.getRandom().nextInt(7) - 3));
                minion.moveTo(mp.getX() + 0.5, mp.getY(), mp.getZ() + 0.5,
                        level.getRandom().nextFloat() * 360, 0);
                minion.finalizeSpawn(level, level.getCurrentDifficultyAt(mp), MobSpawnType.EVENT, null);
                minion.getPersistentData().putInt(MINION, x.id);
                minion.setCustomName(Component.translatable("quintessence.nemesis.minion",
                        Component.literal(x.first)).withStyle(ChatFormatting.GRAY));
                level.addFreshEntityWithPassengers(minion);
                if (target != null) minion.setTarget(target);
            }
        }
        // Soul particles and the wither sound mark every spawn, lair and ambush alike.
        level.sendParticles(ParticleTypes.SOUL, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                40, 1, 1, 1, 0.05);
        level.playSound(null, pos, SoundEvents.WITHER_AMBIENT, SoundSource.HOSTILE, 1, 0.7f);
        x.fighters.clear(); // a fresh fight
        x.damage.clear();
        setDirty();
        return mob;
    }

    /// The entity behind a kill (projectiles credit their shooter).
    private static Entity killer(DamageSource source) {
        // A projectile credits its owner, which may be null; other sources return their attacking
        // entity unchanged.
        Entity e = source.getEntity();
        if (e instanceof Projectile p) return p.getOwner();
        return e;
    }

    // ---------------------------------------------------------------- birth & promotion

    /// A player killed by a minion or a nemesis promotes that nemesis; any other hostile mob
    /// that kills a player may be born as a new nemesis.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Runs at low priority and skips deaths another handler already cancelled; only server
        // players count as victims.
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer victim)) return;
        // Creative and spectator deaths never feed the system.
        if (!on() || victim.isCreative() || victim.isSpectator()) return;
        var k = killer(event.getSource());
        var server = victim.server;
        var data = get(server);

        // A minion's kill credits its master and always returns here, so a minion is never born as
        // a nemesis itself.
        if (k != null && k.getPersistentData().contains(MINION)) {
            var master = data.byId(k.getPersistentData().getInt(MINION));
            if (master != null) data.promote(server, master, victim);
            return;
        }
        // bosses, owned pets and rift mobs are never candidates
        if (!(k instanceof Mob mob) || !(mob instanceof Enemy)
                || !mob.isAlive() || mob.getType().is(Tags.EntityTypes.BOSSES)
                || k instanceof net.minecraft.world.entity.OwnableEntity pet && pet.getOwnerUUID() != null
                || mob.getPersistentData().contains("quintessence_rift")) return;

        // A standing nemesis killing again is promoted and marks the victim through Hexes.
        var existing = of(server, mob);
        if (existing != null) {
            data.promote(server, existing, victim);
            Hexes.nemesisMark(victim, existing.id, existing.first, existing.element);
            return;
        }
        // Birth roll against the configured chance, then a claim check at the mob's block that
        // blocks births inside claimed land.
        if (mob.getRandom().nextDouble() >= QConfig.get(QConfig.NEMESIS_BIRTH)) return;
        if (Claims.claimed(mob.level(), mob.blockPosition())) return;
        data.birth(server, mob, victim, event.getSource());
        // birth stamps the mob's persistent data, so this lookup now finds the new entry.
        var born = of(server, mob);
        if (born != null) Hexes.nemesisMark(victim, born.id, born.first, born.element);
    }

    /// Turns the mob that killed a player into a new nemesis hunting that player.
    void birth(MinecraftServer server, Mob mob, ServerPlayer victim, DamageSource source) {
        // Both limits may retire one entry each: first the victim's weakest hunter when that
        // player already has the allowed number, then the world's weakest when the roster is full.
        var r = mob.getRandom();
        // retire the weakest when the victim or the world already has too many
        var theirs = list.stream().filter(n -> victim.getUUID().equals(n.target)).toList();
        if (theirs.size() >= QConfig.get(QConfig.NEMESIS_PER_VICTIM)) retire(server, weakest(theirs));
        if (list.size() >= QConfig.get(QConfig.NEMESIS_MAX)) retire(server, weakest(list));

        var x = new Nemesis();
        // Pre-increment, so the first id ever given is 1.
        x.id = ++counter;
        x.type = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString();
        x.first = firstName(r);
        x.epithet = epithet(source, r);
        // "" excludes nothing, so any base element can be drawn.
        x.element = randomElement(server, r, "");
        x.dim = mob.level().dimension().location().toString();
        x.lair = mob.blockPosition();
        x.created = day(server);
        // First ambush falls one random gap after the creation day.
        x.nextAmbush = x.created + ambushGap(r);
        x.target = victim.getUUID();
        x.victims.put(victim.getUUID(), victim.getGameProfile().getName());
        // Runs before dress so the starting traits already shape the body's stats.
        growTraits(server, x, r);
        list.add(x);

        // The killing mob itself becomes the body, dressed to full health in place.
        dress(mob, x);
        mob.setTarget(null);
        setDirty();
        announce(server, Component.translatable("quintessence.nemesis.born",
                x.name().withStyle(x.rank().colour()), mob.getType().getDescription(),
                victim.getDisplayName()).withStyle(ChatFormatting.DARK_RED));
        // Sends after setDirty so clients see the new entry at once.
        sync(server);
    }

    private void promote(MinecraftServer server, Nemesis x, ServerPlayer victim) {
        // Kill points go on first, then traits grow for the new total; the live body is re-dressed
        // only when the rank changed, since dressing also restores full health.
        var before = x.rank();
        x.points += QConfig.get(QConfig.NEMESIS_KILL_POINTS);
        // putIfAbsent keeps the first recorded name when the same player dies again.
        x.victims.putIfAbsent(victim.getUUID(), victim.getGameProfile().getName());
        growTraits(server, x, victim.getRandom());
        var live = live(server, x);
        if (live != null && x.rank() != before) dress(live, x);
        setDirty();
        // A rank change is told to everyone; otherwise only the victim hears of the repeat kill.
        if (x.rank() != before) {
            announce(server, Component.translatable("quintessence.nemesis.ranked",
                    x.name().withStyle(x.rank().colour()), x.rank().display()).withStyle(ChatFormatting.DARK_RED));
        } else {
            victim.sendSystemMessage(Component.translatable("quintessence.nemesis.again", x.name())
                    .withStyle(ChatFormatting.DARK_RED));
        }
        sync(server);
    }

    private static Nemesis weakest(List<Nemesis> among) {
        // Fewest points first, ties to the earlier creation day; e.g. two at 3 points created on
        // days 10 and 4 retire the day-4 one.
        return among.stream().min((a, b) -> a.points != b.points
                ? Integer.compare(a.points, b.points) : Integer.compare(a.created, b.created))
                .orElse(among.get(0));
    }

    private void retire(MinecraftServer server, Nemesis x) {
        // Lifts its hexes, discards any body and drops the entry; only the hunted player, if
        // online, is told. No sync happens here, so callers sync afterwards.
        Hexes.liftNemesis(server, x.id);
        var live = live(server, x);
        if (live != null) live.discard();
        list.remove(x);
        setDirty();
        var target = x.target == null ? null : server.getPlayerList().getPlayer(x.target);
        if (target != null)
            target.sendSystemMessage(Component.translatable("quintessence.nemesis.retired", x.name())
                    .withStyle(ChatFormatting.GRAY));
    }

    // ---------------------------------------------------------------- timings & messages

    private static int ambushGap(RandomSource r) {
        // Max is raised to min when configured lower, keeping the nextInt bound at least 1; e.g.
        // min 3 and max 5 give 3, 4 or 5 days.
        int min = QConfig.get(QConfig.NEMESIS_AMBUSH_MIN), max = Math.max(min, QConfig.get(QConfig.NEMESIS_AMBUSH_MAX));
        return min + r.nextInt(max - min + 1);
    }

    private static void announce(MinecraftServer server, Component message) {
        // Every online player gets the same message.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(message);
    }

    /// The player behind a hit (projectiles credit their shooter), or null.
    private static ServerPlayer playerBehind(Entity e) {
        // A projectile is swapped for its owner first, so an arrow from a player counts as that
        // player.
        if (e instanceof Projectile p) e = p.getOwner();
        return e instanceof ServerPlayer player ? player : null;
    }

    /// Marks `trait` as known; the first discovery is told to the finder, the fighters and the
    /// victims.
    private void reveal(MinecraftServer server, Nemesis x, String trait, ServerPlayer by) {
        // Set.add returns false for a trait already known, so repeats send nothing and skip the
        // sync.
        if (!x.known.add(trait)) return;
        setDirty();
        var what = traitName(trait);
        boolean weakness = x.weaknesses.contains(trait);
        // Recipients are the finder, anyone who hurt it this fight and any past victim who is
        // online.
        for (ServerPlayer p : server.getPlayerList().getPlayers())
            if (p == by || x.fighters.contains(p.getUUID()) || x.victims.containsKey(p.getUUID()))
                p.sendSystemMessage(Component.translatable(weakness
                                ? "quintessence.nemesis.found_weakness"
                                : "quintessence.nemesis.found_strength", x.name(), what)
                        .withStyle(weakness ? ChatFormatting.GREEN : ChatFormatting.RED));
        sync(server);
    }

    /// Writes the info of a nemesis or minion entity into `out`; other entities add nothing.
    public static void overlay(MinecraftServer server, Entity e, CompoundTag out) {
        // Returns early with the feature off or for unrelated entities; a pruned id also adds
        // nothing.
        if (!on()) return;
        var data = e.getPersistentData();
        // A body carrying TAG is read as the nemesis even if it also carries MINION.
        boolean minion = !data.contains(TAG);
        if (minion && !data.contains(MINION)) return;
        var x = get(server).byId(data.getInt(minion ? MINION : TAG));
        if (x == null) return;

        var c = new CompoundTag();
        c.putBoolean("minion", minion);
        c.putString("first", x.first);
        c.putString("epithet", x.epithet);
        c.putString("rank", x.rank().key());
        c.putString("element", x.element);
        var strong = new net.minecraft.nbt.ListTag();
        var weak = new net.minecraft.nbt.ListTag();
        // "?" hides unknown traits so the display never spoils a discovery
        x.strengths.forEach(t -> strong.add(net.minecraft.nbt.StringTag.valueOf(
                x.known.contains(t) ? t : "?")));
        x.weaknesses.forEach(t -> weak.add(net.minecraft.nbt.StringTag.valueOf(
                x.known.contains(t) ? t : "?")));
        c.put("strong", strong);
        c.put("weak", weak);
        out.put("nemesis", c);
    }

    /// Element display name falling back to the raw id.
    private static Component elementName(String id) {
        var rl = ResourceLocation.tryParse(id);
        // An unparsable id is shown verbatim.
        if (rl == null) return Component.literal(id);
        // E.g. "quintessence:fire" looks up "element.quintessence.fire" and falls back to "fire".
        return Component.translatableWithFallback(
                "element." + rl.getNamespace() + "." + rl.getPath(), rl.getPath());
    }

    /// Localised trait name; element-bound traits name their element.
    public static MutableComponent traitName(String trait) {
        // Splits at the first colon only, so "weak:quintessence:fire" becomes kind "weak" and
        // element "quintessence:fire"; colon > 0 leaves a token starting with a colon on the plain
        // path.
        int colon = trait.indexOf(':');
        if (colon > 0)
            return Component.translatable("quintessence.nemesis.trait." + trait.substring(0, colon),
                    elementName(trait.substring(colon + 1)));
        return Component.translatable("quintessence.nemesis.trait." + trait);
    }

    // ---------------------------------------------------------------- combat

    /// Spell damage: immunities, resistances, scars and weaknesses scale it and reveal
    /// themselves to the caster; a reflector hurts the caster back.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onSpellHit(dev.zendera.quintessence.api.event.SpellHitEvent event) {
        // Only targets in a server level that carry a live entry are touched; other spells pass
        // unchanged.
        if (!on() || !(event.target().level() instanceof ServerLevel level)) return;
        var server = level.getServer();
        var x = of(server, event.target());
        if (x == null) return;
        var data = get(server);
        // Damage from a non-player caster is still scaled but reveals nothing and isn't tallied.
        var player = event.caster() instanceof ServerPlayer p ? p : null;

        // a hybrid also counts as each of its components
        String element = event.element().toString();
        // An element missing from the registry is checked by its own id alone.
        var el = level.registryAccess().registryOrThrow(QDatapackRegistries.ELEMENT).get(event.element());
        // The spell's own id plus one entry per component, so a two-part hybrid is checked three
        // times.
        var hits = new ArrayList<String>(List.of(element));
        if (el != null) el.components().forEach(c -> hits.add(c.toString()));

        // Multipliers stack per checked id; e.g. a resisted element that also left a scar is cut
        // by the resist factor twice.
        double m = 1.0;
        for (String e : hits) {
            // Immunity and resistance are exclusive per element, while scar and weakness checks
            // run on every id independently.
            if (x.strengths.contains("immune:" + e)) {
                m *= QConfig.get(QConfig.NEMESIS_IMMUNE);
                if (player != null) data.reveal(server, x, "immune:" + e, player);
            } else if (x.strengths.contains("resist:" + e)) {
                m *= QConfig.get(QConfig.NEMESIS_RESIST);
                if (player != null) data.reveal(server, x, "resist:" + e, player);
            }
            // a scar resists the element that left it
            if (x.scars.contains(e)) m *= QConfig.get(QConfig.NEMESIS_RESIST);
            if (x.weaknesses.contains("weak:" + e)) {
                m *= QConfig.get(QConfig.NEMESIS_WEAK);
                if (player != null) data.reveal(server, x, "weak:" + e, player);
            }
        }

        // Reflected damage is a share of the incoming spell damage read before this handler scales
        // it, since setDamage runs below.
        if (x.has("reflect") && player != null) {
            player.hurt(level.damageSources().magic(),
                    event.damage() * (float) QConfig.get(QConfig.NEMESIS_REFLECT));
            data.reveal(server, x, "reflect", player);
        }
        // The scaled damage replaces the event's value after every check.
        event.setDamage((float) (event.damage() * m));
        if (player != null) {
            x.fighters.add(player.getUUID());
            // Tallies the unscaled damage under the spell's own id only, not its components;
            // escape reads this to pick the scar.
            x.damage.merge(element, (double) event.damage(), Double::sum);
        }
    }

    /// Other damage: vampiric healing on hits dealt BY a nemesis, fragility on player hits,
    /// tracking of non-spell damage as "armor", and blinking next to the attacker.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // Server side only; on the client the handler returns at once.
        var target = event.getEntity();
        if (target.level().isClientSide() || !on()) return;
        var server = target.getServer();

        // The source entity is checked, so a projectile fired by a vampiric nemesis heals its
        // shooter by a configured share of this hit's amount.
        var attacker = of(server, event.getSource().getEntity());
        if (attacker != null && attacker.has("vampiric")
                && event.getSource().getEntity() instanceof LivingEntity a)
            a.heal(event.getAmount() * (float) QConfig.get(QConfig.NEMESIS_VAMPIRIC));

        var x = of(server, target);
        if (x == null) return;
        var data = get(server);
        // Projectile hits resolve to the shooting player; other attackers give null and skip the
        // player-only steps.
        var player = playerBehind(event.getSource().getEntity());

        // Non-spell hits from players only; spell damage is tallied in onSpellHit instead.
        if (!event.getSource().is(SpellDamage.SPELL) && player != null) {
            if (x.has("fragile")) {
                event.setAmount(event.getAmount() * (float) QConfig.get(QConfig.NEMESIS_WEAK));
                data.reveal(server, x, "fragile", player);
            }
            x.fighters.add(player.getUUID());
            // Tallied after fragile scaling, under the "armor" key that escape may turn into an
            // armor scar.
            x.damage.merge("armor", (double) event.getAmount(), Double::sum);
        }

        // A 100-tick cooldown is set before the attempt, so a failed teleport still waits; the
        // spot is within five blocks of the player on x and z at the player's height.
        if (x.has("blink") && player != null && target instanceof Mob mob
                && server.getTickCount() >= x.blinkReady) {
            x.blinkReady = server.getTickCount() + 100;
            double bx = player.getX() + (mob.getRandom().nextDouble() - 0.5) * 10;
            double bz = player.getZ() + (mob.getRandom().nextDouble() - 0.5) * 10;
            // The trait is revealed only when randomTeleport succeeds.
            if (mob.randomTeleport(bx, player.getY(), bz, true))
                data.reveal(server, x, "blink", player);
        }
    }

    // ---------------------------------------------------------------- flight

    /// At or below the flee health share a nemesis may escape, by its rank's chance, scarred by
    /// whatever hurt it most.
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        // Runs after damage lands; the body must still be alive and at or under max health times
        // the configured flee share.
        var target = event.getEntity();
        if (target.level().isClientSide() || !on() || !target.isAlive()) return;
        var server = target.getServer();
        var x = of(server, target);
        if (x == null || target.getHealth() > target.getMaxHealth() * QConfig.get(QConfig.NEMESIS_FLEE_HEALTH)) return;
        // Each qualifying hit rolls again; e.g. with max 60 and a share of 0.25, every hit leaving
        // 15 or less gives a SCOUT a 50% chance.
        if (target.getRandom().nextDouble() < x.rank().flee)
            get(server).escape(server, x, (Mob) target);
    }

    void escape(MinecraftServer server, Nemesis x, Mob mob) {
        // Effects play at the body's spot before it is discarded.
        var level = (ServerLevel) mob.level();
        level.sendParticles(ParticleTypes.LARGE_SMOKE, mob.getX(), mob.getY() + 1, mob.getZ(),
                40, 0.6, 1, 0.6, 0.05);
        level.playSound(null, mob.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1, 0.6f);
        mob.discard();
        // Clearing the body lets the lair and ambush logic spawn it again later.
        x.entity = null;
        x.escapes++;

        var before = x.rank();
        // Escape points may lift the rank; before keeps the old one for the announcement check.
        x.points += QConfig.get(QConfig.NEMESIS_ESCAPE_POINTS);
        // the scar: what hurt it most this fight
        String worst = x.damage.entrySet().stream().max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey).orElse("");
        // The highest tally wins; with nothing tallied there is no scar, and a scar already held
        // isn't added twice.
        if (!worst.isEmpty() && !x.scars.contains(worst)) {
            x.scars.add(worst);
            // a scar cancels any weakness to that element
            x.weaknesses.remove("weak:" + worst);
        }
        // Runs after scarring, so quotas for any new rank and the immunity upgrade apply; the body
        // is gone, so the next materialise does the dressing.
        growTraits(server, x, mob.getRandom()); // new traits, or the evolved immunity
        // Tallies reset here, and materialise clears them again when the next fight starts.
        x.damage.clear();
        x.fighters.clear();
        setDirty();

        // No scar gives empty text; "armor" and element scars use different keys.
        Component scar = worst.isEmpty() ? Component.empty()
                : worst.equals("armor")
                ? Component.translatable("quintessence.nemesis.scar_armor")
                : Component.translatable("quintessence.nemesis.scar_element", elementName(worst));
        announce(server, Component.translatable("quintessence.nemesis.escaped",
                x.name().withStyle(x.rank().colour()), scar).withStyle(ChatFormatting.DARK_RED));
        if (x.rank() != before)
            announce(server, Component.translatable("quintessence.nemesis.ranked",
                    x.name().withStyle(x.rank().colour()), x.rank().display()).withStyle(ChatFormatting.DARK_RED));
        sync(server);
    }

    // ---------------------------------------------------------------- death & reward

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Server side and not cancelled; minions and current bodies are handled, all other deaths
        // fall through the lookups.
        var dead = event.getEntity();
        if (dead.level().isClientSide() || event.isCanceled()) return;
        var server = dead.getServer();
        var data = get(server);

        // a minion slain by a player may reveal one of its master's hidden traits
        if (dead.getPersistentData().contains(MINION)) {
            // A pruned master or a non-player kill skips the roll entirely.
            var master = data.byId(dead.getPersistentData().getInt(MINION));
            var by = playerBehind(event.getSource().getEntity());
            if (master != null && by != null
                    && dead.getRandom().nextDouble() < QConfig.get(QConfig.NEMESIS_MINION_REVEAL)) {
                // Gathers the traits not yet known from both lists; one is picked at random and
                // revealed with the usual messages.
                var hidden = new java.util.ArrayList<String>();
                master.strengths.stream().filter(t -> !master.known.contains(t)).forEach(hidden::add);
                master.weaknesses.stream().filter(t -> !master.known.contains(t)).forEach(hidden::add);
                if (!hidden.isEmpty()) {
                    by.sendSystemMessage(Component.translatable("quintessence.nemesis.minion_talks",
                            Component.literal(master.first)).withStyle(ChatFormatting.GRAY));
                    data.reveal(server, master, hidden.get(dead.getRandom().nextInt(hidden.size())), by);
                }
            }
            // Minions never reach the body handling below.
            return;
        }

        var x = of(server, dead);
        // Only the current body counts, so a stale copy dying changes nothing.
        if (x == null || !dead.getUUID().equals(x.entity)) return;
        var slayer = playerBehind(event.getSource().getEntity());
        // Falls back to the player holding kill credit, e.g. after a player hit and a later fall.
        if (slayer == null && dead.getKillCredit() instanceof ServerPlayer p) slayer = p;
        // The body is cleared in both branches so the legend can stand again at its lair.
        x.entity = null;
        if (slayer == null) { // environment kills spare the legend
            // No slayer: the entry survives with its points and traits, only marked dirty.
            data.setDirty();
            return;
        }
        data.defeat(server, x, slayer, dead);
    }

    void defeat(MinecraftServer server, Nemesis x, ServerPlayer slayer, LivingEntity dead) {
        // The slayer is added to fighters so they are paid even without a recorded hit.
        Hexes.liftNemesis(server, x.id);
        x.fighters.add(slayer.getUUID());
        Rank rank = x.rank();
        for (UUID u : x.fighters) {
            var p = u.equals(slayer.getUUID()) ? slayer : server.getPlayerList().getPlayer(u);
            // Offline players, other levels and anyone beyond 96 blocks of the body get nothing.
            if (p == null || p.level() != dead.level() || p.distanceTo(dead) > 96) continue;
            boolean victim = x.victims.containsKey(u);
            double share = victim ? 2.0 : 1.0; // the avenged collect double, helpers the base
            var progress = Progression.of(p);
            // AP is config × rank reward × share; e.g. with 100 configured, a CHAMPION pays
            // helpers 220 and victims 440.
            progress.earnAp((int) Math.round(QConfig.get(QConfig.NEMESIS_REWARD_AP) * rank.reward * share));
            progress.addStat("nemeses", 1);
            dev.zendera.quintessence.magic.path.PathEvents.onNemesis(p, x.id, rank.ordinal());
            dev.zendera.quintessence.magic.staff.Chronicles.onNemesis(p);
            // An unparsable element skips affinity and picks a random fragment school below.
            var element = ResourceLocation.tryParse(x.element);
            if (element != null)
                progress.affinity().points().merge(element,
                        (float) (QConfig.get(QConfig.NEMESIS_REWARD_AFFINITY) * rank.reward * share), Float::sum);
            // Progress is synced once all of this player's changes are in.
            p.syncData(QAttachments.PROGRESS);

            // Scroll count is rank scrolls × share, e.g. a CHAMPION gives helpers 2 and victims 4.
            int scrolls = (int) Math.round(rank.scrolls * share);
            for (int i = 0; i < scrolls; i++) {
                // Tier is 2 plus the rank ordinal, capped at 5, so a CHAMPION gives tier 4.
                var scroll = Scrolls.random(server.registryAccess(), Math.min(5, 2 + rank.ordinal()), p.getRandom());
                // When the inventory has no room the scroll is dropped at the player's feet.
                if (scroll != null && !p.getInventory().add(scroll)) p.drop(scroll, false);
            }
            // Fragment count depends only on the rank ordinal; none are awarded at zero.
            int frags = dev.zendera.quintessence.magic.fragment.Fragments.forNemesis(rank.ordinal());
            if (frags > 0)
                dev.zendera.quintessence.magic.fragment.Fragments.award(p,
                        element != null ? dev.zendera.quintessence.magic.fragment.Fragments.schoolOf(
                                server.registryAccess(), element, p.getRandom())
                                : dev.zendera.quintessence.magic.fragment.Fragments.randomSchool(p.getRandom()),
                        frags, ResourceLocation.tryParse(x.type));
            // record the named soul with its traits and victims
            var traits = new ArrayList<>(x.strengths);
            // Strengths and weaknesses go in whether known or not.
            traits.addAll(x.weaknesses);
            dev.zendera.quintessence.magic.necro.NamedSouls.onNemesis(server, p,
                    new dev.zendera.quintessence.magic.necro.NamedSouls.Soul(
                            x.type, x.first, x.epithet, rank.ordinal(), traits), x.victims.keySet());
            p.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1, 0.8f);
            p.sendSystemMessage(Component.translatable(
                    victim ? "quintessence.nemesis.revenge" : "quintessence.nemesis.helped", x.name())
                    .withStyle(ChatFormatting.GOLD));
        }
        // The announcement names the slayer even when others were paid too.
        announce(server, Component.translatable("quintessence.nemesis.defeated",
                x.name().withStyle(rank.colour()), rank.display(),
                slayer.getDisplayName()).withStyle(ChatFormatting.GOLD));

        // The entry leaves the roster and its record goes to the front of the hall.
        list.remove(x);
        fallen.add(0, new Fallen(x.first, x.epithet, rank.ordinal(),
                slayer.getGameProfile().getName(), day(server)));
        while (fallen.size() > 10) fallen.remove(fallen.size() - 1);
        setDirty();
        sync(server);
    }

    /// A nemesis body loaded from disk is dropped unless it is still the nemesis's current body.
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only server-side entities carrying TAG are checked, and only those loaded from disk;
        // fresh spawns pass through.
        if (event.getLevel().isClientSide()
                || !event.getEntity().getPersistentData().contains(TAG)) return;
        if (!event.loadedFromDisk()) return;
        var x = of(event.getLevel().getServer(), event.getEntity());
        // A body whose entry is gone, or which isn't the current body, is refused, so copies left
        // in saved chunks never return.
        if (x == null || !event.getEntity().getUUID().equals(x.entity)) event.setCanceled(true);
    }

    // ---------------------------------------------------------------- visuals, lairs & ambushes

    private static Vector3f rankColour(Rank rank) {
        // Colours are packed as 0xRRGGBB; a format with no colour falls back to a fixed value.
        // Each byte divided by 255 gives a channel, so a red byte of 255 becomes 1.0.
        int c = rank.colour().getColor() == null ? 0xAAAAAA : rank.colour().getColor();
        return new Vector3f(((c >> 16) & 255) / 255f, ((c >> 8) & 255) / 255f, (c & 255) / 255f);
    }

    private static void visuals(MinecraftServer server, Nemeses data) {
        long t = server.getTickCount();
        for (Nemesis x : data.list) {
            var rank = x.rank();
            // Dust size grows by a quarter per rank: 1.0 for SCOUT up to 1.75 for WARLORD.
            var c = new DustParticleOptions(rankColour(rank), 1f + 0.25f * rank.ordinal());
            var live = live(server, x);
            if (live != null && live.level() instanceof ServerLevel level) {
                // an orbiting mote tracing the body, plus ambience per rank
                double r = live.getBbWidth() * 0.8 + 0.3, a = t * 0.3;
                level.sendParticles(c, live.getX() + Math.cos(a) * r,
                        live.getY() + (t % 20) / 20.0 * live.getBbHeight(),
                        live.getZ() + Math.sin(a) * r, 1, 0, 0, 0, 0);
                // CHAMPION adds one flame and WARLORD two soul flames; lower ranks get only the
                // mote.
                if (rank == Rank.CHAMPION)
                    level.sendParticles(ParticleTypes.FLAME, live.getX(),
                            live.getY() + live.getBbHeight() * 0.6, live.getZ(), 1, 0.3, 0.4, 0.3, 0.01);
                else if (rank == Rank.WARLORD)
                    level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, live.getX(),
                            live.getY() + live.getBbHeight() * 0.6, live.getZ(), 2, 0.35, 0.45, 0.35, 0.01);
            } else {
                // an empty lair still radiates where it waits
                var level = levelOf(server, x.dim);
                // Lairs in unloaded chunks are skipped.
                if (!level.isLoaded(x.lair)) continue;
                double cx = x.lair.getX() + 0.5, cy = x.lair.getY() + 0.1, cz = x.lair.getZ() + 0.5;
                // Four soul flames 90° apart on a 1.5-block circle turn slowly with the tick
                // count.
                for (int i = 0; i < 4; i++) {
                    double ang = t * 0.04 + i * Math.PI / 2;
                    level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, cx + Math.cos(ang) * 1.5, cy,
                            cz + Math.sin(ang) * 1.5, 1, 0, 0.02, 0, 0);
                }
                // Players within 160 blocks each get a dust column up to 40 blocks tall, sent only
                // to them with the force flag.
                for (ServerPlayer p : level.players())
                    if (p.distanceToSqr(cx, cy, cz) < 160 * 160)
                        for (int i = 0; i < 3; i++)
                            level.sendParticles(p, c, true, cx, cy + level.random.nextDouble() * 40, cz,
                                    1, 0.08, 0, 0.08, 0);
            }
        }
    }

    /**
     * Perf section id registered once when the class loads.
     */
    private static final int PERF_ONSERVERTICK = dev.zendera.quintessence.core.Perf.section("Nemeses.onServerTick");

    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post event) {
        // The try covers every early return, so finally always stops the timer.
        long perfStart = dev.zendera.quintessence.core.Perf.start();
        try {
            var server = event.getServer();
            if (!on()) return;
            var data = get(server);
            if (data.list.isEmpty()) return;

            // Visuals run every 5 ticks at offset 2, the rest every 20 at offset 11; ambushes need
            // tick % 200 == 11, which also meets % 20 == 11, so they share a pass.
            if (server.getTickCount() % 5 == 2) visuals(server, data);
            if (server.getTickCount() % 20 != 11) return;

            // regeneration drip for living nemeses
            // lair materialisation: any player within reach summons the waiting legend
            double lairRange = QConfig.get(QConfig.NEMESIS_LAIR_RANGE);
            // Works on a snapshot of the roster; each entry gets either regeneration or a lair
            // check, never both.
            for (Nemesis x : java.util.List.copyOf(data.list)) {
                Mob live = live(server, x);
                var level = levelOf(server, x.dim);
                if (live != null) {
                    // Regeneration heals 1% of max health per pass, about once a second.
                    if (x.has("regen") && live.getHealth() < live.getMaxHealth())
                        live.heal(live.getMaxHealth() * 0.01f);
                    continue;
                }
                // Only players in the lair's own dimension count; creative and spectator players
                // are ignored.
                for (ServerPlayer p : level.players()) {
                    if (p.isSpectator() || p.isCreative()) continue;
                    // Squared distance against the squared range; the lair's corner is used, not
                    // its centre.
                    if (p.distanceToSqr(x.lair.getX(), x.lair.getY(), x.lair.getZ()) < lairRange * lairRange) {
                        ServerPlayer player = p;
                        if (data.materialise(level, x, x.lair, player) != null)
                            player.sendSystemMessage(Component.translatable("quintessence.nemesis.lair",
                                    x.name().withStyle(x.rank().colour())).withStyle(ChatFormatting.DARK_RED));
                        // Breaks after the first player in range, even when the spawn failed, so
                        // at most one attempt per entry each pass.
                        break;
                    }
                }
            }

            if (server.getTickCount() % 200 != 11) return;
            int today = day(server);
            for (Nemesis x : java.util.List.copyOf(data.list)) {
                // Due once today reaches nextAmbush; entries without a target never ambush.
                if (today < x.nextAmbush || x.target == null) continue;
                ServerPlayer p = server.getPlayerList().getPlayer(x.target);
                // The target must be online, neither spectator nor creative, and not in a duel.
                if (p == null || p.isSpectator() || p.isCreative() || Duels.inDuel(p.getUUID())) continue;
                var dim = p.level().dimension();
                // Ambushes happen only in the overworld or the nether.
                if (dim != Level.OVERWORLD && dim != Level.NETHER) continue;
                // Home is the respawn point when it lies in the current dimension, else that
                // level's shared spawn; no ambush inside the configured radius of home.
                BlockPos home = p.getRespawnPosition() != null && p.getRespawnDimension() == dim
                        ? p.getRespawnPosition()
                        : ((ServerLevel) p.level()).getSharedSpawnPos();
                if (p.blockPosition().distSqr(home) < Math.pow(QConfig.get(QConfig.NEMESIS_AMBUSH_HOME), 2)) continue;
                var r = p.getRandom();
                // Spot 12 to 20 blocks away in a random direction, at the player's height before
                // materialise snaps it to the surface.
                double ang = r.nextDouble() * Math.PI * 2, dist = 12 + r.nextDouble() * 8;
                var at = BlockPos.containing(p.getX() + Math.cos(ang) * dist, p.getY(),
                        p.getZ() + Math.sin(ang) * dist);
                // The next ambush is scheduled only on a successful spawn, so a failed one retries
                // on the next 200-tick pass.
                if (data.materialise((ServerLevel) p.level(), x, at, p) != null) {
                    x.nextAmbush = today + ambushGap(r);
                    data.setDirty();
                    p.sendSystemMessage(Component.translatable("quintessence.nemesis.ambush",
                            x.name().withStyle(x.rank().colour()))
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                    p.playNotifySound(SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 1, 0.8f);
                }
            }
        } finally {
            dev.zendera.quintessence.core.Perf.stop(PERF_ONSERVERTICK, perfStart);
        }
    }

    // ---------------------------------------------------------------- sync & commands

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The full roster goes to each player on login, so a client needs no earlier sync.
        if (event.getEntity() instanceof ServerPlayer p)
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(p, get(p.server).view());
    }

    /**
     * Builds the client snapshot; the target goes as a UUID string or "" when none.
     */
    NemesisListPayload view() {
        var out = new ArrayList<NemesisListPayload.View>();
        for (Nemesis x : list) {
            // unknown traits are sent as "?"
            var strengths = x.strengths.stream().map(t -> x.known.contains(t) ? t : "?").toList();
            // Known traits go by token, unknown ones as "?", in the same masked form overlay uses.
            var weaknesses = x.weaknesses.stream().map(t -> x.known.contains(t) ? t : "?").toList();
            out.add(new NemesisListPayload.View(x.id, x.first, x.epithet, x.type, x.rank().ordinal(),
                    x.element, strengths, weaknesses, java.util.List.copyOf(x.scars),
                    java.util.List.copyOf(x.victims.values()), x.target == null ? "" : x.target.toString(),
                    x.dim, x.lair.getX(), x.lair.getY(), x.lair.getZ(), x.escapes));
        }
        var hall = fallen.stream()
                .map(f -> new NemesisListPayload.FallenView(f.first(), f.epithet(), f.rank(),
                        f.slayer(), f.day())).toList();
        // The on flag lets clients tell a disabled feature from an empty roster.
        return new NemesisListPayload(on(), out, hall);
    }

    public static void sync(MinecraftServer server) {
        // Rebuilds the whole view and sends it to every online player.
        net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(get(server).view());
    }

    /// Admin: turns the nearest hostile mob within 32 blocks of the player into a nemesis
    /// hunting that player.
    public boolean createFor(ServerPlayer victim) {
        // Candidates come from a box inflated by 32; the squared-distance check below 32² keeps
        // the nearest living hostile that isn't already a nemesis.
        Mob best = null;
        double bestD = 32 * 32;
        for (Mob m : victim.level().getEntitiesOfClass(Mob.class, victim.getBoundingBox().inflate(32))) {
            double d = m.distanceToSqr(victim);
            if (m instanceof Enemy && m.isAlive()
                    && !m.getPersistentData().contains(TAG) && d < bestD) {
                best = m;
                bestD = d;
            }
        }
        if (best == null) return false;
        // A mob-attack source is neither spell, projectile nor explosion, so the epithet is always
        // a melee one.
        birth(victim.server, best, victim, victim.damageSources().mobAttack(best));
        return true;
    }

    /// Admin: forget a nemesis (id) entirely, despawning its body.
    public boolean remove(MinecraftServer server, int id) {
        // An unknown id returns false; otherwise retire does the removal and the sync follows,
        // since retire doesn't send one.
        var x = byId(id);
        if (x == null) return false;
        retire(server, x);
        sync(server);
        return true;
    }
}
