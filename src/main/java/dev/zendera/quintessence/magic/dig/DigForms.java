package dev.zendera.quintessence.magic.dig;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaCost;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.spells.CastOrigin;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * The four digging forms. The forms never break blocks themselves — they validate, plan the cells,
 * and submit them to {@link DigQueue}.
 *
 * <p>The check methods name a {@link Casting.Failure} when the cast cannot go ahead.
 */
public final class DigForms {
    /** Looking straight down or up by this much is a vertical dig, not a corridor. */
    static final double STEEP = 0.8;
    /** Rune radius per step of widening. */
    static final double WIDEN = 1.5;
    /** Slice size of the hunger's plan. */
    static final int HUNGER_SLICE = 24;

    private DigForms() {}

    /** A corridor's shape: where it starts on the axis, which way it runs, and which way is up. */
    public record Tunnel(BlockPos start, Direction forward, Direction up) {}

    /**
     * The corridor a look direction digs. Facing level, the corridor starts in front of the feet and
     * runs forward; looking steeply up it starts above the head and rises; looking steeply down it
     * starts below the feet and sinks.
     */
    public static Tunnel tunnelAt(BlockPos feet, Vec3 look, float yRot) {
        Direction side = Direction.fromYRot(yRot);
        // The look vector is a unit vector, so a y of 0.8 or more either way means pitched past
        // about 53 degrees. A vertical corridor keeps the facing as its "up", so its cross-section
        // still lines up with where the caster faces.
        if (look.y <= -STEEP) return new Tunnel(feet.below(), Direction.DOWN, side);
        // Two blocks above the feet is the cell just over a two-block-tall player's head.
        if (look.y >= STEEP) return new Tunnel(feet.above(2), Direction.UP, side);
        return new Tunnel(feet.relative(side), side, Direction.UP);
    }

    /** Widening steps from the rune radius: floor(radius / 1.5), with a small rounding margin. */
    static int widen(CompiledSpell spell) {
        // Radius 3.0 gives 2 steps and 4.4 gives 2. The 0.01 keeps a float sum such as 2.9999 from
        // landing on 1 instead of 2.
        return (int) Math.floor(spell.runes().radius() / WIDEN + 0.01);
    }

    // ---- validation ----

    private static Casting.Failure basic(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        if (Hexes.weighed(p)) return Casting.Failure.HEXED;
        if (DigGuard.general(c.level()) != DigGuard.Verdict.OK) return Casting.Failure.NO_PLACE;
        return Casting.Failure.NONE;
    }

    /** Refuses when the caster is weighed by a hex or digging is refused here. */
    public static Casting.Failure checkTunnel(SpellForms.Context c) {
        return basic(c);
    }

    /** Area adds one thing to the basic check: there must be a block in reach to aim at. */
    public static Casting.Failure checkArea(SpellForms.Context c) {
        Casting.Failure f = basic(c);
        if (f != Casting.Failure.NONE) return f;
        return aim(c.caster(), reach(c)) == null ? Casting.Failure.NO_PLACE : Casting.Failure.NONE;
    }

    /** The beam needs only the basic check. */
    public static Casting.Failure checkBeam(SpellForms.Context c) {
        return basic(c);
    }

    /**
     * Devour needs an aimed block the hunger may consume, and enough mana for the spell plus the
     * configured hunger mana; otherwise it refuses with no place or no mana.
     */
    public static Casting.Failure checkDevour(SpellForms.Context c) {
        Casting.Failure f = basic(c);
        if (f != Casting.Failure.NONE) return f;
        BlockHitResult hit = aim(c.caster(), reach(c));
        if (hit == null || !hungry(c.level(), c.caster()).test(hit.getBlockPos()))
            return Casting.Failure.NO_PLACE;
        return ManaCost.canPay(c.caster(), c.spell().manaCost() + (float) QConfig.get(QConfig.DIG_HUNGER_MANA))
                ? Casting.Failure.NONE : Casting.Failure.NO_MANA;
    }

    // ---- the carves ----

    /** Digs a corridor along the caster's look, widened by the rune radius and as long as the range. */
    public static void tunnel(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        CompiledSpell spell = c.spell();
        DigPower power = power(c);
        int n = widen(spell);
        // Each widening step adds a column on both sides and a row on top, so n = 2 gives a
        // corridor 5 wide and 4 high.
        int width = 1 + 2 * n;
        int height = 2 + n;
        // The range is rounded and held to 1..64, matching DigPlan's side clamp.
        int length = Math.max(1, Math.min(64, Math.round(spell.range())));
        Tunnel t = tunnelAt(p.blockPosition(), p.getLookAngle(), p.getYRot());
        // The tunnel block count caps the corridor, the vein extension and the submitted budget
        // alike.
        List<List<BlockPos>> plan = withVein(c.level(),
                DigPlan.line(t.start(), t.forward(), t.up(), width, height, length, power.tunnelBlocks()),
                spell.vein(), power.tunnelBlocks());
        DigQueue.submit(p, plan, style(c.level(), spell), power, power.tunnelBlocks(), spell.speed());
    }

