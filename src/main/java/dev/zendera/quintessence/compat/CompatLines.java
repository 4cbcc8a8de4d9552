/*
 * Builds the styled text lines that probe overlays show for mobs, familiars, pets, statuses and
 * the altar. For mobs the data goes through NBT: writeMobData lets Nemeses and Rifts fill a
 * CompoundTag, and mobLines later reads that same tag, so both sides must agree on keys such as
 * nemesis, rift, rank, element, strong and weak. The other builders read live objects and return a
 * list of lines, which may be empty.
 */
package dev.zendera.quintessence.compat;

import dev.zendera.quintessence.magic.path.ManaPath;
import dev.zendera.quintessence.magic.path.PathData;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.status.Statuses;
import dev.zendera.quintessence.magic.world.Familiar;
import dev.zendera.quintessence.magic.world.Nemeses;
import dev.zendera.quintessence.magic.world.Pet;
import dev.zendera.quintessence.magic.world.Rifts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Lines shared by the probe integrations. Text is built from translation keys,
 * so it resolves on the reader's side; the NBT carries ids, not words.
 */
public final class CompatLines {
    private CompatLines() {
    }

    /** Writes the nemesis and rift data shown for a mob. */
    public static void writeMobData(ServerLevel level, Entity entity, CompoundTag out) {
        // Both overlays write into the one tag; mobLines looks for their results under the
        // "nemesis" and "rift" compounds.
        Nemeses.overlay(level.getServer(), entity, out);
        Rifts.overlay(level, entity, out);
    }

    /** An element's name, falling back to the id's path, or the raw text if it is no id. */
    public static MutableComponent element(String id) {
        // tryParse gives null when the text is not a valid resource location; "quintessence:fire"
        // becomes the key element.quintessence.fire with fallback "fire", and a bare "fire" gets
        // the minecraft namespace.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null
                ? Component.literal(id)
                : Component.translatableWithFallback(
                        "element." + rl.getNamespace() + "." + rl.getPath(), rl.getPath());
    }

    /** A list of traits, joined by commas; unknown ones show as "?". */
    private static Component traits(ListTag list) {
        MutableComponent out = Component.empty();
        for (int i = 0; i < list.size(); i++) {
            // The separator goes before every entry but the first, so three traits read "a, b, c".
            if (i > 0) out.append(", ");
            String t = list.getString(i);
            // A stored "?" is shown as a grey question mark instead of being looked up as a trait
            // name.
            out.append("?".equals(t)
                    ? Component.literal("?").withStyle(ChatFormatting.DARK_GRAY)
                    : Nemeses.traitName(t));
        }
        return out;
    }

    private static Nemeses.Rank rank(String key) {
        // Linear search over the ranks by key; null for an unknown key, which mobLines shows as
        // the raw stored text.
        for (Nemeses.Rank r : Nemeses.Rank.values()) if (r.key().equals(key)) return r;
        return null;
    }

