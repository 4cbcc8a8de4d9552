package dev.zendera.quintessence.magic.progress;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.magic.path.ManaPath;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.spells.SpellDef;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;

/**
 * A perk card bought with Action Points. Data-driven (the PERK_CARD datapack registry)
 * so a pack can add or retune perks. Its {@link #cost} is the base price; the
 * {@link #tree} element can discount it through the player's chosen affinity.
 */
public record PerkCard(SpellDef.Rarity rarity, int cost, String group,
                       Optional<ResourceLocation> requires,
                       List<ModifierSpec> modifiers, Tree tree,
                       Optional<PathReq> requiresPath) {

    /** Path stage requirement: e.g. {@code {path: "resist", stage: 2}}. */
    public record PathReq(String path, int stage) {
        /**
         * Stage must be 1..4 and defaults to 1 when omitted. An out-of-range value fails decoding.
         */
        public static final Codec<PathReq> CODEC =
                RecordCodecBuilder.create(i -> i.group(
                        Codec.STRING.fieldOf("path").forGetter(PathReq::path),
                        Codec.intRange(1, 4).optionalFieldOf("stage", 1)
                                .forGetter(PathReq::stage)
                ).apply(i, PathReq::new));
    }

    /** Tree placement: kind, path, element, position and links. */
    public record Tree(Kind kind, Path path, Optional<ResourceLocation> element,
                       int x, int y, List<ResourceLocation> links) {
        /** A tree-free card. */
        public static final Tree NONE = new Tree(Kind.NODE, Path.NONE,
                Optional.empty(), 0, 0, List.of());
        /**
         * Every tree field is optional, so a partial tree object fills the rest from these
         * defaults.
         */
        public static final Codec<Tree> CODEC =
                RecordCodecBuilder.create(i -> i.group(
                        Kind.CODEC.optionalFieldOf("kind", Kind.NODE).forGetter(Tree::kind),
                        Path.CODEC.optionalFieldOf("path", Path.NONE).forGetter(Tree::path),
                        ResourceLocation.CODEC.optionalFieldOf("element").forGetter(Tree::element),
                        Codec.INT.optionalFieldOf("x", 0).forGetter(Tree::x),
                        Codec.INT.optionalFieldOf("y", 0).forGetter(Tree::y),
                        ResourceLocation.CODEC.listOf().optionalFieldOf("links", List.of()).forGetter(Tree::links)
                ).apply(i, Tree::new));

        /** (0,0) means "not placed". */
        public boolean placed() { return x != 0 || y != 0; }
    }

    /** A card with no tree placement or path requirement. */
    public PerkCard(SpellDef.Rarity rarity, int cost, String group,
                    Optional<ResourceLocation> requires, List<ModifierSpec> modifiers) {
        // This gives the card a tree-free placement and no path requirement.
        this(rarity, cost, group, requires, modifiers, Tree.NONE, Optional.empty());
    }

    /** {@link PathReq}, or satisfied when absent. */
    public boolean pathMet(Player player) {
        if (requiresPath.isEmpty()) return true;
        // The path is matched against ManaPath ids by exact string.
        for (ManaPath p : ManaPath.values()) {
            if (p.id().equals(requiresPath.get().path()))
                return Paths.walks(player, p, requiresPath.get().stage());
        }
        // A path name matching no ManaPath can never be met, so the card stays unbuyable.
        return false;
    }

    /**
     * Only cost is required (0..1,000,000). Every other field falls back to a default.
     */
    public static final Codec<PerkCard> CODEC = RecordCodecBuilder.create(i -> i.group(
            SpellDef.Rarity.CODEC.optionalFieldOf("rarity", SpellDef.Rarity.COMMON).forGetter(PerkCard::rarity),
            Codec.intRange(0, 1_000_000).fieldOf("cost").forGetter(PerkCard::cost),
            Codec.STRING.optionalFieldOf("group", "utility").forGetter(PerkCard::group),
            ResourceLocation.CODEC.optionalFieldOf("requires").forGetter(PerkCard::requires),
            ModifierSpec.CODEC.listOf().optionalFieldOf("modifiers", List.of()).forGetter(PerkCard::modifiers),
            Tree.CODEC.optionalFieldOf("tree", Tree.NONE).forGetter(PerkCard::tree),
            PathReq.CODEC.optionalFieldOf("requires_path").forGetter(PerkCard::requiresPath)
    ).apply(i, PerkCard::new));

    /**
     * The kinds of card: a {@code KEYSTONE} is worn in a perk slot; {@code NODE},
     * {@code BRIDGE} and {@code UTILITY} are the other card kinds.
     */
    public enum Kind implements StringRepresentable {
        NODE("node"), BRIDGE("bridge"), KEYSTONE("keystone"), UTILITY("utility");
        /**
         * Cards name kinds in JSON by their serialized ids, such as "keystone".
         */
        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);
        private final String id;
        Kind(String id) { this.id = id; }
        @Override public String getSerializedName() { return id; }
    }

    /** A Path: 8 branches; NONE for tree-free cards. */
    public enum Path implements StringRepresentable {
        /**
         * NONE is the default path. PathBonus maps it to no lead attribute.
         */
        NONE("none"),
        POWER("power"), RESOURCES("resources"), TEMPO("tempo"), RESIST("resist"),
        SHAPE("shape"), SUMMON("summon"), MANA_PATH("mana_path"), SPELLS("spells");
        public static final Codec<Path> CODEC = StringRepresentable.fromEnum(Path::values);
        private final String id;
        Path(String id) { this.id = id; }
        @Override public String getSerializedName() { return id; }
    }
}
