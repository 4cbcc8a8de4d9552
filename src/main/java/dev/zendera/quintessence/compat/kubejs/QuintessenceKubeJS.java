/*
 * Connects the mod to KubeJS: init subscribes one listener per mod event type on the NeoForge bus.
 * Each listener wraps the event, posts it to the matching server script handler and turns a
 * script's cancel into a cancel of the original event. registerEvents makes the handler group
 * visible to scripts, registerBindings exposes ScriptApi under the name Quintessence, and
 * registerRecipeSchemas adds a crushing recipe schema.
 */
package dev.zendera.quintessence.compat.kubejs;

import dev.zendera.quintessence.api.event.ElementReactionEvent;
import dev.zendera.quintessence.api.event.ProgressEvent;
import dev.zendera.quintessence.api.event.SpellCastEvent;
import dev.zendera.quintessence.api.event.SpellHitEvent;
import dev.zendera.quintessence.compat.script.ScriptApi;
import dev.zendera.quintessence.core.Quintessence;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.EventResult;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.component.IngredientComponent;
import dev.latvian.mods.kubejs.recipe.component.ItemStackComponent;
import dev.latvian.mods.kubejs.recipe.component.NumberComponent;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;

/** KubeJS plugin: relays the mod's events to scripts and registers bindings and recipe schemas. */
public class QuintessenceKubeJS implements KubeJSPlugin {

    /** A second {@code init} would double every bridge. */
    private static boolean bridged;

    @Override
    public void init() {
        // The flag is static, so the guard holds across plugin instances, and it is never reset,
        // so the listeners stay for the life of the process.
        if (bridged) return;
        bridged = true;
        // Each line pairs an event type with its handler and wrapper; the pre-cast and post-cast
        // events both land in CastEvent-shaped objects, the post one adding mana spent.
        bridge(SpellCastEvent.Pre.class, QuintessenceKubeEvents.SPELL_CAST, QuintessenceKubeEvents.CastEvent::new);
        bridge(SpellCastEvent.Post.class, QuintessenceKubeEvents.SPELL_CAST_DONE, QuintessenceKubeEvents.CastDoneEvent::new);
        bridge(SpellHitEvent.class, QuintessenceKubeEvents.SPELL_HIT, QuintessenceKubeEvents.HitEvent::new);
        bridge(ElementReactionEvent.class, QuintessenceKubeEvents.ELEMENT_REACTION, QuintessenceKubeEvents.ReactionEvent::new);
        bridge(ProgressEvent.MasteryRank.class, QuintessenceKubeEvents.MASTERY_RANK, QuintessenceKubeEvents.MasteryEvent::new);
        bridge(ProgressEvent.HunterTier.class, QuintessenceKubeEvents.HUNTER_TIER, QuintessenceKubeEvents.TierEvent::new);
        bridge(ProgressEvent.ChallengeDone.class, QuintessenceKubeEvents.CHALLENGE_DONE, QuintessenceKubeEvents.MilestoneEvent::new);
        bridge(ProgressEvent.TitleEarned.class, QuintessenceKubeEvents.TITLE_EARNED, QuintessenceKubeEvents.MilestoneEvent::new);
        bridge(ProgressEvent.SpellKill.class, QuintessenceKubeEvents.SPELL_KILL, QuintessenceKubeEvents.KillEvent::new);
    }

    /** Relay one NeoForge event into a KubeJS handler as a script event of the handler's type. */
    private static <E extends Event> void bridge(Class<E> type, EventHandler handler, Function<E, KubeEvent> wrap) {
        Consumer<E> listener = event -> {
            // Skips building a wrapper and posting when no script has subscribed, so a handler
            // nobody uses costs one check per event.
            if (!handler.hasListeners()) return;
            try {
                EventResult result = handler.post(ScriptType.SERVER, wrap.apply(event));
                // Only cancellable events take the result; for the rest the script's result is
                // dropped.
                if (event instanceof ICancellableEvent cancellable) {
                    result.applyCancel(cancellable);   // a script's cancel cancels the event
                }
            } catch (RuntimeException e) {
                Quintessence.LOG.warn("Quintessence: a KubeJS handler of {} failed", handler.name, e);
            }
        };
        // The false argument means this listener is not called for events an earlier listener
        // already cancelled, so scripts never see those.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, type, listener);
    }

    @Override
    public void registerEvents(EventGroupRegistry registry) {
        registry.register(QuintessenceKubeEvents.GROUP);
    }

    @Override
    public void registerBindings(BindingRegistry bindings) {
        bindings.add("Quintessence", ScriptApi.class);
    }

    @Override
    public void registerRecipeSchemas(RecipeSchemaRegistry registry) {
        RecipeKey<ItemStack> result = ItemStackComponent.ITEM_STACK.outputKey("result");
        RecipeKey<Ingredient> input = IngredientComponent.INGREDIENT.inputKey("input");
        // Recipes may leave out bonus, which then reads as 0; the component takes only whole
        // numbers of zero or more.
        RecipeKey<Integer> bonus = NumberComponent.NON_NEGATIVE_INT.otherKey("bonus").optional(0);
        registry.register(Quintessence.id("crushing"),
                new RecipeSchema(result, input, bonus));
    }
}
