package dev.zendera.quintessence.magic.morph;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.ManaCost;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;

/**
 * The form a player is wearing: which creature, what it can do, and what you owe the
 * mana pool for as long as you keep it.
 */
public final class Morphs {

    public enum Reason {
        /** Pressed the key again, or took a new form. */
        KEY,
        /** The wearer died. */
        DEATH,
        /** The mana for the next second could not be paid. */
        NO_MANA,
        /** Leaving the server. */
        LOGOUT,
        /** No room for the form. */
        NO_ROOM,
        /** An admin turned morphing off with you in a shape. */
        DISABLED
    }

    /**
     * A single fixed id, so the hop bonus can be present at most once.
     */
    private static final ResourceLocation HOP =
            ResourceLocation.fromNamespaceAndPath("quintessence", "morph_hop");

    /** Persistent flag marking flight granted by a morph, so only that flight is taken back. */
    private static final String FLY_TAG = "quintessence_morph_fly";

    /** Jump strength added to hopping forms. */
    private static final float HOP_JUMP = 0.28f;

    private Morphs() {}

    public static MorphState state(Player p) {
        // hasData is checked first so a plain query never creates the attachment.
        return p.hasData(QAttachments.MORPH) ? p.getData(QAttachments.MORPH) : MorphState.NONE;
    }

    public static Optional<MorphForm> active(Player p) {
        return state(p).active();
    }

    public static boolean morphed(Player p) {
        return state(p).on();
    }

    /**
     * The size a morphed player should have right now, or null when not morphed into a
     * known creature.
     */
    public static EntityDimensions dimensions(Player p, Pose pose) {
        Optional<MorphForm> form = active(p);
        if (form.isEmpty() || form.get().isPlayer()) return null;
        // A kind missing from the registry leaves the player at normal size.
        var type = BuiltInRegistries.ENTITY_TYPE.getOptional(form.get().kind()).orElse(null);
        if (type == null) return null;
        // The type's base size; the pose is ignored.
        return type.getDimensions();
    }

    /** Player forms need a recorded kill; creature forms need a bestiary entry. */
    public static boolean earned(ServerPlayer p, MorphForm form) {
        if (form == null) return false;
        if (form.isPlayer()) {
            // With player forms off in config, every player form is unearned, even with a recorded
            // kill.
            return QConfig.get(QConfig.MORPH_ALLOW_PLAYERS)
                    && p.getData(QAttachments.MORPH_PLAYERS).killed().containsKey(form.player().get());
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(form.kind()).orElse(null);
        // The player type itself is never a creature form. Faces come only from kill records.
        if (type == null || type == EntityType.PLAYER) return false;
        // Only living types with default attributes.
        if (!DefaultAttributes.hasSupplier(type)) return false;
        // Needs a bestiary count above zero for this exact kind.
        return Progression.of(p).bestiary().getOrDefault(form.kind(), 0) > 0;
    }

    /** Whether the creature's bounding box fits at the player's position. */
    public static boolean fits(ServerPlayer p, MorphForm form) {
        if (form.isPlayer()) return true;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(form.kind()).orElse(null);
        if (type == null) return false;
        // Box of the type's base size at the player's feet, tested for collisions ignoring the
        // player itself.
        var box = type.getDimensions().makeBoundingBox(p.position());
        return p.level().noCollision(p, box);
    }

    // ---- choosing -----------------------------------------------------------------

    /** Sets the chosen form, if it has been earned. */
    public static void choose(ServerPlayer p, ResourceLocation kind, Optional<UUID> player) {
        // For a player form the kind argument is unused. The form comes from the kill record and
        // is null without one, which earned rejects.
        MorphForm form = player.isPresent()
                ? p.getData(QAttachments.MORPH_PLAYERS).form(player.get())
                : MorphForm.creature(kind);
        // An unearned choice is dropped silently and the previous choice stays.
        if (!earned(p, form)) return;
        p.setData(QAttachments.MORPH_CHOICE, new MorphChoice(Optional.of(form)));
    }

    // ---- putting it on and taking it off ------------------------------------------

    /** Put the form on. Assumes the caller has already checked that it is earned and fits. */
    public static void start(ServerPlayer p, MorphForm form) {
        // Switching ends the old form first, so its abilities are taken back before the new ones
        // go on.
        if (morphed(p)) end(p, Reason.KEY, false);
        // Set first: the size refresh and the tick size check both read the form from this state.
        p.setData(QAttachments.MORPH, new MorphState(Optional.of(form), p.level().getGameTime()));
        p.refreshDimensions();
        applyAbilities(p, form);
        if (p.level() instanceof ServerLevel level) {
            Fx.play(level, FxKind.BURST, p.position().add(0, p.getBbHeight() / 2f, 0), 0xB98CFF, 1.1f);
            Fx.play(level, FxKind.RING, p.position().add(0, 0.1, 0), 0xB98CFF, 1.6f);
        }
        p.displayClientMessage(
                Component.translatable("quintessence.morph.start", name(form)), true);
    }

    /** End the form and take back the abilities it granted. */
    public static void end(ServerPlayer p, Reason why, boolean tell) {
        MorphState s = state(p);
        // Even when not morphed, leftover flight or jump bonus is taken back, so calling end twice
        // does no harm.
        if (!s.on()) {
            takeAbilities(p);
            return;
        }
        // Cleared before taking abilities and resizing, so both see the player as unmorphed.
        p.setData(QAttachments.MORPH, MorphState.NONE);
        takeAbilities(p);
        p.refreshDimensions();
        // Death and logout end silently, with no effect and no message.
        boolean quiet = why == Reason.LOGOUT || why == Reason.DEATH;
        if (p.level() instanceof ServerLevel level && !quiet) {
            Fx.play(level, FxKind.RING, p.position().add(0, 0.1, 0), 0xB98CFF, 1.4f);
        }
        if (tell && !quiet) {
            p.displayClientMessage(
                    Component.translatable("quintessence.morph.end."
                            + why.name().toLowerCase(Locale.ROOT)), true);
        }
    }

    private static void applyAbilities(ServerPlayer p, MorphForm form) {
        MorphKinds kinds = form.isPlayer() ? MorphKinds.NONE
                : MorphKinds.of(p.level(), BuiltInRegistries.ENTITY_TYPE
                        .getOptional(form.kind()).orElse(EntityType.PIG));
        var abilities = p.getAbilities();

        if (kinds.flies()) {
            // Flight the player already had is left alone and not flagged, so ending the form will
            // not take it away.
            if (!abilities.mayfly) {
                abilities.mayfly = true;
                p.getPersistentData().putBoolean(FLY_TAG, true);
                p.onUpdateAbilities();
            }
        } else {
            // A form that cannot fly takes back only flight flagged as granted by a morph.
            takeFlight(p);
        }

        // Hopping forms jump higher.
        var jump = p.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null) {
            // Checked both ways so the once-a-second reapply neither stacks the bonus nor leaves a
            // stale one. Transient modifiers are not saved with the player.
            if (kinds.hops() && !jump.hasModifier(HOP)) {
                jump.addTransientModifier(
                        new AttributeModifier(HOP, HOP_JUMP, AttributeModifier.Operation.ADD_VALUE));
            }
            if (!kinds.hops() && jump.hasModifier(HOP)) jump.removeModifier(HOP);
        }

        // Swimming forms get water breathing and dolphin's grace while in water.
        if (kinds.swims() && p.isInWater()) {
            p.addEffect(new MobEffectInstance(
                    MobEffects.WATER_BREATHING, 60, 0, true, false, false));
            p.addEffect(new MobEffectInstance(
                    MobEffects.DOLPHINS_GRACE, 60, 0, true, false, false));
        }
    }

