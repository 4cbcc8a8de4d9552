package dev.zendera.quintessence.magic.tether;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.PlayerCleanup;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.magic.spells.SpellHits;
import dev.zendera.quintessence.network.Fx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Tethered creatures — two creatures bound so that damage taken by one is partly shared with the other.
 *
 * <p>Cast Tether on a creature and it binds to the nearest suitable creature within reach of it.
 * While bound, a configured share of any damage either one takes is dealt to the other as magic
 * damage attributed to the caster.
 *
 * <p>The share is dealt with {@code invulnerableTime} cleared, and the {@link #sharing} guard is set
 * while it lands so the shared damage is not passed back again.
 */
public final class Tethers {

        /**
         * Holds only static state and handlers, so it is never instantiated.
         */
        private Tethers() {}

        /** Ticks a cast or re-cast keeps a link alive. */
        static final int GRACE = 25;

        /** One binding: the two creatures, the caster it obeys, and where to validate it. */
        public record Link(UUID owner, UUID a, UUID b, ResourceKey<Level> dimension, long until) {
                /**
                 * Copy with only the expiry moved; owner, pair and dimension are kept.
                 */
                Link kept(long until) {
                        return new Link(owner, a, b, dimension, until);
                }
        }

        /** By caster; tracked by PlayerCleanup. */
        private static final Map<UUID, Link> LINKS = PlayerCleanup.track(new HashMap<>());

        /** Re-entrancy guard for the share damage — see the class docs. */
        private static boolean sharing;

        /**
         * A caster who already owns a link passes without a new pair search, since cast renews a
         * link that is still valid.
         */
        public static Casting.Failure check(SpellForms.Context ctx) {
                if (Hexes.weighed(ctx.caster())) return Casting.Failure.HEXED;
                if (LINKS.containsKey(ctx.caster().getUUID())) return Casting.Failure.NONE;
                return pair(ctx) == null ? Casting.Failure.NO_PLACE : Casting.Failure.NONE;
        }

        public static void cast(SpellForms.Context ctx) {
                ServerPlayer caster = ctx.caster();
                ServerLevel level = ctx.level();
                long now = level.getGameTime();

                Link link = LINKS.get(caster.getUUID());
                if (link != null && valid(level.getServer(), link)) {
                        // A living tether is renewed, not duplicated — re-casts only re-arm.
                        LINKS.put(caster.getUUID(), link.kept(now + GRACE));
                        return;
                }
                LivingEntity[] pair = pair(ctx);
                if (pair == null) {
                        caster.displayClientMessage(Component.translatable("quintessence.tether.none"), true);
                        return;
                }
                // Keyed by caster, so each caster owns at most one link and this replaces any
                // stale one. The link lasts GRACE ticks (25) unless it is cast again.
                LINKS.put(caster.getUUID(), new Link(caster.getUUID(), pair[0].getUUID(), pair[1].getUUID(),
                                level.dimension(), now + GRACE));
                // The sound plays at the first creature only.
                level.playSound(null, pair[0].getX(), pair[0].getY(), pair[0].getZ(),
                                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.9f, 1.4f);
                // A burst over both bound creatures.
                Fx.play(level, FxKind.BURST,
                                pair[0].position().add(0, pair[0].getBbHeight() / 2, 0), ctx.spell().color(),
                                0.8f, ctx.spell().style());
                Fx.play(level, FxKind.BURST,
                                pair[1].position().add(0, pair[1].getBbHeight() / 2, 0), ctx.spell().color(),
                                0.8f, ctx.spell().style());
        }

        /** The creature under the caster's gaze, and its nearest tiable partner within reach — or null. */
        private static LivingEntity[] pair(SpellForms.Context ctx) {
                ServerPlayer caster = ctx.caster();
                CompiledSpell spell = ctx.spell();
                Vec3 eye = caster.getEyePosition();
                // A spell range of zero or less falls back to 20 blocks.
                Vec3 reach = eye.add(caster.getLookAngle().scale(
                                spell.range() > 0 ? spell.range() : 20.0));
                // The ray stops at the first solid block, so a creature behind a wall cannot be
                // picked.
                HitResult block = ctx.level().clip(new ClipContext(eye, reach,
                                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                if (block.getType() != HitResult.Type.MISS) reach = block.getLocation();

                // Searches a box around the ray grown by 1, with each candidate's box grown by
                // 0.3, among entities tie accepts.
                EntityHitResult hit = ProjectileUtil.getEntityHitResult(ctx.level(), caster, eye, reach,
                                new AABB(eye, reach).inflate(1.0),
                                e -> tie(spell, caster, e), 0.3f);
                if (hit == null || !(hit.getEntity() instanceof LivingEntity first)) return null;

                double radius = QConfig.get(QConfig.TETHER_PARTNER_RADIUS);
                // The query box is a cube, and the squared-distance check trims it to a sphere of
                // the configured radius.
                List<LivingEntity> near = ctx.level().getEntitiesOfClass(LivingEntity.class,
                                first.getBoundingBox().inflate(radius),
                                e -> e != first && tie(spell, caster, e)
                                                && e.distanceToSqr(first) <= radius * radius);
                // The nearest candidate wins. The comparison is strict, so on a tie the one found
                // first is kept.
                LivingEntity partner = null;
                for (LivingEntity e : near) {
                        if (partner == null || e.distanceToSqr(first) < partner.distanceToSqr(first)) partner = e;
                }
                return partner == null ? null : new LivingEntity[] { first, partner };
        }

        /** What a tether may bind — a living, non-boss thing the spell may target, other than the caster. */
        static boolean tie(CompiledSpell spell, ServerPlayer caster, Entity e) {
                // Bosses are excluded by tag, and SpellHits decides whom this spell may target at
                // all.
                return e instanceof LivingEntity living && living.isAlive() && living != caster
                                && !e.getType().is(Tags.EntityTypes.BOSSES)
                                && SpellHits.targets(spell, caster, e);
        }

        /** The tether that binds this entity, if any. */
        public static Optional<Link> of(Entity entity) {
                // Linear scan over all links. Nothing stops two casters binding the same creature;
                // then whichever HashMap iteration meets first is returned, in no fixed order.
                for (Link link : LINKS.values()) {
                        if (link.a().equals(entity.getUUID()) || link.b().equals(entity.getUUID())) {
                                return Optional.of(link);
                        }
                }
                return Optional.empty();
        }

        /** Number of active links. */
        public static int count() {
                return LINKS.size();
        }

        /** Drops the link owned by this caster. */
        public static void release(UUID caster) {
                // No effect when the caster owns no link. No break sound is played.
                LINKS.remove(caster);
        }

        /**
         * A link holds only while its level exists, both ends are loaded there and alive, and they
         * stay within TETHER_BREAK. getEntity yields null for an unloaded end, which fails the
         * instanceof test.
         */
        private static boolean valid(MinecraftServer server, Link link) {
                ServerLevel level = server.getLevel(link.dimension());
                if (level == null) return false;
                Entity a = level.getEntity(link.a());
                Entity b = level.getEntity(link.b());
                if (!(a instanceof LivingEntity la) || !(b instanceof LivingEntity lb)
                                || !la.isAlive() || !lb.isAlive()) return false;
                double limit = QConfig.get(QConfig.TETHER_BREAK);
                return la.distanceToSqr(lb) <= limit * limit;
        }

        /**
         * Shares damage in both directions. Damage to a shares with b and the reverse, and the
         * guard stops the share from bouncing back.
         */
        @SubscribeEvent
        public static void onDamage(LivingDamageEvent.Post event) {
                // Our own share lands through here too — the guard sees it and stops there.
                if (sharing || LINKS.isEmpty()) return;
                // Damage fully blocked or absorbed has nothing to share.
                if (event.getNewDamage() <= 0) return;
                if (!(event.getEntity().level() instanceof ServerLevel level)) return;

                Entity hurt = event.getEntity();
                Link link = of(hurt).orElse(null);
                // A hit taken in a dimension other than the link's is ignored.
                if (link == null || !level.dimension().equals(link.dimension())
                                || !valid(level.getServer(), link)) return;
                // The partner is whichever end was not hurt.
                Entity partner = level.getEntity(hurt.getUUID().equals(link.a()) ? link.b() : link.a());
                if (!(partner instanceof LivingEntity living) || !living.isAlive()) return;

                // For example, 10 damage at a share of 0.5 deals 5 to the partner.
                float share = (float) (event.getNewDamage() * QConfig.get(QConfig.TETHER_SHARE));
                if (share <= 0) return;

                // With the owner offline, plain magic damage with no attacker is used.
                ServerPlayer owner = level.getServer().getPlayerList().getPlayer(link.owner());
                DamageSource source = owner != null ? level.damageSources().indirectMagic(owner, owner)
                                : level.damageSources().magic();
                // The finally block clears the flag even if hurt throws. A flag left set would
                // stop all sharing for good.
                sharing = true;
                try {
                        // Re-deal the share — clearing the window so it strikes for real, not into i-frames.
                        living.invulnerableTime = 0;
                        living.hurt(source, share);
                } finally {
                        sharing = false;
                }
                // The beam is drawn whether or not hurt accepted the damage.
                Fx.beam(level,
                                hurt.position().add(0, hurt.getBbHeight() / 2, 0),
                                living.position().add(0, living.getBbHeight() / 2, 0), 0xA8E4FF, 0.8f);
        }

        private static final int PERF_ONTICK = Perf.section("Tethers.onTick");

        @SubscribeEvent
        public static void onTick(ServerTickEvent.Post event) {
                long perfStart = Perf.start();
                try {
                // This early return still passes through finally, so the timing section is always
                // closed.
                if (LINKS.isEmpty()) return;
                MinecraftServer server = event.getServer();
                // Links are removed through the iterator so the map can change while it is being
                // walked.
                Iterator<Link> it = LINKS.values().iterator();
                while (it.hasNext()) {
                        Link link = it.next();
                        ServerLevel level = server.getLevel(link.dimension());
                        // Ends at expiry, so a tether that is not cast again lasts 25 ticks. It
                        // also ends as soon as its level is gone or valid fails.
                        if (level == null || level.getGameTime() >= link.until() || !valid(server, link)) {
                                it.remove();
                                if (level != null) end(level, link);
                                continue;
                        }
                        // The bond draws itself: a beam and a line of motes between the two, every 5 ticks.
                        if (level.getGameTime() % 5 == 0) {
                                // valid just passed for this link, so both ends are loaded living
                                // entities here.
                                Entity a = level.getEntity(link.a());
                                Entity b = level.getEntity(link.b());
                                Vec3 pa = a.position().add(0, a.getBbHeight() / 2, 0);
                                Vec3 pb = b.position().add(0, b.getBbHeight() / 2, 0);
                                Fx.beam(level, pa, pb, 0xA8E4FF, 0.8f);
                                // Roughly one mote per 0.6 blocks; the endpoints are skipped. For
                                // example, 6 blocks apart gives 10 segments and 9 motes.
                                int motes = Math.max(2, (int) (pa.distanceTo(pb) / 0.6));
                                for (int i = 1; i < motes; i++) {
                                        Vec3 p = pa.lerp(pb, i / (double) motes);
                                        level.sendParticles(ParticleTypes.END_ROD,
                                                        p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
                                }
                        }
                }
                } finally {
                        Perf.stop(PERF_ONTICK, perfStart);
                }
        }

        /**
         * Plays the break sound at end a only, and only while it is loaded.
         */
        private static void end(ServerLevel level, Link link) {
                Entity a = level.getEntity(link.a());
                if (a != null) {
                        level.playSound(null, a.getX(), a.getY(), a.getZ(),
                                        SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 0.8f, 1.2f);
                }
        }

        /** Links are runtime state and do not outlive the server. */
        @SubscribeEvent
        public static void onStopped(ServerStoppedEvent event) {
                LINKS.clear();
        }
}
