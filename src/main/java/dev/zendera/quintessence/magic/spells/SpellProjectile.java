package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.FxSource;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.reactions.HitKind;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.network.ClientSink;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QEntities;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A flying spell shot.
 * - Synced for rendering: an int colour, a float size and an int style. The
 * client draws the shot from these alone; the live `spell` exists
 * server-side only.
 * - Behaviour reads the live `CompiledSpell` (path, splitting, pierce, drop,
 * range) server-side.
 */
public class SpellProjectile extends Projectile {

    /**
     * The client never has the spell, so everything the renderer needs travels in these three
     * values.
     */
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(SpellProjectile.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(SpellProjectile.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> STYLE =
            SynchedEntityData.defineId(SpellProjectile.class, EntityDataSerializers.INT);

    /**
     * Null on the client. On the server a null spell means the shot is discarded on its first
     * tick.
     */
    private CompiledSpell spell;
    /** What any impact reports as damage: SPELL by default. */
    private HitKind hitKind = HitKind.SPELL;
    private float damage;
    private int life;
    private int maxLife = 100;
    private int piercesLeft;
    /**
     * Entity ids already struck: these are skipped for hits and homing, and cleared when a
     * boomerang turns back.
     */
    private final Set<Integer> hitIds = new HashSet<>();
    // Homing state: the current pick, kept between the steer's re-scans.
    private LivingEntity homingTarget;
    private Rune.Path path;
    private double strength;
    private Vec3 baseDir = Vec3.ZERO;
    private float speed;
    private double dropAccel;
    private double dropRange;
    private int bouncesLeft;
    private boolean returning;

    public SpellProjectile(EntityType<? extends SpellProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * Launch from the caster along their aim. SPLIT fires a fan of shots, each
     * at reduced damage, as many as its strength (at least two).
     */
    public static SpellProjectile shoot(ServerLevel level, LivingEntity caster, CompiledSpell spell, float damage) {
        Vec3 dir = CastOrigin.direction(caster, spell.range());

        if (spell.runes().has(Rune.Path.SPLIT)) {
            // Strength 1 or below fires 3 shots; otherwise strength rounded, at least 2. Strength
            // 4.4 gives 4.
            int n = Math.max(2, (int) Math.round(spell.runes().strength() <= 1 ? 3 : spell.runes().strength()));
            SpellProjectile first = null;
            for (int i = 0; i < n; i++) {
                // Spread 12 degrees apart and centred on the aim: n = 3 gives -12, 0, +12; n = 4
                // gives -18, -6, +6, +18.
                float yaw = (float) Math.toRadians((i - (n - 1) / 2.0) * 12);
                SpellProjectile p = shootFrom(level, caster, spell, damage * 0.6f, CastOrigin.hand(caster), dir.yRot(yaw));
                if (first == null) first = p;
            }
            // Only the first shot of the fan is returned.
            return first;
        }

        return shootFrom(level, caster, spell, damage, CastOrigin.hand(caster), dir);
    }

    /** The damage kind this shot reports as; SPELL unless set otherwise. */
    public HitKind hitKind() { return hitKind; }

    public SpellProjectile withHitKind(HitKind kind) {
        this.hitKind = kind;
        return this;
    }

    /** Launch from an explicit point and direction. */
    public static SpellProjectile shootFrom(ServerLevel level, LivingEntity caster, CompiledSpell spell, float damage,
                                            Vec3 from, Vec3 dir) {
        SpellProjectile p = new SpellProjectile(QEntities.SPELL_PROJECTILE.get(), level);
        p.setOwner(caster);
        p.spell = spell;
        p.damage = damage;
        p.speed = spell.speed();
        // Lifetime in ticks is range over speed, rounded up and at least 1: range 30 at speed 1.5
        // lasts 20 ticks.
        p.maxLife = Math.max(1, (int) Math.ceil(spell.range() / p.speed));
        p.piercesLeft = spell.pierce();
        p.path = spell.runes().path().orElse(null);
        // Drop applies only with no path, so path steering is never fought by the pull.
        p.dropAccel = p.path == null ? spell.dropAccel() : 0;
        p.dropRange = spell.range();
        p.strength = Math.max(0.1, spell.runes().strength());
        // Bounces are twice the strength, rounded, at least 1: strength 1.5 gives 3.
        if (p.path == Rune.Path.BOUNCE) p.bouncesLeft = Math.max(1, (int) Math.round(p.strength * 2));
        // Doubled so the shot has time to fly back.
        if (p.path == Rune.Path.BOOMERANG) p.maxLife *= 2;
        p.baseDir = dir.normalize();

        p.entityData.set(COLOR, spell.color());
        // 0.25 plus 0.08 per block of radius, capped at 0.75: radius 3 gives 0.49.
        p.entityData.set(SIZE, 0.25f + Math.min(0.5f, spell.radius() * 0.08f));
        p.entityData.set(STYLE, spell.style());

        p.setPos(from.x, from.y, from.z);
        p.setDeltaMovement(p.baseDir.scale(p.speed));
        ProjectileUtil.rotateTowardsMovement(p, 1.0f);
        level.addFreshEntity(p);
        return p;
    }

    /** Steer this tick: shape the velocity by the path. */
    private void steer() {
        if (path == null || speed <= 0) return;
        Vec3 v = getDeltaMovement();
        switch (path) {
            case HOMING -> {
                // Curve toward the nearest valid living target within a cone
                // ahead of the current heading.
                LivingEntity owner = getOwner() instanceof LivingEntity l ? l : null;
                Vec3 dir = v.normalize();

                // Re-scan every 4 ticks, or when the current pick is gone or already hit.
                LivingEntity best = homingTarget;
                // life only advances on the server, which is the only side that steers.
                if (best == null || !best.isAlive() || hitIds.contains(best.getId()) || life % 4 == 0) {
                    best = null;
                    double bestScore = Double.MAX_VALUE;
                    for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                            getBoundingBox().inflate(16), e -> e.isAlive() && e != owner
                            && !hitIds.contains(e.getId()) && SpellHits.targets(spell, owner, e))) {
                        Vec3 to = e.position().add(0, e.getBbHeight() / 2, 0).subtract(position());
                        double dist = to.length();
                        if (dist < 1.0e-3) continue;
                        // Dot product below 0.35 means more than roughly 70 degrees off the
                        // heading.
                        if (to.scale(1 / dist).dot(dir) < 0.35) continue; // cone
                        if (dist < bestScore) { bestScore = dist; best = e; }
                    }
                    homingTarget = best;
                }
                if (best != null) {
                    Vec3 want = best.position().add(0, best.getBbHeight() / 2, 0)
                            .subtract(position()).normalize();
                    // Strength widens how hard the shot may turn toward its pick.
                    double turn = Math.min(1.0, 0.12 * strength);
                    // Blends the heading toward the target by `turn` and renormalises, so speed is
                    // kept: strength 2 turns 24% per tick.
                    setDeltaMovement(dir.scale(1 - turn).add(want.scale(turn)).normalize().scale(speed));
                }
            }
            // Pulls down a little more every tick and never renormalises, so the shot speeds up as
            // it falls.
            case ARC -> setDeltaMovement(v.add(0, -0.035 * strength, 0));
            case ZIGZAG -> {
                // Switches side every 4 ticks, yawing up to 56 degrees off baseDir. The velocity
                // is rebuilt from baseDir each tick rather than built up.
                double side = (life / 4) % 2 == 0 ? 1 : -1;
                float angle = (float) Math.toRadians(28 * Math.min(2, strength) * side);
                setDeltaMovement(baseDir.yRot(angle).scale(speed));
            }
            case SPIRAL -> {
                Vec3 axis = baseDir;
                // Near-vertical aim gets the x axis, as the cross product would vanish.
                Vec3 across = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0)
                        : axis.cross(new Vec3(0, 1, 0)).normalize();
                Vec3 up = across.cross(axis).normalize();
                // The phase turns 0.7 radians per tick; the sideways swing reaches at most 0.7 of
                // speed.
                double a = life * 0.7;
                double r = 0.35 * Math.min(2, strength);
                setDeltaMovement(axis.scale(speed)
                        .add(across.scale(Math.cos(a) * r * speed))
                        .add(up.scale(Math.sin(a) * r * speed)));
            }
            case BOOMERANG -> {
                // Turns back after a quarter of its life, and may strike the same entities again
                // on the way home.
                if (!returning && life > maxLife / 4) {
                    returning = true;
                    hitIds.clear();
                }
                if (returning && getOwner() != null) {
                    Vec3 home = getOwner().position().add(0, getOwner().getBbHeight() * 0.6, 0);
                    Vec3 to = home.subtract(position());
                    // Within 1.5 blocks of the owner the shot is removed with no impact.
                    if (to.lengthSqr() < 1.5 * 1.5) {
                        discard();
                        return;
                    }
                    Vec3 dir = v.normalize();
                    // Steers 20% toward the owner each tick at constant speed.
                    setDeltaMovement(dir.scale(0.8).add(to.normalize().scale(0.2)).normalize().scale(speed));
                }
            }
            default -> {}
        }
    }

