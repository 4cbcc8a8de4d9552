/*
 * Shows players the living entities beyond each linked gate they stand near. tick() samples every
 * fourth tick, builds a snapshot per nearby mouth with collect() and sends a GhostsPayload only
 * when a quantised hash of it changes, remembering the last hash per player and mouth in SENT;
 * forget() and reset() drop that memory.
 */
package dev.zendera.quintessence.magic.gate;

import dev.zendera.quintessence.network.GhostsPayload;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public final class GateGhosts {

    /**
     * Cap on ghosts per snapshot; collect() keeps the nearest.
     */
    private static final int MOST = 16;

    private static final double RADIUS = 36.0;

    /**
     * Keyed by player UUID, then by gate id, ':' and near-end index, holding the last hash sent.
     */
    private static final java.util.Map<java.util.UUID, java.util.Map<String, Integer>> SENT =
            new java.util.HashMap<>();

    private GateGhosts() {
    }

    public static void tick(net.minecraft.server.MinecraftServer server, GateState state, long now) {
        // Turning the option off drops every remembered hash, so each view is sent fresh when it
        // returns.
        if (!dev.zendera.quintessence.core.QConfig.get(dev.zendera.quintessence.core.QConfig.GATE_VIEW_CREATURES)) {
            if (!SENT.isEmpty()) {
                SENT.clear();
            }
            return;
        }

        if (now % 4L != 0L) {
            return;
        }
        double range = dev.zendera.quintessence.core.QConfig.get(dev.zendera.quintessence.core.QConfig.GATE_VIEW_RANGE);

        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            java.util.Map<String, Integer> sent = SENT.computeIfAbsent(p.getUUID(), u -> new java.util.HashMap<>());
            for (Gate g : state.all()) {
                if (!g.linked()) {
                    continue;
                }
                for (int near = 0; near < 2; near++) {
                    dev.zendera.quintessence.magic.gate.GateEnd nearEnd = g.end(near).get();
                    dev.zendera.quintessence.magic.gate.GateEnd far = g.end(1 - near).get();

                    if (!nearEnd.dimension().equals(p.level().dimension().location())) {
                        continue;
                    }
                    if (nearEnd.center().distanceToSqr(p.position()) > range * range) {
                        continue;
                    }

                    net.minecraft.server.level.ServerLevel farLevel = Gates.levelOf(server, far.dimension());
                    // Skipping an unloaded far centre means no entities are gathered from unloaded
                    // ground.
                    if (farLevel == null
                            || !farLevel.isLoaded(net.minecraft.core.BlockPos.containing(far.center()))) {
                        continue;
                    }

                    List<GhostsPayload.Ghost> ghosts = collect(farLevel, far, p);
                    String key = g.id() + ":" + near;

                    // Positions round to 1/16 block and facing to 1/8, so smaller movements leave
                    // the hash unchanged; summing makes it independent of list order.
                    int hash = 0;
                    for (GhostsPayload.Ghost x : ghosts) {
                        hash += java.util.Objects.hash(x.entityId(),
                                Math.round(x.px() * 16), Math.round(x.py() * 16), Math.round(x.pz() * 16),
                                Math.round(x.fx() * 8), Math.round(x.fz() * 8),
                                x.data().size(), x.gear().size());
                    }

                    Integer before = sent.get(key);
                    // A mouth never sent before goes out only if it has ghosts; afterwards any
                    // hash change is sent, including an empty list once ghosts leave.
                    if (before == null ? ghosts.isEmpty() : before == hash) {
                        continue;
                    }
                    sent.put(key, hash);

                    PacketDistributor.sendToPlayer(p, new GhostsPayload(
                            nearEnd.center().x, nearEnd.center().y, nearEnd.center().z,
                            nearEnd.facing(), ghosts));
                }
            }
        }
    }

    /**
     * Gathers living entities within 36 blocks horizontally and 18 vertically of the far centre,
     * excluding the viewer, spectators, invisible ones and those over 0.6 behind the far wall.
     */
    public static List<GhostsPayload.Ghost> collect(net.minecraft.server.level.ServerLevel level,
                                                    dev.zendera.quintessence.magic.gate.GateEnd far, ServerPlayer viewer) {
        net.minecraft.world.phys.Vec3 c = far.center();
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                c.x - RADIUS, c.y - RADIUS / 2, c.z - RADIUS,
                c.x + RADIUS, c.y + RADIUS / 2, c.z + RADIUS);

        List<LivingEntity> found = new java.util.ArrayList<>(level.getEntitiesOfClass(
                LivingEntity.class, box,
                e -> e.isAlive() && !e.isSpectator() && !e.isInvisible()
                        && e != viewer
                        // Standing behind the wall is invisible - the mouth faces it.
                        && far.toLocal(e.position()).z > -0.6));
        // Sorting before the MOST cap keeps the nearest entities.
        found.sort(Comparator.comparingDouble(o -> o.distanceToSqr(c)));

        List<GhostsPayload.Ghost> out = new java.util.ArrayList<>();
        for (LivingEntity e : found) {
            if (out.size() >= MOST) {
                break;
            }

            // Positions and facings are given in the far mouth's local frame so the receiver can
            // place them against the near mouth.
            net.minecraft.world.phys.Vec3 pos = far.toLocal(e.position());
            float yaw = e.yBodyRot * (float) (Math.PI / 180.0);
            // Body yaw becomes the horizontal unit vector (-sin, 0, cos); adding it to the centre
            // before toLocal, which subtracts the centre, leaves only the rotated direction.
            net.minecraft.world.phys.Vec3 face = far.toLocal(c.add(
                    -net.minecraft.util.Mth.sin(yaw), 0,
                    net.minecraft.util.Mth.cos(yaw)));

            List<com.mojang.datafixers.util.Pair<net.minecraft.world.entity.EquipmentSlot,
                    net.minecraft.world.item.ItemStack>> gear = new java.util.ArrayList<>();
            for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
                net.minecraft.world.item.ItemStack stack = e.getItemBySlot(slot);
                if (!stack.isEmpty()) {
                    // Copies keep the payload from sharing the entity's live stacks.
                    gear.add(com.mojang.datafixers.util.Pair.of(slot, stack.copy()));
                }
            }

            // Only players carry their UUID and name.
            boolean player = e instanceof net.minecraft.world.entity.player.Player;
            List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> data = e.getEntityData().getNonDefaultValues();

            out.add(new GhostsPayload.Ghost(e.getId(),
                    net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getId(e.getType()),
                    player ? e.getUUID() : new java.util.UUID(0, 0),
                    player ? e.getName().getString() : "",
                    (float) pos.x, (float) pos.y, (float) pos.z,
                    (float) face.x, (float) face.y, (float) face.z,
                    e.getBbWidth(), e.getBbHeight(),
                    data == null ? List.of() : data,
                    gear));
        }
        return out;
    }

    public static void forget(java.util.UUID player) {
        SENT.remove(player);
    }

    public static void reset() {
        SENT.clear();
    }
}
