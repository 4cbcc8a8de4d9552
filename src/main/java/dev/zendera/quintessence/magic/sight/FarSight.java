/*
 * Keeps a far-sight expiry game time per player UUID and pushes marker packets while it lasts.
 * cast records the expiry and sends the first markers at once. Every 20 server ticks, onTick
 * rebuilds the markers for each entry, or drops the entry and sends an empty list once it has
 * expired or the player is dead. Players are looked up in the server list first and in FAKES
 * second, so registered test players are still served. Logout removes one entry, and server stop
 * clears both maps.
 */
package dev.zendera.quintessence.magic.sight;

import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.magic.wellspring.Wellsprings;
import dev.zendera.quintessence.magic.world.Nemeses;
import dev.zendera.quintessence.magic.world.Rifts;
import dev.zendera.quintessence.network.FarSightPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Дальнее зрение: пока оно действует, сервер раз в секунду шлёт игроку маркеры враждебных
 *  мобов в радиусе, разломов (только в верхнем мире) и ближайшего источника. */
public final class FarSight {

    private FarSight() {}

    /**
     * Player UUID mapped to the game time at which far sight ends; the presence of a key is what
     * active() reports.
     */
    private static final Map<UUID, Long> UNTIL = new HashMap<>();

    /** Тестовые игроки, которых нет в списке игроков сервера. */
    private static final Map<UUID, ServerPlayer> FAKES = new HashMap<>();

    /**
     * FAKES is consulted only when the server player list does not know the UUID, and only clear()
     * empties it.
     */
    public static void registerForTests(ServerPlayer p) {
        FAKES.put(p.getUUID(), p);
    }

    public static void stop(UUID player) {
        UNTIL.remove(player);
    }

    public static boolean active(UUID player) {
        return UNTIL.containsKey(player);
    }

    public static void clear() {
        UNTIL.clear();
        FAKES.clear();
    }

    public static Casting.Failure check(SpellForms.Context c) {
        // A disabled spell is reported as an unknown form, checked before the hex check.
        if (!QConfig.get(QConfig.FARSIGHT_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
        return Hexes.weighed(c.caster()) ? Casting.Failure.HEXED : Casting.Failure.NONE;
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // Seconds times 20 times the rune duration factor, rounded; e.g. 10 s with factor 1.5
        // gives 300 ticks. Recasting overwrites the earlier expiry.
        long ticks = Math.round(QConfig.get(QConfig.FARSIGHT_SECONDS) * 20L
                * c.spell().runes().duration());
        UNTIL.put(p.getUUID(), p.level().getGameTime() + ticks);
        // Sent at once so markers appear without waiting for the next once-a-second pass.
        send(p, markers(p));
    }

    /** Что сейчас "видно" — пакет строится здесь же, чтобы тесты могли проверить состав. */
    public static List<FarSightPayload.Marker> markers(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        double range = QConfig.get(QConfig.FARSIGHT_RANGE);
        List<FarSightPayload.Marker> out = new ArrayList<>();
        // The box is a cube around the player's block, and the predicate keeps only mobs inside
        // the true sphere. Tagged nemeses count even when they are not Enemy, while thralls and
        // the caster's friends are skipped.
        List<Mob> hostile = new ArrayList<>(level.getEntitiesOfClass(Mob.class,
                new AABB(p.blockPosition()).inflate(range),
                mob -> mob.isAlive() && mob.distanceToSqr(p) <= range * range
                        && (mob instanceof Enemy || mob.getPersistentData().contains(Nemeses.TAG))
                        && !Thralls.isThrall(mob) && !Allies.friend(p, mob)));
        // Только ближайшие, не больше MAX_HOSTILE.
        hostile.sort(Comparator.comparingDouble(m -> m.distanceToSqr(p)));
        // The sorted list is cut at MAX_HOSTILE, so the nearest 64 at most are kept; the rift and
        // wellspring markers added afterwards are not capped.
        for (Mob m : hostile.subList(0, Math.min(MAX_HOSTILE, hostile.size()))) {
            out.add(new FarSightPayload.Marker(
                    m.getPersistentData().contains(Nemeses.TAG) ? NEMESIS : HOSTILE,
                    m.getX(), m.getY(), m.getZ()));
        }
        // Rifts are shown only in the overworld and only within the same squared range.
        if (level.dimension() == Level.OVERWORLD) {
            for (Rifts.Rift r : Rifts.get(p.server).all()) {
                if (r.pos().distSqr(p.blockPosition()) <= range * range) {
                    out.add(new FarSightPayload.Marker(RIFT,
                            r.pos().getX() + 0.5, r.pos().getY(), r.pos().getZ() + 0.5));
                }
            }
        }
        // Only the nearest wellspring within range, if there is one.
        Wellsprings.nearest(level, p.blockPosition(), range).ifPresent(w ->
                out.add(new FarSightPayload.Marker(WELLSPRING, w.getX() + 0.5, w.getY(), w.getZ() + 0.5)));
        return out;
    }

    // --- Виды маркеров -----------------
    public static final int HOSTILE = 0, NEMESIS = 1, RIFT = 2, WELLSPRING = 3;
    private static final int MAX_HOSTILE = 64;

    private static void send(ServerPlayer p, List<FarSightPayload.Marker> markers) {
        // Фейковым игрокам пакет не шлётся.
        if (p instanceof net.neoforged.neoforge.common.util.FakePlayer) return;
        PacketDistributor.sendToPlayer(p, new FarSightPayload(markers));
    }

    private static final int PERF_ONTICK = dev.zendera.quintessence.core.Perf.section("FarSight.onTick");

    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = dev.zendera.quintessence.core.Perf.start();
        try {
            // An empty map or an off tick returns early; the finally block still records the
            // timing.
            if (UNTIL.isEmpty() || event.getServer().getTickCount() % 20 != 0) return;
            MinecraftServer server = event.getServer();
            // Explicit iterator so entries can be removed while walking the map.
            Iterator<Map.Entry<UUID, Long>> it = UNTIL.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Long> e = it.next();
                ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
                if (p == null) p = FAKES.get(e.getKey());
                // Player found in neither lookup: the entry is dropped without sending anything.
                if (p == null) { it.remove(); continue; }
                if (p.level().getGameTime() >= e.getValue() || !p.isAlive()) {
                    it.remove();
                    send(p, List.of());                 // пустой список — сброс маркеров
                    continue;
                }
                send(p, markers(p));
            }
        } finally {
            dev.zendera.quintessence.core.Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    @SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the expiry entry goes; a test player stays in FAKES.
        UNTIL.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent event) {
        clear();
    }
}
