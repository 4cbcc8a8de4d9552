/*
 * Matches a newly applied element against the elements already marked on a target and fires the
 * best-fitting reaction. score and find rank every registered reaction for a pair. onElementHit
 * prunes the target's aura and tries each live mark in turn. It then either runs one reaction
 * (consuming the mark, starting the cooldown, and playing a burst, a sound and a client payload)
 * or marks the new element. Reaction effects run inside the reentry guard of ElementHits, so they
 * cannot set off further element hits.
 */
package dev.zendera.quintessence.magic.reactions;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.api.event.ElementReactionEvent;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.effects.EffectEngine;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.network.ReactionCallPayload;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public final class Reactions {
    private Reactions() {
    }

    /**
     * Unordered reactions try both assignments and keep the better one; for example, first [fire]
     * and second [] scored for water then fire gives 0 forward (if water has no fire component)
     * and 3 + 1 = 4 backward.
     */
    public static int score(Reaction r, ResourceLocation a, ResourceLocation b,
                            Function<ResourceLocation, List<ResourceLocation>> components) {
        int forward = pair(r.first(), a, r.second(), b, components);
        int backward = r.ordered() ? 0 : pair(r.first(), b, r.second(), a, components);
        return Math.max(forward, backward);
    }

    private static int pair(List<ResourceLocation> s1, ResourceLocation e1,
                            List<ResourceLocation> s2, ResourceLocation e2,
                            Function<ResourceLocation, List<ResourceLocation>> components) {
        int x = side(s1, e1, components);
        int y = side(s2, e2, components);
        return (x != 0 && y != 0) ? x + y : 0;
    }

    /**
     * Per-side score: 1 for an empty wildcard list, 3 for an exact id, 2 when one of the element's
     * components is listed, else 0; pair needs both sides nonzero.
     */
    private static int side(List<ResourceLocation> side, ResourceLocation e,
                            Function<ResourceLocation, List<ResourceLocation>> components) {
        if (side.isEmpty()) return 1;
        if (side.contains(e)) return 3;
        for (ResourceLocation c : components.apply(e)) {
            if (side.contains(c)) return 2;
        }
        return 0;
    }

    public static Optional<Map.Entry<ResourceLocation, Reaction>> find(
            net.minecraft.core.Registry<Reaction> reactions, ResourceLocation a, ResourceLocation b,
            Function<ResourceLocation, List<ResourceLocation>> components) {
        // An element never reacts with itself.
        if (a.equals(b)) return Optional.empty();
        Map.Entry<ResourceLocation, Reaction> best = null;
        int bestScore = 0;
        for (Map.Entry<net.minecraft.resources.ResourceKey<Reaction>, Reaction> entry : reactions.entrySet()) {
            Reaction r = entry.getValue();
            int s = score(r, a, b, components);
            // A higher score always wins; on equal scores only a strictly higher priority replaces
            // the current best, so an equal-priority tie keeps whichever entry the registry
            // yielded first.
            if (s == 0 || s < bestScore
                    || s == bestScore && (best == null || r.priority() <= best.getValue().priority())) {
                continue;
            }
            bestScore = s;
            best = java.util.Map.entry(entry.getKey().location(), r);
        }
        return Optional.ofNullable(best);
    }

    public static void onElementHit(ServerLevel level, LivingEntity caster, LivingEntity target, Entity direct,
                                    ResourceLocation element, float damage) {
        onElementHit(level, caster, target, direct, element, damage, true);
    }

    public static void onElementHit(ServerLevel level, LivingEntity caster, LivingEntity target, Entity direct,
                                    ResourceLocation element, float damage, boolean mayReact) {
        if (!target.isAlive()) return;

        long now = level.getGameTime();
        ElementAura aura = target.getData(QAttachments.AURA);
        // Expired marks are dropped before anything reads the aura, so active and consume only see
        // live ones.
        aura.prune(now);

        Registry<dev.zendera.quintessence.magic.elements.Element> elements = dev.zendera.quintessence.magic.elements.Elements.registry(level.registryAccess());
        Registry<Reaction> reactions = level.registryAccess().registryOrThrow(QDatapackRegistries.REACTION);
        Function<ResourceLocation, List<ResourceLocation>> components =
                e -> elements.getOptional(e).map(dev.zendera.quintessence.magic.elements.Element::components).orElse(List.of());

        // Marks are tried in HashMap order, so when several could react, which one does is not
        // fixed; the first match wins and the rest stay.
        if (mayReact && aura.canReact(now)) {
            for (ResourceLocation marked : aura.active(now)) {
                Optional<Map.Entry<ResourceLocation, Reaction>> found = find(reactions, marked, element, components);
                if (found.isEmpty()) continue;
                Reaction r = found.get().getValue();
                // The marked element is consumed and the incoming one is never marked, so a
                // reaction clears both sides of the pair.
                aura.consume(marked);
                aura.startReactionCooldown(now, QConfig.get(QConfig.REACTION_COOLDOWN_TICKS));

                // The burst and the effects are centred at the mid-height of the target's bounding
                // box.
                Vec3 at = target.position().add(0, target.getBbHeight() / 2.0F, 0);
                Fx.play(level, FxKind.BURST, at, r.color(), 1.4f);
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                        new ReactionCallPayload(target.getId(), caster == null ? -1 : caster.getId(),
                                found.get().getKey(), r.color()));
                r.sound().flatMap(BuiltInRegistries.SOUND_EVENT::getOptional).ifPresent(s ->
                        level.playSound(null, target.getX(), target.getY(), target.getZ(), s, SoundSource.PLAYERS, 1.0f, 1.0f));
                float hit = damage;
                // The finally block keeps the counter balanced if an effect throws; otherwise
                // every later hit would be refused.
                ElementHits.enterReaction();
                try {
                    SpellDamage.during(2, () -> EffectEngine.applyAll(r.effects(),
                        new EffectEngine.Context(level, caster, target, direct, at, hit, 1.0, r.color())));
                } finally {
                    ElementHits.leaveReaction();
                }
                target.syncData(QAttachments.AURA);
                NeoForge.EVENT_BUS.post(new ElementReactionEvent(caster, target, found.get().getKey(), marked, element));
                return;
            }
        }

        // Reached when no reaction fired or reacting was not allowed; marking an element that is
        // already present just resets its expiry to now plus the window.
        aura.mark(element, now, QConfig.get(QConfig.REACTION_WINDOW_TICKS));
        target.syncData(QAttachments.AURA);
    }
}