    /** Digs a sphere around the aimed block; a ring effect plays when the queue accepts it. */
    public static void area(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        CompiledSpell spell = c.spell();
        DigPower power = power(c);
        BlockHitResult hit = aim(p, reach(c));
        if (hit == null) return;
        // The definition radius plus the widening is scaled by shape size, rounded, and held to
        // 1..maxRadius. Radius 2, widening 1 and size 1.5 give 4.5, which rounds to 5.
        int radius = Math.max(1, Math.min(power.maxRadius(),
                (int) Math.round((spell.def().radius() + widen(spell)) * spell.shapeMult().size())));
        List<List<BlockPos>> plan = withVein(c.level(),
                DigPlan.sphere(hit.getBlockPos(), radius, power.areaBlocks()), spell.vein(), power.areaBlocks());
        DigStyle style = style(c.level(), spell);
        if (DigQueue.submit(p, plan, style, power, power.areaBlocks(), spell.speed()) == DigGuard.Verdict.OK)
            DigEffects.ring(c.level(), hit.getLocation(), style, radius);
    }

    /** The aimed mining beam: one pulse digs the aimed block (plus vein). */
    public static void beam(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        CompiledSpell spell = c.spell();
        DigPower power = power(c);
        // The pulse runs before aiming, so a beam that hits nothing still pulses.
        DigBeam.pulse(p, spell.def().pulseTicks());
        BlockHitResult hit = aim(p, reach(c));
        if (hit == null) return;
        DigStyle style = style(c.level(), spell);
        Fx.beam(c.level(), CastOrigin.hand(p), hit.getLocation(),
                spell.color(), 0.8f, spell.style());
        BlockPos pos = hit.getBlockPos();
        // A spot the queue is already working on gets no new work.
        if (DigQueue.isBusyAt(c.level(), pos)) return;
        List<List<BlockPos>> plan = withVein(c.level(),
                DigPlan.single(pos), spell.vein(), power.areaBlocks());
        // The budget is the planned cell count, at least 1.
        DigQueue.submit(p, plan, style, power, Math.max(1, DigPlan.count(plan)), spell.speed());
    }

    /** The hunger: floods outward from the aimed block, as far as the mana budget allows. */
    public static void devour(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        CompiledSpell spell = c.spell();
        // This power comes from DigPower.hunger, not from the speed-scaled caster power used by
        // the other forms.
        DigPower power = DigPower.hunger(p, spell.speed());
        BlockHitResult hit = aim(p, reach(c));
        if (hit == null) return;
        int budget = hungerBudget(p, power.manaPerBlock());
        List<List<BlockPos>> plan = DigPlan.virus(hit.getBlockPos(), budget,
                QConfig.get(QConfig.DIG_HUNGER_DOWN), HUNGER_SLICE, hungry(c.level(), p));
        // The plan is empty only when the budget is zero or the aimed block itself may not be
        // consumed.
        if (plan.isEmpty()) return;
        DigStyle style = style(c.level(), spell);
        if (DigQueue.submit(p, plan, style, power, budget, spell.speed()) == DigGuard.Verdict.OK)
            DigEffects.ring(c.level(), hit.getLocation(), style, 3.0f);
    }

    // ---- derivations ----

    /**
     * How many blocks the hunger may take: floor((mana + carried item mana) / manaPerBlock), capped
     * by config.
     */
    public static int hungerBudget(ServerPlayer p, double manaPerBlock) {
        double mana = p.getData(QAttachments.MANA).mana() + ManaCost.itemMana(p);
        // Mana 12 at 0.5 per block gives 24 blocks before the config cap. The 0.05 floor keeps a
        // zero cost from dividing by zero, and the result is never negative.
        return (int) Math.max(0, Math.min(QConfig.get(QConfig.DIG_HUNGER_MAX),
                Math.floor(mana / Math.max(0.05, manaPerBlock))));
    }

