/*
 * Routes server events into the gate subsystems: per-tick work, projectiles striking a gate mouth,
 * and per-player and per-server cleanup.
 */
package dev.zendera.quintessence.magic.gate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class GateEvents {

    private GateEvents() {
    }

    private static final int PERF_ONTICK = dev.zendera.quintessence.core.Perf.section("GateEvents.onTick");



    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post e) {
        long perfStart = dev.zendera.quintessence.core.Perf.start();
        // The finally block stops the Perf timer even when a subsystem throws.
        try {
        Gates.tick(e.getServer());

        // The two once-a-second jobs use different remainders, 5 and 3, so they never share a
        // tick, while Gates.tick runs every tick.
        if (e.getServer().getTickCount() % 20 == 5) {
            FarGate.tick(e.getServer());
        }

        if (e.getServer().getTickCount() % 20 == 3) {
            GateFrames.tick(e.getServer());
        }
        } finally { dev.zendera.quintessence.core.Perf.stop(PERF_ONTICK, perfStart); }
    }

    @SubscribeEvent
    public static void onImpact(ProjectileImpactEvent e) {
        if (!(e.getRayTraceResult() instanceof BlockHitResult hit)
                || !(e.getProjectile().level() instanceof ServerLevel level)) {
            return;
        }

        net.minecraft.server.MinecraftServer server = level.getServer();
        var projectile = e.getProjectile();

        for (Gate g : GateState.get(server).all()) {
            if (!g.linked()) {
                continue;
            }
            for (int i = 0; i < 2; i++) {
                dev.zendera.quintessence.magic.gate.GateEnd end = g.end(i).get();

                if (!end.dimension().equals(level.dimension().location())
                        || hit.getDirection() != end.facing()) {
                    continue;
                }

                Vec3 l = end.toLocal(hit.getLocation());

                // The hit must lie inside the opening and within 0.2 blocks of its plane, so hits
                // on the same face elsewhere along the wall are ignored.
                if (Math.abs(l.x) > end.width() / 2.0
                        || Math.abs(l.y) > end.height() / 2.0
                        || Math.abs(l.z) > 0.2) {
                    continue;
                }

                // A refused pass returns without cancelling, so the projectile strikes the wall
                // normally and no other end is tried.
                if (!Gates.mayPass(server, g, i, projectile) || !Gates.allowed(server, projectile)) {
                    return;
                }

                // Cancelling only after a successful pass lets a failed transfer fall back to an
                // ordinary impact.
                if (Gates.pass(server, g, i, projectile)) {
                    e.setCanceled(true);
                }
                return;
            }
        }
    }


    @SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent e) {
        Gates.forget(e.getEntity().getUUID());
        FarGate.forget(e.getEntity().getUUID());
        GateFrames.forget(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onStopped(net.neoforged.neoforge.event.server.ServerStoppedEvent e) {
        // Static state would otherwise carry into the next server started in the same JVM, such as
        // another singleplayer world.
        Gates.reset();
        FarGate.clear();
        GateFrames.reset();
    }
}