    private static void takeAbilities(ServerPlayer p) {
        takeFlight(p);
        var jump = p.getAttribute(Attributes.JUMP_STRENGTH);
        if (jump != null && jump.hasModifier(HOP)) jump.removeModifier(HOP);
    }

    private static void takeFlight(ServerPlayer p) {
        // Only flight flagged by a morph is ever taken back.
        if (!p.getPersistentData().getBoolean(FLY_TAG)) return;
        p.getPersistentData().remove(FLY_TAG);
        // Creative and spectator keep their own flight, but the flag is still cleared.
        if (p.isCreative() || p.isSpectator()) return;
        p.getAbilities().mayfly = false;
        p.getAbilities().flying = false;
        p.onUpdateAbilities();
    }

    /** Server side of a login: clear a flag that should not survive it. */
    public static void cleanLogin(ServerPlayer p) {
        // Only when no form is active; a form still worn keeps its abilities.
        if (!morphed(p)) takeAbilities(p);
    }

    // ---- upkeep -------------------------------------------------------------------

    /**
     * Charge the rent. Called once a second from the player tick.
     *
     * <p>Costs the configured mana per second outside creative, and ends the form when it
     * cannot be paid or morphing is disabled.
     */
    public static void upkeep(ServerPlayer p) {
        Optional<MorphForm> form = active(p);
        if (form.isEmpty()) return;
        // Checked every second, so turning morphing or player forms off also ends forms already
        // worn.
        if (!QConfig.get(QConfig.MORPH_ENABLED)
                || (form.get().isPlayer() && !QConfig.get(QConfig.MORPH_ALLOW_PLAYERS))) {
            end(p, Reason.DISABLED, true);
            return;
        }
        // Instabuild players skip the charge, but not the config checks above.
        if (!p.getAbilities().instabuild) {
            double cost = QConfig.get(QConfig.MORPH_MANA_PER_SECOND);
            // A cost of zero or less is free. Otherwise the form ends when payForPower returns
            // zero or less.
            if (cost > 0 && ManaCost.payForPower(p, (float) cost) <= 0) {
                end(p, Reason.NO_MANA, true);
                return;
            }
        }
        // Reapplied every second so swim effects refresh and abilities follow any tag reload.
        applyAbilities(p, form.get());
    }

    public static Component name(MorphForm form) {
        if (form.isPlayer()) {
            return Component.literal(form.name());
        }
        return BuiltInRegistries.ENTITY_TYPE.getOptional(form.kind())
                .map(EntityType::getDescription)
                .orElse(Component.literal(form.kind().toString()));
    }
}