    /**
     * May the hunger consume {@code pos}? It must be loaded and inside the world border, not air, a
     * fluid, unbreakable or on the never-list, not hold items, and — unless config allows it — not
     * be a player-placed block.
     */
    static Predicate<BlockPos> hungry(ServerLevel level, ServerPlayer p) {
        // The flag is read once, when the predicate is built, not per cell.
        boolean playerBlocks = QConfig.get(QConfig.DIG_HUNGER_PLAYER_BLOCKS);
        // Height, loading and border come first, so block state is read only for those cells.
        return pos -> level.isInWorldBounds(pos) && level.isLoaded(pos)
                && level.getWorldBorder().isWithinBounds(pos)
                && !(level.getBlockState(pos).isAir())
                && !(level.getBlockState(pos).getBlock() instanceof LiquidBlock)
                && !(level.getBlockState(pos).getDestroySpeed(level, pos) < 0f)
                && !DigGuard.never(level.getBlockState(pos))
                && !(level.getBlockState(pos).hasBlockEntity()
                        && DigGuard.holdsItems(level, pos, level.getBlockState(pos)))
                && (playerBlocks || !PlacedBlocks.was(level, pos));
    }

    /**
     * Vein runes: from every ore in the plan, flood through touching blocks of the same kind (all 26
     * neighbours), up to {@code extra} per ore and within {@code cap} overall, and append the found
     * blocks as one more slice.
     */
    public static List<List<BlockPos>> withVein(ServerLevel level,
            List<List<BlockPos>> plan, int extra, int cap) {
        // With no vein runes, the same plan object comes back.
        if (extra <= 0) return plan;
        // Insertion order keeps ore starts in plan order and drops cells the plan lists twice.
        Set<BlockPos> have = new LinkedHashSet<>();
        for (List<BlockPos> s : plan) have.addAll(s);
        List<BlockPos> added = new ArrayList<>();
        // A plan already at the cap gets no vein cells.
        int room = Math.max(0, cap - have.size());
        // This loop runs over a copy because have grows inside it. Cells found by a flood
        // therefore never start a flood of their own.
        for (BlockPos start : new ArrayList<>(have)) {
            if (room <= 0) break;
            BlockState state = level.getBlockState(start);
            // Only ore-tagged cells start a flood. The flood then follows the exact block of its
            // start, so it does not join a different block, even a variant of the same ore.
            if (!state.is(Tags.Blocks.ORES)) continue;
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(start);
            int taken = 0;
            while (!queue.isEmpty() && taken < extra && room > 0) {
                BlockPos at = queue.poll();
                for (int dx = -1; dx <= 1 && taken < extra && room > 0; dx++)
                for (int dy = -1; dy <= 1 && taken < extra && room > 0; dy++)
                for (int dz = -1; dz <= 1 && taken < extra && room > 0; dz++) {
                    BlockPos next = at.offset(dx, dy, dz);
                    // The zero offset is already in have, so the 27-step loop reaches 26
                    // neighbours.
                    if (have.contains(next) || !level.getBlockState(next).is(state.getBlock())) continue;
                    have.add(next.immutable());
                    added.add(next.immutable());
                    queue.add(next.immutable());
                    taken++;
                    room--;
                }
            }
        }
        if (added.isEmpty()) return plan;
        List<List<BlockPos>> out = new ArrayList<>(plan);
        // Vein cells go last, after every planned slice.
        out.add(List.copyOf(added));
        return List.copyOf(out);
    }

    /** The caster's power with blocks per second scaled by the spell's speed (at least 0.25). */
    private static DigPower power(SpellForms.Context c) {
        DigPower base = DigPower.of(c.caster());
        double speed = c.spell().speed();
        // A speed below 0.25, zero or negative included, still digs at a quarter of the base rate.
        return new DigPower(base.tunnelBlocks(), base.areaBlocks(), base.reach(),
                base.blocksPerSecond() * Math.max(0.25, speed), base.manaPerBlock(),
                base.tier(), base.hardnessScale());
    }

    /** The spell's range (at least 1), capped by the caster's dig reach. */
    private static double reach(SpellForms.Context c) {
        // A range under 1 is raised to 1 before the reach cap applies.
        return Math.min(DigPower.of(c.caster()).reach(), Math.max(1.0f, c.spell().range()));
    }

    /** The cast's material: element, weights, fortune and silk touch. */
    public static DigStyle style(ServerLevel level, CompiledSpell spell) {
        return DigStyle.of(level.registryAccess(), spell.element(),
                spell.weights(), spell.fortune(), spell.silk());
    }

    /** Block trace along the look up to {@code reach}; null on miss (fluids are ignored). */
    static BlockHitResult aim(ServerPlayer p, double reach) {
        Vec3 from = p.getEyePosition();
        Vec3 to = from.add(p.getLookAngle().scale(reach));
        BlockHitResult hit = p.level().clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return hit.getType() == HitResult.Type.MISS ? null : hit;
    }
}
