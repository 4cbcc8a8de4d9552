package dev.zendera.quintessence.magic.necro;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.magic.spells.SpellForms;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Raise spell: raises the caster's chosen soul kind ({@link Souls#chosen()}) as a
 * thrall.
 *
 * <p>The catalogue and policy live in {@link Thralls}; this class is form glue.
 */
public final class RaiseForm {
    private RaiseForm() {
    }

    /**
     * Where new thralls go: on the face of the block the caster looks at, else a
     * short way ahead in the caster's horizontal facing.
     */
    public static Vec3 place(ServerPlayer p) {
        // Looks up to 12 blocks ahead and ignores fluids.
        HitResult hit = p.pick(12.0, 0, false);
        if (hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK)
            return Vec3.atBottomCenterOf(b.getBlockPos().relative(b.getDirection()));
        // Dropping Y keeps a steep look from aiming into the ground. Looking straight up or down
        // leaves a zero vector, so the point is the caster's own position.
        Vec3 look = p.getLookAngle().multiply(1, 0, 1).normalize(); // HORIZONTAL facing
        return p.position().add(look.scale(2.5));
    }

    /**
     * The raise gate chain: checks whether the chosen kind can be raised, tells the
     * caster why not, and maps the result to a cast failure.
     */
    public static Casting.Failure check(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        // Chosen kind is empty only when the player holds no souls at all.
        ResourceLocation kind = Thralls.souls(p).chosen().orElse(null);
        if (kind == null) return Casting.Failure.NO_SOULS;
        Thralls.Result r = Thralls.check(p, kind);
        // Called for every result; message itself decides which ones show a line.
        message(p, r, kind);
        // An exhaustive enum switch, so a new Result value fails to compile until it is mapped
        // here.
        return switch (r) {
            case OK -> Casting.Failure.NONE;
            case DISABLED -> Casting.Failure.UNKNOWN_FORM;
            case HEXED -> Casting.Failure.HEXED;
            case NO_SOULS -> Casting.Failure.NO_SOULS;
            case UNKNOWN_KIND, NOT_ENOUGH_KILLS -> Casting.Failure.NOT_RAISABLE;
            case NO_PLACE -> Casting.Failure.NO_PLACE;
            case LIMIT, RESERVATION, SERVER_CAP -> Casting.Failure.THRALL_LIMIT;
        };
    }

    public static void cast(SpellForms.Context c) {
        ServerPlayer p = c.caster();
        ResourceLocation kind = Thralls.souls(p).chosen().orElse(null);
        // The kind is read again at cast time, since souls may have changed after check.
        if (kind == null) return;
        // Placement is taken when the cast fires, not when it was checked.
        Thralls.Result r = Thralls.raise(p, kind, place(p), c.spell().runes().duration());
        if (r != Thralls.Result.OK) message(p, r, kind);
    }

    /** Some refusals get an actionbar line explaining them. */
    private static void message(ServerPlayer p, Thralls.Result r, ResourceLocation kind) {
        // Unregistered kinds are shown by their id path.
        Component name = BuiltInRegistries.ENTITY_TYPE.getOptional(kind)
                .<Component>map(EntityType::getDescription).orElse(Component.literal(kind.getPath()));
        switch (r) {
            case NO_SOULS -> p.displayClientMessage(Component.translatable("quintessence.thrall.need_souls",
                    name, ThrallDef.of(p.server.registryAccess(), kind).map(ThrallDef::souls).orElse(1),
                    Thralls.souls(p).count(kind)), true);
            case LIMIT -> p.displayClientMessage(Component.translatable("quintessence.thrall.limit",
                    Thralls.slotsUsed(p), Thralls.limit(p)), true);
            case RESERVATION -> p.displayClientMessage(Component.translatable("quintessence.thrall.reservation",
                    Math.round(Thralls.reserved(p) * 100),
                    Math.round(QConfig.get(QConfig.THRALL_RESERVATION_CAP) * 100)), true);
            case NOT_ENOUGH_KILLS -> p.displayClientMessage(Component.translatable("quintessence.thrall.need_kills",
                    name, ThrallDef.of(p.server.registryAccess(), kind).map(ThrallDef::bestiary).orElse(0),
                    Progression.of(p).bestiary().getOrDefault(kind, 0)), true);
            case OK, DISABLED, HEXED, UNKNOWN_KIND, NO_PLACE, SERVER_CAP -> {
            }
        }
    }
}