    /** The lines for the data written by {@link #writeMobData}. */
    public static List<Component> mobLines(CompoundTag data) {
        List<Component> out = new ArrayList<>();

        if (data.contains("nemesis", Tag.TAG_COMPOUND)) {
            CompoundTag n = data.getCompound("nemesis");
            Nemeses.Rank rank = rank(n.getString("rank"));
            Component rankName = rank != null ? rank.display() : Component.literal(n.getString("rank"));
            // Minions show their master, built from the stored first name and the epithet
            // translation key, instead of a rank.
            if (n.getBoolean("minion")) {
                Component master = Component.literal(n.getString("first") + " ")
                        .append(Component.translatable(n.getString("epithet")));
                out.add(Component.translatable("quintessence.jade.minion", master)
                        .withStyle(ChatFormatting.DARK_RED));
            } else {
                out.add(Component.translatable("quintessence.jade.nemesis", rankName)
                        .withStyle(ChatFormatting.DARK_RED));
            }
            // A missing key reads as "" from CompoundTag, so an absent element adds no line.
            if (!n.getString("element").isEmpty()) {
                out.add(Component.translatable("quintessence.jade.element", element(n.getString("element")))
                        .withStyle(ChatFormatting.GRAY));
            }
            // getList yields an empty list when the key is missing or holds another type, so a
            // missing list skips its line.
            ListTag strong = n.getList("strong", Tag.TAG_STRING);
            ListTag weak = n.getList("weak", Tag.TAG_STRING);
            if (!strong.isEmpty()) {
                out.add(Component.translatable("quintessence.jade.strong", traits(strong))
                        .withStyle(ChatFormatting.RED));
            }
            if (!weak.isEmpty()) {
                out.add(Component.translatable("quintessence.jade.weak", traits(weak))
                        .withStyle(ChatFormatting.GREEN));
            }
        }

        if (data.contains("rift", Tag.TAG_COMPOUND)) {
            CompoundTag r = data.getCompound("rift");
            // An unparsable level gives null; the raw stored string is then shown instead.
            Rifts.Level level = Rifts.Level.parse(r.getString("level"));
            Component levelName = level != null ? level.display() : Component.literal(r.getString("level"));
            out.add(Component.translatable(r.getBoolean("guardian")
                            ? "quintessence.jade.rift_guardian" : "quintessence.jade.rift_mob", levelName)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            Component own = element(r.getString("element"));
            // With a "weak" entry the line names both the weakness and the mob's own element;
            // without it, only the own element.
            out.add(r.contains("weak")
                    ? Component.translatable("quintessence.jade.rift_weak", element(r.getString("weak")), own)
                            .withStyle(ChatFormatting.GRAY)
                    : Component.translatable("quintessence.jade.element", own)
                            .withStyle(ChatFormatting.GRAY));
        }
        return out;
    }

    /* ---------- familiars and pets ---------- */

    public static List<Component> familiarLines(Familiar f) {
        List<Component> out = new ArrayList<>();
        // An owner who is not in this level, or no owner id at all, leaves out the owner line.
        Player owner = f.ownerId() == null ? null : f.level().getPlayerByUUID(f.ownerId());
        if (owner != null) {
            out.add(Component.translatable("quintessence.jade.owner", owner.getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
        }
        if (hasElement(f.element())) {
            out.add(Component.translatable("quintessence.jade.element", element(f.element().toString()))
                    .withStyle(ChatFormatting.GRAY));
        }
        // The tier line is added for every familiar, even when no other line is present.
        out.add(Component.translatable("quintessence.jade.tier", f.tier())
                .withStyle(ChatFormatting.AQUA));
        return out;
    }

    public static List<Component> petLines(Pet f) {
        List<Component> out = new ArrayList<>();
        // Pet lines match familiar lines but carry no tier.
        Player owner = f.owner();
        if (owner != null) {
            out.add(Component.translatable("quintessence.jade.owner", owner.getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
        }
        if (hasElement(f.element())) {
            out.add(Component.translatable("quintessence.jade.element", element(f.element().toString()))
                    .withStyle(ChatFormatting.GRAY));
        }
        return out;
    }

    private static boolean hasElement(ResourceLocation element) {
        // An element with an empty path counts as none, just like null.
        return element != null && !element.getPath().isEmpty();
    }

    /* ---------- statuses ---------- */

    public static List<Component> statusLines(LivingEntity living) {
        List<Statuses.Entry> list = Statuses.of(living, living.level().getGameTime());
        // Without statuses no line is returned at all, rather than an empty status line.
        if (list.isEmpty()) return List.of();
        MutableComponent line = Component.empty();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) line.append(", ");
            Statuses.Entry s = list.get(i);
            // Precedence per entry: a hex shows its kind's key, then an element mark, and
            // otherwise the status kind's id.
            line.append(s.hex() != null ? Component.translatable(s.hex().kind().key())
                    : s.element() != null
                            ? Component.translatable("quintessence.status.marked", element(s.element().toString()))
                            : Component.translatable("quintessence.status." + s.kind().id()));
        }
        return List.of(Component.translatable("quintessence.jade.status", line)
                .withStyle(ChatFormatting.AQUA));
    }

    /* ---------- the altar ----------
     *
     * Where the player stands in their path and what the next stage needs. */

    public static List<Component> altarLines(Player p) {
        List<Component> out = new ArrayList<>();
        PathData d = Paths.of(p);
        ManaPath path = d.path();
        // Without a chosen path only the no-path line is shown.
        if (path == null) {
            out.add(Component.translatable("quintessence.orb.no_path").withStyle(ChatFormatting.GRAY));
            return out;
        }
        int stage = d.stage(path);
        // The stage name key joins the path id and the stage number, e.g. path fire at stage 2
        // gives quintessence.stage.fire.2.
        out.add(Component.translatable("quintessence.orb.stage", stage,
                        Component.translatable("quintessence.stage." + path.id() + "." + stage))
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // The client reads the value it holds through viewNext, while the server computes it with
        // Paths.next; a negative result means no further stage.
        int next = p.level().isClientSide ? d.viewNext() : Paths.next(d);
        if (next < 0) {
            out.add(Component.translatable("quintessence.orb.full").withStyle(ChatFormatting.GREEN));
            return out;
        }
        out.add(Component.translatable("quintessence.orb.points", d.points(path), next)
                .withStyle(ChatFormatting.GRAY));
        // The needs listed are those of the next stage, e.g. stage 2 lists the needs of stage 3.
        for (Paths.Need need : Paths.needs(path, stage + 1)) {
            // The count is capped at what is needed, so holding 7 of 5 shows 5/5 in green.
            int have = Math.min(need.count(), Paths.have(p, need));
            out.add(Component.literal(have + "/" + need.count() + " ").append(need.label())
                    .withStyle(have >= need.count() ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
        return out;
    }
}
