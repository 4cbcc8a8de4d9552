/*
 * Builds scroll stacks of each kind and lists the registry entries that may appear on scrolls of a
 * tier. It picks random scrolls from those lists and applies a read scroll to a server player's
 * knowledge. Every list is sorted by id string, so a given RandomSource sequence picks the same id
 * whatever order the registry iterates in. read changes knowledge and progress only when the id is
 * registered; ScrollItem.use is its caller in the shown code.
 */
package dev.zendera.quintessence.magic;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Scrolls, tier 1-5 1:1 with rarity. The server-authoritative learning core: {@link #read} grants a spell,
 * rune or element, or — when a spell is already known — credits study casts instead. {@link #random} picks
 * a scroll of one tier (element scrolls from tier 3 up).
 */
public final class Scrolls {
    private Scrolls() {}

    /** {@link #read} outcome: which one you got decides whether the scroll is used up. */
    public enum Result { LEARNED, STUDIED, ALREADY_KNOWN, UNKNOWN }

    /**
     * Tier comes from the rarity's ordinal plus one: the first Rarity constant gives tier 1, the
     * second tier 2, and so on.
     */
    public static int tier(SpellDef def) {
        return def.rarity().ordinal() + 1;
    }

    /**
     * The spell, rune and element factories differ only in the ScrollData kind they stamp; the
     * tier is stored as given and is not checked against the entry.
     */
    public static ItemStack spell(ResourceLocation id, int tier) {
        ItemStack stack = new ItemStack(QItems.SCROLL.get());
        stack.set(QDataComponents.SCROLL.get(), new ScrollData(ScrollData.Kind.SPELL, id, tier));
        return stack;
    }

    public static ItemStack rune(ResourceLocation id, int tier) {
        ItemStack stack = new ItemStack(QItems.SCROLL.get());
        stack.set(QDataComponents.SCROLL.get(), new ScrollData(ScrollData.Kind.RUNE, id, tier));
        return stack;
    }

    public static List<ResourceLocation> learnableRunes(RegistryAccess registries, int tier) {
        List<ResourceLocation> out = new ArrayList<>();
        // A rune is included only if it is not a starter and its own tier equals the requested
        // tier exactly.
        for (var e : registries.registryOrThrow(QDatapackRegistries.RUNE).entrySet()) {
            if (!e.getValue().starter() && e.getValue().tier() == tier) out.add(e.getKey().location());
        }
        out.sort(Comparator.comparing(ResourceLocation::toString));
        return out;
    }

    public static ItemStack element(ResourceLocation id, int tier) {
        ItemStack stack = new ItemStack(QItems.SCROLL.get());
        stack.set(QDataComponents.SCROLL.get(), new ScrollData(ScrollData.Kind.ELEMENT, id, tier));
        return stack;
    }

    /** Scroll-learnable spells of one tier: formulas minus starters. */
    public static List<ResourceLocation> learnableSpells(RegistryAccess registries, int tier) {
        List<ResourceLocation> out = new ArrayList<>();
        for (var e : registries.registryOrThrow(QDatapackRegistries.SPELL).entrySet()) {
            // Spell tier is derived through tier(def), so a spell's rarity decides which tier list
            // it lands in.
            if (e.getValue().isFormula() && !e.getValue().starter() && tier(e.getValue()) == tier) {
                out.add(e.getKey().location());
            }
        }
        out.sort(Comparator.comparing(ResourceLocation::toString));
        return out;
    }

    /** Scroll-learnable elements: every element that is neither a starter nor a hybrid. */
    public static List<ResourceLocation> learnableElements(RegistryAccess registries) {
        List<ResourceLocation> out = new ArrayList<>();
        // There is no tier filter here, so every tier from 3 up draws from the same element list.
        for (var e : registries.registryOrThrow(QDatapackRegistries.ELEMENT).entrySet()) {
            Element el = e.getValue();
            if (!el.isHybrid() && !el.starter()) out.add(e.getKey().location());
        }
        out.sort(Comparator.comparing(ResourceLocation::toString));
        return out;
    }

    /** One random scroll of this tier (spell or rune), or an element scroll from tier 3 up, or
     *  {@code null} when there is nothing to pick. */
    public static ItemStack random(RegistryAccess registries, int tier, RandomSource random) {
        List<ResourceLocation> spells = learnableSpells(registries, tier);
        List<ResourceLocation> runes = learnableRunes(registries, tier);
        List<ResourceLocation> elements = tier >= 3 ? learnableElements(registries) : List.of();
        // An element scroll is chosen when elements exist and either no spell or rune is available
        // or a 15% roll succeeds. That roll is drawn only when spells or runes exist. With all
        // three lists filled, the odds are 0.15 for an element, 0.85 × 0.4 = 0.34 for a rune and
        // 0.85 × 0.6 = 0.51 for a spell.
        if (!elements.isEmpty() && ((spells.isEmpty() && runes.isEmpty()) || random.nextFloat() < 0.15f)) {
            // The element scroll carries the requested tier, not a tier taken from the element.
            return element(elements.get(random.nextInt(elements.size())), tier);
        }
        // With no spells, any available rune is picked without a roll; with no runes, this is
        // false and a spell is tried.
        boolean rune = !runes.isEmpty() && (spells.isEmpty() || random.nextFloat() < 0.4f);
        if (rune) return rune(runes.get(random.nextInt(runes.size())), tier);
        // This is reached only when runes are empty too, so null means every list for this tier
        // was empty.
        if (spells.isEmpty()) return null;
        return spell(spells.get(random.nextInt(spells.size())), tier);
    }

    /** Use a scroll: id not registered -> UNKNOWN; known spell -> study credit; known rune or element ->
     *  ALREADY_KNOWN; else learn. */
    public static Result read(ServerPlayer player, ScrollData scroll) {
        Knowledge k = player.getData(QAttachments.KNOWLEDGE);
        RegistryAccess.Frozen registries = player.server.registryAccess();
        Component name;
        Result result;
        if (scroll.kind() == ScrollData.Kind.RUNE) {
            // Each kind checks registry membership before touching knowledge, so an unregistered
            // id changes nothing.
            if (!registries.registryOrThrow(QDatapackRegistries.RUNE).containsKey(scroll.id())) {
                return Result.UNKNOWN; // id not in the registry
            }
            name = Progression.name("rune", scroll.id());
            // A false return from unlockRune is treated as already known, and that path returns
            // before any sync or effects.
            if (!k.unlockRune(scroll.id())) return Result.ALREADY_KNOWN;
            result = Result.LEARNED;
        } else if (scroll.kind() == ScrollData.Kind.ELEMENT) {
            if (!registries.registryOrThrow(QDatapackRegistries.ELEMENT).containsKey(scroll.id())) {
                return Result.UNKNOWN;
            }
            name = Progression.name("element", scroll.id());
            if (!k.unlockElement(scroll.id())) return Result.ALREADY_KNOWN;
            result = Result.LEARNED;
        } else {
            if (!registries.registryOrThrow(QDatapackRegistries.SPELL).containsKey(scroll.id())) {
                return Result.UNKNOWN; // id not in the registry
            }
            name = Progression.name("spell", scroll.id());
            // Re-reading a known spell does not fail: it credits study casts toward that spell's
            // mastery instead.
            if (!k.unlockSpell(scroll.id())) {
                // The study-cast config list is indexed by tier minus one, with the tier capped at
                // 5. For example, tier 3 reads index 2, and tier 7 reads index 4.
                int casts = QConfig.ints(QConfig.STUDY_CASTS).get(Math.min(scroll.tier(), 5) - 1);
                Progress p = Progression.of(player);
                // merge adds the casts to an existing count, or starts the count at that value if
                // the spell has none yet.
                p.mastery().casts().merge(scroll.id(), casts, Integer::sum);
                p.markDirty();
                Progression.tell(player, Component.translatable("quintessence.scroll.studied", name, casts));
                player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                        SoundSource.PLAYERS, 1f, 0.8f);
                // STUDIED returns here and skips the knowledge sync, toasts and learn effects
                // below, because only Progress changed.
                return Result.STUDIED;
            }
            result = Result.LEARNED;
        }
        // The knowledge attachment is synced only after a new unlock actually happened.
        player.syncData(QAttachments.KNOWLEDGE);
        switch (scroll.kind()) {
            case RUNE -> DiscoveryToasts.rune(player, scroll.id());
            case ELEMENT -> DiscoveryToasts.element(player, scroll.id());
            default -> DiscoveryToasts.spell(player, scroll.id(),
                    registries.registryOrThrow(QDatapackRegistries.SPELL).get(scroll.id()).isFormula());
        }
        Progression.tell(player, Component.translatable("quintessence.scroll.learned", name));
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.PLAYERS, 1f, 1.2f);
        // Two effects play: a cast circle at the player's feet and a burst 1.2 blocks higher.
        Fx.play(player.serverLevel(), FxKind.CAST_CIRCLE, player.position(),
                0xE3B341, 1.3f);
        Fx.play(player.serverLevel(), FxKind.BURST, player.position().add(0, 1.2, 0),
                0xE3B341, 1f);
        return result;
    }
}
