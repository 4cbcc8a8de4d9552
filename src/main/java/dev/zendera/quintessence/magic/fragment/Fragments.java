package dev.zendera.quintessence.magic.fragment;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** Facade for the fragment economy: what the base schools are, how a note or a
 * fragment is tagged with one, and handing the player what he earned. */
public final class Fragments {
    private Fragments() {
    }


    /** The school ids, which are also the attribute paths. */
    public static List<ResourceLocation> schools() {
        return QAttributes.BASE_ELEMENTS.stream().map(Quintessence::id).toList();
    }

    public static boolean isSchool(ResourceLocation id) {
        // Only the quintessence namespace counts. A matching path under any other namespace is not
        // a school.
        return id.getNamespace().equals("quintessence") && QAttributes.BASE_ELEMENTS.contains(id.getPath());
    }

    /** One of the base schools, uniformly. */
    public static ResourceLocation randomSchool(RandomSource random) {
        // BASE_ELEMENTS must not be empty, since the bound passed to nextInt has to be positive.
        return Quintessence.id(QAttributes.BASE_ELEMENTS.get(random.nextInt(QAttributes.BASE_ELEMENTS.size())));
    }

    /**
     * A school an element counts toward: the element itself if it is one;
     * a composite folds into one of its base components, picked at random.
     * Falls back to a plain random school when nothing maps.
     */
    public static ResourceLocation schoolOf(RegistryAccess access, ResourceLocation element, RandomSource random) {
        // A base school maps to itself without touching the random source.
        if (isSchool(element)) return element;
        Optional<Element> e = Elements.get(access, element);
        if (e.isPresent()) {
            // A composite counts only its components that are themselves base schools.
            List<ResourceLocation> bases = e.get().components().stream().filter(Fragments::isSchool).toList();
            if (!bases.isEmpty()) return bases.get(random.nextInt(bases.size()));
        }
        // Both unknown elements and composites with no base component end up here.
        return randomSchool(random);
    }

    /** The configured fragments-per-note value. */
    public static int perNote() {
        return QConfig.get(QConfig.FRAGMENTS_PER_NOTE);
    }


    /** A stack of {@code count} fragments of one school. */
    public static ItemStack fragment(ResourceLocation school, int count) {
        // The count is clamped to at least one, so asking for zero still yields a single fragment.
        // Callers that want none must skip the call, as award does.
        ItemStack stack = new ItemStack(QItems.FORMULA_FRAGMENT.get(), Math.max(1, count));
        stack.set(QDataComponents.SCHOOL.get(), school);
        return stack;
    }

    /** A research note typed to a school. */
    public static ItemStack note(ResourceLocation school) {
        ItemStack stack = new ItemStack(QItems.RESEARCH_NOTE.get());
        stack.set(QDataComponents.SCHOOL.get(), school);
        return stack;
    }

    /** The school stamped on a fragment or note, if any. */
    public static Optional<ResourceLocation> school(ItemStack stack) {
        return Optional.ofNullable(stack.get(QDataComponents.SCHOOL.get()));
    }

    public static Component schoolName(ResourceLocation school) {
        return Component.translatableWithFallback("element." + school.getNamespace() + "." + school.getPath(), school.getPath());
    }


    /** How many fragments a Rift of this level pays out; zero when the configured base is zero. */
    public static int forRift(int levelOrdinal) {
        int base = QConfig.get(QConfig.FRAGMENTS_RIFT);
        // Negative ordinals count as zero. For example, base 2 at level 3 pays 5, and base 2 at
        // level -1 pays 2.
        return base == 0 ? 0 : base + Math.max(0, levelOrdinal);
    }

    /** How many fragments a Nemesis of this rank yields; zero when the configured base is zero. */
    public static int forNemesis(int rankOrdinal) {
        int base = QConfig.get(QConfig.FRAGMENTS_NEMESIS);
        return base == 0 ? 0 : base + Math.max(0, rankOrdinal);
    }

    /**
     * Hand the player his fragments, dropping what does not fit, and record the
     * creature's school the first time that creature pays out.
     */
    public static void award(ServerPlayer p, ResourceLocation school, int count, ResourceLocation creature) {
        // Zero or negative counts give nothing, show no message and record no creature.
        if (count <= 0) return;
        ItemStack stack = fragment(school, count);
        // add may take part of the stack and shrink it. Only the leftover is dropped at the
        // player's feet.
        if (!p.getInventory().add(stack) && !stack.isEmpty()) p.drop(stack, false);
        if (creature != null) {
            Progress progress = Progression.of(p);
            // putIfAbsent returns null only on a creature's first payout. Later payouts keep the
            // first school and skip the save and the sync.
            if (progress.fragmentKinds().putIfAbsent(creature, school) == null) {
                progress.markDirty();
                p.syncData(QAttachments.PROGRESS);
            }
        }
        // The message reports the full count, including any part that was dropped.
        p.displayClientMessage(Component.translatable("quintessence.fragment.found", count, schoolName(school)), true);
    }
}