    /**
     * Filled on the client only.
     */
    private final ArrayDeque<Vec3> trail = new ArrayDeque<>();
    private static final int TRAIL_POINTS = 14;

    /** The body colour for the renderer's tail. */
    public int colour() {
        return entityData.get(COLOR);
    }

    /** The body size, used to scale the tail to the shot. */
    public float size() {
        return entityData.get(SIZE);
    }

    /** The style the renderer draws the tail as. */
    public int style() {
        return entityData.get(STYLE);
    }

    /** Recent tick positions, oldest first, trimmed to a short window: the tail. */
    public List<Vec3> trail() {
        return new ArrayList<>(trail);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults shown until the server's values arrive.
        builder.define(COLOR, 0xFFFFFF);
        builder.define(SIZE, 0.3f);
        builder.define(STYLE, 0);
    }

    @Override
    public void tick() {
        super.tick();

        // Server-side expiry; a shot without a spell is discarded at once.
        if (!level().isClientSide && (spell == null || ++life > maxLife)) {
            // A shot expiring in the air still impacts where it is.
            if (spell != null) impact(position());
            discard();
            return;
        }

        // The drop steer, server-side, from the live spell.
        if (!level().isClientSide) {
            if (dropAccel > 0) {
                // The pull depends on distance flown, taken as ticks times speed.
                double pull = ProjectileDrop.pull(life * (double) speed, dropRange, QConfig.get(QConfig.DROP_START), dropAccel);
                if (pull > 0) {
                    setDeltaMovement(getDeltaMovement().add(0, -pull, 0));
                    // Flags the changed velocity for sending to clients.
                    hurtMarked = true;
                }
            }

            // The path steer: each shape bends the flight its own way.
            steer();
            if (isRemoved()) return; // a finished boomerang is gone, not ticked again
        }

        // Runs after steering so the hit test follows this tick's final velocity.
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !level().isClientSide) {
            // Effects raised during the hit are credited to the owner's id, or -1 with no owner.
            try (FxSource.Scope ignored = FxSource.as(getOwner() == null ? -1 : getOwner().getId())) {
                onHit(hit);
            }
            if (isRemoved()) return;
        }

