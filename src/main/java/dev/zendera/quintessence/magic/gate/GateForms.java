/*
 * Spell effects for gates and anchors, each with a check method that reports NO_PLACE when it
 * cannot run and an action method that performs it. The doorway effect pairs a wall the caster
 * aims at with a wall near their recall destination or home and replaces any gate the caster
 * already owns; the anchor effect records the caster's block as a travel anchor.
 */
package dev.zendera.quintessence.magic.gate;

import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.network.Fx;

import java.awt.Color;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.portal.DimensionTransition;

public final class GateForms {

    private GateForms() {
    }

    /**
     * Returns the hue-opposite colour with saturation and brightness raised to at least 0.55 and
     * 0.85; pure red 0xFF0000 has hue 0, shifts to 0.5 and yields cyan 0x00FFFF. The mask drops
     * the alpha byte HSBtoRGB sets.
     */
    public static int complement(int rgb) {
        float[] hsb = Color.RGBtoHSB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF, null);
        return Color.HSBtoRGB((hsb[0] + 0.5f) % 1f, Math.max(0.55f, hsb[1]), Math.max(0.85f, hsb[2])) & 0xFFFFFF;
    }

    public static Casting.Failure checkPortal(SpellForms.Context c) {
        return Gates.canShoot(c.caster(), c.spell().range()) ? Casting.Failure.NONE : Casting.Failure.NO_PLACE;
    }

    public static void portal(SpellForms.Context c) {
        int a = c.spell().color();
        Gates.shoot(c.caster(), a, complement(a),
                c.spell().range(), c.spell().runes().duration());
    }

    /**
     * Prefers the recall destination; otherwise uses the level and position of the home
     * transition.
     */
    static GlobalPos home(ServerPlayer p) {
        Optional<GlobalPos> spot = dev.zendera.quintessence.magic.travel.Recall.destination(p);
        if (spot.isPresent()) {
            return spot.get();
        }
        DimensionTransition transition = dev.zendera.quintessence.magic.travel.Recall.home(p);
        return GlobalPos.of(transition.newLevel().dimension(), BlockPos.containing(transition.pos()));
    }

    /**
     * Empty if gates are disabled, no wall is targeted within reach, either dimension is
     * blacklisted, the home level is absent, no wall lies within 6 blocks of home, or the far
     * centre is in the same dimension and under 2 blocks (squared 4) from the near one.
     */
    static Optional<GateEnd[]> doorway(ServerPlayer p, double reach) {
        if (!Gates.enabled()) {
            return Optional.empty();
        }
        Optional<GateEnd> near = Gates.target(p, reach);
        if (near.isEmpty() || Gates.blacklisted(near.get().dimension())) {
            return Optional.empty();
        }

        GlobalPos far = home(p);
        net.minecraft.server.level.ServerLevel level = p.server.getLevel(far.dimension());
        if (level == null || Gates.blacklisted(far.dimension().location())) {
            return Optional.empty();
        }

        Optional<GateEnd> twin = Gates.nearWall(level,
                net.minecraft.world.phys.Vec3.atBottomCenterOf(far.pos()), 6.0);
        if (twin.isEmpty()) {
            return Optional.empty();
        }

        if (twin.get().dimension().equals(near.get().dimension())
                && twin.get().center().distanceToSqr(near.get().center()) < 4.0) {
            return Optional.empty();
        }
        return Optional.of(new GateEnd[]{near.get(), twin.get()});
    }

    public static Casting.Failure checkDoorway(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        Optional<GateEnd[]> ends = doorway(p, c.spell().range());
        return ends.isPresent() && Gates.placeFree(p.server, Gates.mine(p), ends.get()[0])
                ? Casting.Failure.NONE : Casting.Failure.NO_PLACE;
    }

    public static void doorway(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        Optional<GateEnd[]> ends = doorway(p, c.spell().range());
        if (ends.isEmpty()) {
            return;
        }

        net.minecraft.server.MinecraftServer server = p.server;
        // The caster's existing gate is closed before the new one is opened, so a failed open
        // leaves the caster with none.
        Gates.mine(p).ifPresent(id -> Gates.close(server, id));

        int a = c.spell().color();
        // Lifetime is configured seconds times the duration rune, rounded: 60 × 1.5 gives 90 s, an
        // expiry 1800 ticks past the gate clock; a non-positive result passes -1 instead. The long
        // cast keeps seconds × 20 from overflowing int.
        int seconds = (int) Math.round(dev.zendera.quintessence.core.QConfig.get(
                dev.zendera.quintessence.core.QConfig.GATE_LIFETIME_SECONDS)
                * c.spell().runes().duration());
        Gate gate = Gate.of(Optional.of(p.getUUID()), "conjured", a, complement(a),
                seconds <= 0 ? -1 : Gates.clock(server) + (long) seconds * 20L)
                .withEnd(0, ends.get()[0]).withEnd(1, ends.get()[1]);
        if (!Gates.open(server, gate)) {
            p.displayClientMessage(Component.translatable("quintessence.gate.no_room"), true);
        }
    }

    public static Casting.Failure checkAnchor(SpellForms.Context c) {
        ServerPlayer p = c.caster();

        // Reads the config flag directly rather than Gates.enabled(), and checks the caster's
        // current dimension.
        return dev.zendera.quintessence.core.QConfig.get(dev.zendera.quintessence.core.QConfig.GATES_ENABLED)
                && !Gates.blacklisted(p.level().dimension().location())
                ? Casting.Failure.NONE : Casting.Failure.NO_PLACE;
    }

    public static void anchor(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        net.minecraft.server.level.ServerLevel level = p.serverLevel();

        dev.zendera.quintessence.magic.travel.AnchorList.mark(p,
                GlobalPos.of(level.dimension(), p.blockPosition()));

        Fx.play(level, dev.zendera.quintessence.api.FxKind.RING,
                p.position().add(0, 0.05, 0), c.spell().color(), 1.4f);
        Fx.play(level, dev.zendera.quintessence.api.FxKind.PILLAR,
                p.position(), c.spell().color(), 6f);
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.PLAYERS, 0.8f, 1.4f);

        p.displayClientMessage(Component.translatable("quintessence.anchor.set",
                dev.zendera.quintessence.magic.travel.AnchorList.of(p).places().size(),
                dev.zendera.quintessence.core.QConfig.get(
                        dev.zendera.quintessence.core.QConfig.ANCHOR_MAX)), true);
    }
}
