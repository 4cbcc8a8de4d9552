/*
 * Computes each TitleDef's current value from the player's progress, knowledge, paths and
 * affinities. check grants every registered title whose value has reached its count. For each
 * grant it pays AP, teaches the optional formula and posts TitleEarned. wear stores the chosen
 * title and refreshes the display and tab-list names, which fire the name-format events;
 * ProgressEvents handles those events by calling prefix.
 */
package dev.zendera.quintessence.magic.progress;

import dev.zendera.quintessence.api.event.ProgressEvent;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.path.ManaPath;
import dev.zendera.quintessence.magic.path.PathData;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.spells.FormulaDiscovery;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

/** Title checks, wearing, and rendering. */
public final class Titles {
    private Titles() {}

    /** A title's current value toward its count. */
    public static long value(Player player, TitleDef t) {
        Progress p = Progression.of(player);
        return switch (t.requirement()) {
            case CASTS -> p.stats().total("casts");
            // Counts the size of the spell set in the knowledge attachment.
            case SPELLS_KNOWN -> player.getData(QAttachments.KNOWLEDGE).spells().size();
            case REACTIONS -> p.stats().total("reactions");
            case KILLS -> p.stats().total("kills");
            // A spell counts once its mastery rank is at least the number of configured mastery
            // thresholds; with three thresholds it needs rank 3.
            case MASTERY_TOP -> p.mastery().casts().keySet().stream()
                    .filter(s -> Mastery.rank(p, s)
                            >= QConfig.ints(QConfig.MASTERY_THRESHOLDS).size())
                    .count();
            case HUNTER_TOP -> p.hunter().keySet().stream().filter(id -> {
                // Unknown ids are skipped, not counted.
                Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id);
                // Bosses are measured against the boss threshold list and other creatures against
                // the normal list; each must reach a tier equal to its list's length.
                return type.isPresent() && Hunter.tier(p, type.get())
                        >= QConfig.ints(Hunter.boss(type.get())
                                ? QConfig.HUNTER_BOSS_THRESHOLDS : QConfig.HUNTER_THRESHOLDS).size();
            }).count();
            // Affinity points are truncated toward zero by the cast to long, so 12.7 counts as 12.
            // With no element set, the highest points of any element count, or 0 when there are
            // none.
            case AFFINITY -> (long) (double) t.element().map(e -> (double) Affinities.points(p, e))
                    .orElseGet(() -> p.affinity().points().values().stream()
                            .mapToDouble(Float::doubleValue).max().orElse(0));
            case AP_EARNED -> p.apEarned();
            // Takes the highest stage over all ManaPath values, starting from 0.
            case PATH_STAGE -> {
                PathData paths = Paths.of(player);
                long best = 0;
                for (ManaPath path : ManaPath.values())
                    best = Math.max(best, paths.stage(path));
                yield best;
            }
        };
    }

    /**
     * Grants every newly-met title and pays the AP. Server-side, from {@link ProgressEvents}.
     */
    public static void check(ServerPlayer player) {
        // registryOrThrow throws when the title registry is absent from the server's registry
        // access.
        Registry<TitleDef> reg = player.server.registryAccess().registryOrThrow(QDatapackRegistries.TITLE);
        Progress p = Progression.of(player);
        for (Map.Entry<ResourceKey<TitleDef>, TitleDef> e : reg.entrySet()) {
            ResourceLocation id = e.getKey().location();
            // Titles the player already holds are skipped, so each title is granted at most once.
            if (p.titles().contains(id) || value(player, e.getValue()) < e.getValue().count()) continue;
            p.titles().add(id);
            p.markDirty();
            // The AP amount comes from config; award sends the plain earned message without the AP
            // line when the amount is 0 or less.
            Progression.award(player, QConfig.get(QConfig.TITLE_AP),
                    Component.translatable("quintessence.title.earned", tag(id, e.getValue())));
            // Some titles also teach a formula.
            e.getValue().formula().ifPresent(f -> FormulaDiscovery.learn(player, f, "quintessence.discovery.reward"));
            // Posted once per newly granted title, after the AP and any formula.
            NeoForge.EVENT_BUS.post(new ProgressEvent.TitleEarned(player, id));
        }
    }

    /** Wear a title, or none. */
    public static boolean wear(ServerPlayer player, Optional<ResourceLocation> title) {
        Progress p = Progression.of(player);
        // Wearing a title the player does not own is refused; an empty Optional clears the worn
        // title.
        if (title.isPresent() && !p.titles().contains(title.get())) return false;
        p.wearTitle(title);
        // These refreshes make the name-format handlers rebuild the names with the new prefix.
        player.refreshDisplayName();
        player.refreshTabListName();
        return true;
    }

    /** The tag as it should be spliced into a name. */
    public static MutableComponent tag(ResourceLocation id, TitleDef t) {
        // The tag is the translated title name in brackets, styled in the title's color.
        return Component.literal("[").append(Progression.name("title", id)).append("]")
                .withStyle(Style.EMPTY.withColor(t.color()));
    }

    /**
     * The worn title as a name prefix, or empty when none is worn or the name doesn't resolve.
     */
    public static Optional<MutableComponent> prefix(Player player) {
        // Checking hasData first keeps the prefix lookup from creating a progress attachment on a
        // player that has none.
        if (!player.hasData(QAttachments.PROGRESS)) return Optional.empty();
        Optional<ResourceLocation> worn = Progression.of(player).title();
        if (worn.isEmpty()) return Optional.empty();
        Registry<TitleDef> reg = player.level().registryAccess().registryOrThrow(QDatapackRegistries.TITLE);
        // A worn id that is no longer in the registry resolves to null and gives no prefix.
        TitleDef t = reg.get(worn.get());
        // The trailing space separates the tag from the name it is placed in front of.
        return t == null ? Optional.empty() : Optional.of(tag(worn.get(), t).append(" "));
    }
}
