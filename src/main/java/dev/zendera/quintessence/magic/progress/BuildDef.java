package dev.zendera.quintessence.magic.progress;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendera.quintessence.core.QCodecs;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.spells.Formulas;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.spells.SpellFocus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/**
 * An authored build: a curated loadout — drawings per spell, affinity picks, cards, a route,
 * and optionally a path requirement.
 */
public record BuildDef(ResourceLocation icon, int color, int order, String role,
                       List<ResourceLocation> affinities, List<Entry> spells,
                       List<ResourceLocation> cards, List<ResourceLocation> route,
                       Optional<PathReq> path, int guide, int difficulty, List<String> tags) {

    /** The fixed role vocabulary; decoding rejects any other role. */
    public static final List<String> ROLES = List.of("attack", "protection", "support", "control", "transport", "utility", "summon");
    /** Accent for the summon role. */
    public static final int SUMMON_COLOR = 0x8FE6CC;
    /** Guide section count — one lang key each, see {@link #guideKey}. */
    public static final int GUIDE_SECTIONS = 6;

    /** Accent derived from the role — roles named like a spell focus use its color. */
    public static int roleColor(String role) {
        // Summon has no matching focus, so it is checked before the focus lookup.
        if (role.equals("summon")) return SUMMON_COLOR;
        // The first focus whose serialized name equals the role wins.
        for (var f : SpellFocus.values()) if (f.getSerializedName().equals(role)) return f.color();
        // Same accent as the default color in CODEC.
        return 0xB98CFF; // fallback for roles without a focus
    }

    /** The required path and stage (1–4). */
    public record PathReq(String path, int stage) {
        /**
         * Stage defaults to 1. Stages outside 1–4 fail decoding.
         */
        static final Codec<PathReq> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("path").forGetter(PathReq::path),
                Codec.intRange(1, 4).optionalFieldOf("stage", 1).forGetter(PathReq::stage)
        ).apply(i, PathReq::new));
    }

    /** A carried spell plus its drawing. */
    public record Carry(ResourceLocation spell, String drawing) {
        /**
         * An omitted drawing decodes as empty, which matrix() treats as derive-from-spell.
         */
        static final Codec<Carry> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("spell").forGetter(Carry::spell),
                Codec.STRING.optionalFieldOf("drawing", "").forGetter(Carry::drawing)
        ).apply(i, Carry::new));
    }

    /**
     * One spell of the build:
     * <ul>
     *   <li>{@code drawing} — the encoded pentagram; blank derives it from the spell;</li>
     *   <li>{@code runes} — per matrix slot; a bare path is in {@code quintessence:}, anything
     *       with ':' is an explicit id, {@code -} or empty = an open slot;</li>
     *   <li>{@code focus} — the focus applied to the matrix;</li>
     *   <li>{@code signature} — marks the build's signature spell;</li>
     *   <li>{@code carry} — one nested drawing carried by this one.</li>
     * </ul>
     */
    public record Entry(ResourceLocation spell, String drawing, List<String> runes,
                        Optional<SpellFocus> focus, boolean signature, Optional<Carry> carry) {

        /**
         * Only spell is required; every other field has a default or is optional.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("spell").forGetter(Entry::spell),
                Codec.STRING.optionalFieldOf("drawing", "").forGetter(Entry::drawing),
                Codec.STRING.listOf().optionalFieldOf("runes", List.of()).forGetter(Entry::runes),
                SpellFocus.CODEC.optionalFieldOf("focus").forGetter(Entry::focus),
                Codec.BOOL.optionalFieldOf("signature", false).forGetter(Entry::signature),
                Carry.CODEC.optionalFieldOf("carry").forGetter(Entry::carry)
        ).apply(i, Entry::new));

        /** Convenience: a drawing with no runes, focus or carry. */
        public Entry(ResourceLocation spell, String drawing) {
            // Not a signature spell.
            this(spell, drawing, List.of(), Optional.empty(), false, Optional.empty());
        }

        /** Rune shorthand → slots in order: empty or '-' leaves a slot open, a bare path is in quintessence:. */
        public List<Optional<ResourceLocation>> runeSlots() {
            // One slot per runes entry, in order, so positions line up with the matrix slots.
            List<Optional<ResourceLocation>> slots = new ArrayList<>();
            for (String raw : runes) {
                // Trimmed and lowercased before parsing, so " Fire " and "fire" name the same
                // rune. Text that ResourceLocation rejects throws here rather than leaving the
                // slot open.
                String r = raw.trim().toLowerCase(Locale.ROOT);
                slots.add(r.isEmpty() || r.equals("-") ? Optional.empty()
                        : Optional.of(r.contains(":") ? ResourceLocation.parse(r)
                        : ResourceLocation.fromNamespaceAndPath("quintessence", r)));
            }
            return slots;
        }

        /** The drawing without a registry: the stored encoding, else the plain sigil. */
        public SpellMatrix matrix() {
            // Without a registry the glyph branch is never taken.
            return matrix(null);
        }

        /** The drawing to cast: the stored encoding, else the spell's glyph matrix, else the plain sigil. */
        public SpellMatrix matrix(Registry<SpellDef> spells) {
            // A spell missing from the registry falls through to the plain sigil.
            SpellDef def = spells == null ? null : spells.get(spell);
            SpellMatrix m;
            // A stored drawing always wins over the spell's glyph.
            if (!drawing.isBlank()) m = Pentagram.parse(spell, drawing);
            else if (def != null && def.glyph().isPresent())
                m = Formulas.glyphMatrix(spell, def).orElseThrow();
            else m = SpellMatrix.plain(spell);
            // Runes, focus and carry are applied on top of whichever base drawing was chosen. An
            // empty runes list keeps the slots as drawn.
            if (!runes.isEmpty()) m = m.withRunes(runeSlots());
            if (focus.isPresent()) m = m.withFocus(focus);
            // The carried entry goes through the two-argument constructor, so it has no runes,
            // focus or carry.
            if (carry.isPresent()) // one level only: the carried entry has no carry of its own
                m = m.withCarried(Optional.of(new Entry(carry.get().spell(), carry.get().drawing()).matrix(spells)));
            return m;
        }
    }

    /**
     * Omitted fields default to icon minecraft:book, color 0xB98CFF, role attack, guide 0 and
     * difficulty 1. Guide values outside 0–12 and difficulty outside 1–3 fail decoding.
     */
    public static final Codec<BuildDef> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.optionalFieldOf("icon", ResourceLocation.withDefaultNamespace("book")).forGetter(BuildDef::icon),
            QCodecs.COLOR.optionalFieldOf("color", 0xB98CFF).forGetter(BuildDef::color),
            Codec.INT.optionalFieldOf("order", 0).forGetter(BuildDef::order),
            Codec.STRING.flatXmap(BuildDef::checkRole, BuildDef::checkRole)
                    .optionalFieldOf("role", "attack").forGetter(BuildDef::role),
            ResourceLocation.CODEC.listOf().optionalFieldOf("affinities", List.of()).forGetter(BuildDef::affinities),
            Entry.CODEC.listOf().optionalFieldOf("spells", List.of()).forGetter(BuildDef::spells),
            ResourceLocation.CODEC.listOf().optionalFieldOf("cards", List.of()).forGetter(BuildDef::cards),
            ResourceLocation.CODEC.listOf().optionalFieldOf("route", List.of()).forGetter(BuildDef::route),
            PathReq.CODEC.optionalFieldOf("path").forGetter(BuildDef::path),
            Codec.intRange(0, 12).optionalFieldOf("guide", 0).forGetter(BuildDef::guide),
            Codec.intRange(1, 3).optionalFieldOf("difficulty", 1).forGetter(BuildDef::difficulty),
            Codec.STRING.listOf().optionalFieldOf("tags", List.of()).forGetter(BuildDef::tags)
    ).apply(i, BuildDef::new));

    private static DataResult<String> checkRole(String r) {
        // Used for both decode and encode, so writing a build with an unknown role also fails. The
        // message lists the allowed roles.
        return ROLES.contains(r) ? DataResult.success(r)
                : DataResult.error(() -> "unknown build role " + r + ", one of " + ROLES);
    }

    /** Translation keys follow the id's namespace. */
    public static String descKey(ResourceLocation id) {
        // For id foo:bar this gives build.foo.bar.desc.
        return "build." + id.getNamespace() + "." + id.getPath() + ".desc";
    }

    public static String guideKey(ResourceLocation id, int section) {
        // For id foo:bar, section 2 gives build.foo.bar.guide.2. The section isn't range-checked
        // here.
        return "build." + id.getNamespace() + "." + id.getPath() + ".guide." + section;
    }
}