        // Read after any bounce, so a reflected shot moves from its new position and velocity.
        Vec3 next = position().add(getDeltaMovement());

        if (level().isClientSide) {
            // The tail: recent positions recorded for the renderer.
            trail.addLast(position());
            while (trail.size() > TRAIL_POINTS) trail.removeFirst();

            // A couple of trail particles along this tick's movement.
            Vec3 d = getDeltaMovement();
            for (int i = 0; i < 2; i++) {
                ClientSink.trail.trail(
                        getX() + d.x * i / 2, getY() + d.y * i / 2, getZ() + d.z * i / 2,
                        entityData.get(COLOR),
                        entityData.get(SIZE),
                        entityData.get(STYLE),
                        tickCount * 2 + i,
                        d.x,
                        d.y,
                        d.z,
                        getOwner() == null ? -1 : getOwner().getId());
            }
        }

        // Moves by hand; Projectile's base tick does not move it.
        setPos(next);
        ProjectileUtil.rotateTowardsMovement(this, 0.5f);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Each entity is struck at most once per pass.
        if (!super.canHitEntity(target) || !(target instanceof LivingEntity) || hitIds.contains(target.getId())) return false;
        // Without a spell, as on the client, any living entity counts as a hit.
        if (spell == null) return true;
        LivingEntity owner = getOwner() instanceof LivingEntity l ? l : null;
        // The shot spares its own caster, except a returning boomerang.
        if (target == owner && !returning) return false;
        return SpellHits.targets(spell, owner, target);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // On the client, or with no spell, the shot simply vanishes without effect.
        if (!(level() instanceof ServerLevel) || spell == null) {
            discard();
            return;
        }
        if (result.getEntity() instanceof LivingEntity target) {
            LivingEntity caster = getOwner() instanceof LivingEntity l ? l : null;
            SpellHits.hit(spell, caster, this, target, damage, result.getLocation());

            hitIds.add(target.getId());
            // A pierce keeps the shot alive and skips the impact and area damage.
            if (piercesLeft > 0) {
                piercesLeft--;
                // A pierce pops a small burst in the spell's colour.
                Fx.play((ServerLevel) level(), FxKind.BURST, result.getLocation(), spell.color(), 0.5f, spell.style());
                return; // keep flying
            }
            // The direct target is passed on to the area damage.
            impact(result.getLocation(), target);
        }
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);

        // Reflects only the velocity part along the struck face's axis.
        if (bouncesLeft > 0 && spell != null) {
            bouncesLeft--;
            Vec3 v = getDeltaMovement();
            v = switch (result.getDirection().getAxis()) {
                case X -> new Vec3(-v.x, v.y, v.z);
                case Y -> new Vec3(v.x, -v.y, v.z);
                case Z -> new Vec3(v.x, v.y, -v.z);
            };
            setDeltaMovement(v);
            // The new heading becomes the base for later path steering.
            baseDir = v.normalize();
            // Nudge off the face so the bounce does not re-collide this tick.
            setPos(result.getLocation().add(v.normalize().scale(0.2)));
            if (level() instanceof ServerLevel level) {
                Fx.play(level, FxKind.BURST, result.getLocation(), spell.color(), 0.4f, spell.style());
            }
            return;
        }

        if (spell != null) impact(result.getLocation());
        discard();
    }

    /**
     * The shot's arrival: the burst, the impact effect, a carried spell
     * released at this point, and area damage if the spell has a radius.
     */
    private void impact(Vec3 pos) {
        impact(pos, null);
    }

    private void impact(Vec3 pos, LivingEntity alreadyHit) {
        if (!(level() instanceof ServerLevel level)) return;
        Fx.play(level, FxKind.BURST, pos, spell.color(), 0.8f, spell.style());

        SpellFx.impact(level, spell, pos, spell.radius());

        // A carried spell fires here, scaled by this shot's share of the full damage.
        if (spell.carried().isPresent() && getOwner() instanceof ServerPlayer owner) {
            // The carried spell scales by this shot's share: a split shot at 0.6 damage carries at
            // 0.6. Full damage 0 gives 1.
            double full = spell.damage(1.0f);
            Fusion.carry(spell, owner, level, pos, full > 0 ? (float) (damage / full) : 1f);
        }

        if (spell.radius() > 0) {
            LivingEntity caster = getOwner() instanceof LivingEntity l ? l : null;
            // Area damage is 0.6 of the shot's own damage.
            SpellHits.area(spell, caster, this, pos, spell.radius(), damage * 0.6f, alreadyHit);
        }
    }

    // No persisted state: a live shot is not saved.
    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
