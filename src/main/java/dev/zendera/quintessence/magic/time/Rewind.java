package dev.zendera.quintessence.magic.time;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.ServerTasks;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Rewind — the reverse current.
 *
 * <p>Cast Rewind and a wave expands from the caster to a radius; creatures inside it are returned
 * to where they stood and the health they had earlier in the window, the caster too when so
 * configured, and every recorded block change inside it is queued to be undone. Charge sets both
 * how far back and how wide the wave reaches.
 *
 * <p>Blocks are restored from a per-tick budget, never all at once, and a block is skipped when the
 * world changed again under it.
 */
public final class Rewind {

        private Rewind() {}

        /** One pending replay — the changes still to restore and how many were done. */
        private static final class Job {
                final ServerLevel level;
                final ServerPlayer caster;
                final List<TimeRecorder.Change> changes;
                /**
                 * next is the index of the next change to try; done counts those actually
                 * restored. Skipped changes advance next only, so done never exceeds next.
                 */
                int next;
                int done;

                Job(ServerLevel level, ServerPlayer caster, List<TimeRecorder.Change> changes) {
                        this.level = level;
                        this.caster = caster;
                        this.changes = changes;
                }
        }

        /** What a rewind did — blocks it is restoring and creatures it carried back. */
        public record Result(int blocksQueued, int creatures, double seconds, int radius) {}

        /**
         * Served in the order added, so an earlier job spends the shared per-tick budget first.
         */
        private static final List<Job> JOBS = new ArrayList<>();

        /** Forget everything pending. */
        public static void clear() {
                JOBS.clear();
        }

        /** Total changes still waiting to be put back, across all active replays. */
        public static int pending() {
                int n = 0;
                // Counts changes not yet tried, including ones that will be skipped.
                for (Job j : JOBS) n += j.changes.size() - j.next;
                return n;
        }

        public static Casting.Failure check(SpellForms.Context ctx) {
                // When disabled, the spell reports an unknown form rather than a failure of its
                // own.
                if (!QConfig.get(QConfig.REWIND_ENABLED)) return Casting.Failure.UNKNOWN_FORM;
                if (Hexes.weighed(ctx.caster())) return Casting.Failure.HEXED;
                long now = ctx.level().getGameTime();
                return TimeRecorder.depth(ctx.caster().getUUID(), now) >= 55
                                ? Casting.Failure.NONE : Casting.Failure.NO_HISTORY;
        }

        public static void cast(SpellForms.Context ctx) {
                ServerPlayer caster = ctx.caster();
                ServerLevel level = ctx.level();

                // Maximum depth scales with the spell's runes().duration(), and maximum radius
                // with SPELL_SIZE. For example, SPELL_SIZE 0.5 gives 1.5× the configured radius.
                double maxSeconds = QConfig.get(QConfig.REWIND_MAX_SECONDS) * ctx.spell().runes().duration();
                double maxRadius = QConfig.get(QConfig.REWIND_MAX_RADIUS)
                                * (1.0 + caster.getAttributeValue(QAttributes.SPELL_SIZE));
                double base = QConfig.get(QConfig.REWIND_BASE);
                double rate = QConfig.get(QConfig.REWIND_RATE);

                // The spell's own cost was already taken from the pool; count it as available,
                // then shrink the charge until the wave is affordable.
                ManaPool mana = QAttachments.mana(caster);
                double available = mana.mana() + ctx.spell().manaCost();
                // Creative casters can afford any wave.
                if (caster.getAbilities().instabuild) available = 1.0e9;

                // Charge above 1 is capped before the affordability search.
                double charge = RewindMath.affordable(Math.min(1.0, ctx.charge()), available,
                                base, rate, maxSeconds, maxRadius);
                if (charge < 0) {
                        // Even the minimum wave is too far out of reach: return the spell's own cost.
                        mana.set(mana.mana() + ctx.spell().manaCost());
                        caster.displayClientMessage(Component.translatable("quintessence.fail.no_mana"), true);
                        return;
                }
                int radius = RewindMath.radius(charge, maxRadius);
                double seconds = RewindMath.seconds(charge, maxSeconds);

                // Charge whatever the wave costs beyond the spell's own cost.
                double extra = RewindMath.cost(base, rate, radius, seconds) - ctx.spell().manaCost();
                if (extra > 0 && !caster.getAbilities().instabuild) mana.spend((float) extra);

                // Seconds become ticks, so 4.5 s is 90 ticks.
                Result result = run(caster, level, radius, (int) Math.round(seconds * 20.0));

                // Cooldown scales with depth between the two configured bounds, applied one tick later.
                int cooldown = RewindMath.cooldown(seconds, maxSeconds,
                                QConfig.get(QConfig.REWIND_COOLDOWN), QConfig.get(QConfig.REWIND_MIN_COOLDOWN));
                ServerTasks.later(level, 1, () -> {
                        caster.getData(QAttachments.COOLDOWNS)
                                        .start(ctx.spell().id(), level.getGameTime(), cooldown);
                        caster.syncData(QAttachments.COOLDOWNS);
                });

                caster.displayClientMessage(Component.translatable("quintessence.rewind.done",
                                (int) Math.round(seconds), radius, result.creatures(), result.blocksQueued()), true);
        }

