package dev.zendera.quintessence.magic.weather;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.path.PathEvents;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.level.biome.Biome;

/** Phenomenon boons: intensity-scaled attribute bonuses on players already in the storm's weather. */
public final class Boons {

    /** All boon modifiers share this id — refreshed each tick, never stacked. */
    static final ResourceLocation ID = Quintessence.id("phenomenon_boon");

    /**
     * Which attributes currently carry the boon modifier for each player, so a later tick can
     * remove the ones no longer wanted.
     */
    private static final Map<UUID, Set<Holder<Attribute>>> BLESSED = new HashMap<>();
    /** Seconds each player has been blessed by the active phenomenon — credit for Outlast. */
    private static final Map<UUID, Integer> SECONDS = new HashMap<>();
    /** The phenomenon {@link #SECONDS} is counting for; a fresh one starts the clock over. */
    private static long runStart = Long.MIN_VALUE;

    private Boons() {}

    /** Once per second: re-check who is blessed, set their boons, and credit the seconds
     *  spent out in the weather while the phenomenon is not yet fading out. */
    static void tick(ServerLevel level, WeatherState state, long now) {
        if (now % 20 != 0) return;
        ActivePhenomenon active = state.active;
        float intensity = active == null ? 0f : active.intensity(now);
        // A new phenomenon is recognised by its start tick. A different start discards seconds
        // counted for the previous one.
        if (active != null && active.start() != runStart) {
            SECONDS.clear();
            runStart = active.start();
        }
        for (ServerPlayer player : level.players()) {
            Map<Holder<Attribute>, Double> want = new HashMap<>();
            // When active is null, intensity is 0, so the check short-circuits and active.type()
            // is never reached.
            boolean blessed = intensity > 0.01f && blesses(active.type(), player);
            if (blessed) {
                // Seconds are credited only before the fade-out begins.
                if (!active.closing(now)) SECONDS.merge(player.getUUID(), 1, Integer::sum);
                // Each boon is scaled by intensity, and boon attributes missing from the registry
                // are skipped.
                PhenomenonDefs.get(active.type()).boons()
                        .forEach((attr, amount) -> BuiltInRegistries.ATTRIBUTE.getHolder(attr)
                                .ifPresent(h -> want.merge(h, amount * intensity, Double::sum)));
            }
            // Runs with an empty map too, so a player who left the weather loses their modifiers.
            apply(player, want);
        }
    }

    /** The per-phenomenon criterion for standing in it; Outlast uses the same rule. */
    public static boolean blesses(Phenomenon p, ServerPlayer player) {
        if (player.isSpectator()) return false;
        return switch (p) {
            case MAGIC_STORM -> stormBlesses(player);
            case BLIZZARD -> Shelter.exposed(player)
                    && Shelter.precipitation(player.level(), player.blockPosition()) == Biome.Precipitation.SNOW;
            case LEY_SURGE -> Phenomena.onLine(player);
            case BLOOD_MOON -> true; // hunters don't care about clouds
            case FIREFLY_NIGHT -> false;
            default -> Shelter.exposed(player);
        };
    }

    /** A Magic Storm blesses those who stand exposed where there is any precipitation. */
    static boolean stormBlesses(ServerPlayer player) {
        return !player.isSpectator()
                && Shelter.exposed(player)
                && Shelter.precipitation(player.level(), player.blockPosition()) != Biome.Precipitation.NONE;
    }

    /** Set this tick's boon modifiers, touching only the instances whose bonus actually changed —
     *  an attribute gone from {@code want} loses its modifier. */
    public static void apply(ServerPlayer player, Map<Holder<Attribute>, Double> want) {
        // Uses the previous tick's set to find attributes that dropped out of want.
        for (Holder<Attribute> h : BLESSED.getOrDefault(player.getUUID(), Set.of())) {
            if (!want.containsKey(h)) {
                AttributeInstance inst = player.getAttribute(h);
                if (inst != null) inst.removeModifier(ID);
            }
        }
        Set<Holder<Attribute>> now = new HashSet<>();
        want.forEach((h, amount) -> {
            AttributeInstance inst = player.getAttribute(h);
            if (inst == null) return;
            if (Math.abs(amount) < 0.001) { inst.removeModifier(ID); return; } // a negligible bonus is dropped
            AttributeModifier current = inst.getModifier(ID);
            // A change within 0.002 is ignored, so a steady bonus is not re-sent every second.
            if (current == null || Math.abs(current.amount() - amount) > 0.002) {
                // A flat addition, and transient, so it is not saved with the player.
                inst.addOrUpdateTransientModifier(new AttributeModifier(ID, amount, AttributeModifier.Operation.ADD_VALUE));
            }
            now.add(h);
        });
        // No entry is kept for an empty set, so clear skips players without boons.
        if (now.isEmpty()) BLESSED.remove(player.getUUID());
        else BLESSED.put(player.getUUID(), now);
    }

    /** Strip one player's boons. */
    public static void clear(ServerPlayer player) {
        if (BLESSED.containsKey(player.getUUID())) apply(player, Map.of());
    }

    /** The phenomenon just ended: judge Outlast against the clock it kept (unless it was called
     *  by the rite), then lift every boon. */
    static void finish(ServerLevel level, ActivePhenomenon active, long now) {
        // Judged only if the clock was counting this very phenomenon. A rite-called phenomenon
        // grants no Outlast.
        if (active.start() == runStart && !WeatherRite.called(active.start())) {
            // The whole run in seconds, including the fade-out, which never earns credit. For
            // example, 6000 ticks is 300 s, so share 0.5 needs 150 blessed seconds, and never
            // fewer than 60.
            long seconds = Math.max(1, (now - active.start()) / 20);
            double share = QConfig.get(QConfig.OUTLAST_SHARE);
            for (ServerPlayer player : level.players()) {
                int blessed = SECONDS.getOrDefault(player.getUUID(), 0);
                if (blessed >= 60 && blessed >= seconds * share) outlasted(player, active.type());
            }
        }
        SECONDS.clear();
        runStart = Long.MIN_VALUE;
        for (ServerPlayer player : level.players()) clear(player);
    }

    /** Outlast: weathering a phenomenon grants AP, a stat, a Path tick, and affinity for
     *  the storm's element. */
    public static void outlasted(ServerPlayer player, Phenomenon p) {
        Progress progress = Progression.of(player);
        progress.earnAp(QConfig.get(QConfig.OUTLAST_AP));
        progress.addStat("phenomena", 1L);
        PathEvents.onOutlast(player);
        progress.affinity().points().merge(PhenomenonDefs.get(p).element(),
                (float) QConfig.get(QConfig.OUTLAST_AFFINITY), Float::sum);
        // Sends the changed progress to the client.
        player.syncData(QAttachments.PROGRESS);
        player.sendSystemMessage(Component.translatable("quintessence.weather.outlasted",
                Component.translatable(p.translationKey()), QConfig.get(QConfig.OUTLAST_AP))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * Drops tracking only; removes no modifiers from the player.
     */
    static void forget(UUID player) { BLESSED.remove(player); SECONDS.remove(player); }

    static void reset() { BLESSED.clear(); SECONDS.clear(); runStart = Long.MIN_VALUE; }
}