        /** Rewinds creatures and queues block changes within {@code radius} over the last
         *  {@code windowTicks} ticks, without touching mana or cooldowns. */
        public static Result run(ServerPlayer caster, ServerLevel level, int radius, int windowTicks) {
                long now = level.getGameTime();
                long since = now - windowTicks;
                Vec3 at = caster.position();

                Fx.play(level, FxKind.RING, at.add(0, 0.1, 0), 0xB8A0FF, radius);
                Fx.play(level, FxKind.VORTEX, at.add(0, 1, 0), 0xB8A0FF, radius * 0.5f);
                level.playSound(null, at.x, at.y, at.z, QSounds.REWIND_WHOOSH.get(),
                        SoundSource.PLAYERS, 1.0f, 1.0f);

                // Creatures first, then blocks.
                int moved = 0;
                // The cube query is trimmed to a sphere. The caster is excluded here and added
                // only when configured, so it appears at most once.
                List<LivingEntity> who = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class,
                                new AABB(at, at).inflate(radius),
                                e -> e.isAlive() && e != caster && e.distanceToSqr(at) <= radius * radius));
                if (QConfig.get(QConfig.REWIND_CASTER)) who.add(caster);
                for (LivingEntity e : who) {
                        // Other players are only carried back when they are the caster's allies.
                        if (e instanceof ServerPlayer p && p != caster && !Allies.friend(caster, p)) continue;
                        // Armor stands are not rewound.
                        if (e instanceof ArmorStand) continue;
                        TimeRecorder.Snap snap = TimeRecorder.at(e.getUUID(), since, 10);
                        // A snapshot in another dimension, or more than 1.5× the radius from the
                        // centre (2.25 is 1.5 squared), is skipped. At radius 8 that limit is 12
                        // blocks.
                        if (snap == null || !snap.dimension().equals(level.dimension())
                                        || snap.at().distanceToSqr(at) > radius * radius * 2.25) continue;
                        Fx.play(level, FxKind.BURST, e.position().add(0, e.getBbHeight() / 2, 0), 0xB8A0FF, 0.6f);
                        // Players go through teleportTo, which also moves them on their client.
                        // Other creatures are set in place with moveTo.
                        if (e instanceof ServerPlayer p) p.teleportTo(level, snap.x(), snap.y(), snap.z(),
                                        snap.yRot(), snap.xRot());
                        else { e.moveTo(snap.x(), snap.y(), snap.z(), snap.yRot(), snap.xRot());
                               e.setYHeadRot(snap.yRot()); }
                        // Being replayed into a place is not falling the whole way there.
                        e.setDeltaMovement(Vec3.ZERO);
                        e.fallDistance = 0f;
                        // Marks the zeroed motion to be sent to clients.
                        e.hurtMarked = true;
                        // Health is clamped to between 0.5 and the current maximum. A snapshot
                        // near zero cannot kill, and a lowered maximum cannot be exceeded.
                        e.setHealth(Math.min(e.getMaxHealth(), Math.max(0.5f, snap.health())));
                        Fx.play(level, FxKind.BURST, snap.at().add(0, e.getBbHeight() / 2, 0), 0xB8A0FF, 0.6f);
                        moved++;
                }

                // Pull the block changes out of history and queue the restore.
                List<TimeRecorder.Change> changes =
                                TimeRecorder.changesIn(level.dimension(), at, radius, since);
                // Taken out of history so a later rewind cannot queue the same changes again.
                TimeRecorder.remove(changes);
                if (!changes.isEmpty()) JOBS.add(new Job(level, caster, changes));
                return new Result(changes.size(), moved, windowTicks / 20.0, radius);
        }

        public static void tick() {
                if (JOBS.isEmpty()) return;
                // One budget is shared by all jobs this tick. A change that is skipped still
                // spends one unit.
                int budget = QConfig.get(QConfig.REWIND_BLOCKS_PER_TICK);
                Iterator<Job> it = JOBS.iterator();
                while (it.hasNext() && budget > 0) {
                        Job job = it.next();
                        while (budget > 0 && job.next < job.changes.size()) {
                                TimeRecorder.Change ch = job.changes.get(job.next++);
                                budget--;
                                if (!job.level.isLoaded(ch.pos())) continue;
                                // The world moved on since this was recorded — don't fight the present.
                                BlockState now = job.level.getBlockState(ch.pos());
                                // Restores only when the block still holds the recorded result.
                                // Blocks with block entities and unloaded positions are never
                                // restored.
                                if (now != ch.after() || now.hasBlockEntity()) continue;
                                // Skip claimed land when configured to.
                                if (QConfig.get(QConfig.REWIND_RESPECT_CLAIMS)
                                                && Claims.claimed(job.level, ch.pos())) continue;
                                // Flag 3 updates neighbours and sends the change to clients.
                                job.level.setBlock(ch.pos(), ch.before(), 3);
                                job.done++;
                        }
                        // A job ends once every change has been tried, whether or not it was
                        // restored.
                        if (job.next >= job.changes.size()) {
                                it.remove();
                                if (job.caster.isAlive()) {
                                        Fx.play(job.level, FxKind.RING,
                                                        job.caster.position().add(0, 0.1, 0), 0xE0D0FF, 3.0f);
                                }
                        }
                }
        }
}
