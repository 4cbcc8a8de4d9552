package dev.zendera.quintessence.client;

import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.spells.CompiledSpell;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Procedural spell names. The adjective comes from the primary element; the noun comes from
 * the strongest other element with enough weight, or from the spell's form otherwise. The
 * adjective is picked by the noun's grammatical gender. When a key is missing, the
 * <code>spell.&lt;ns&gt;.&lt;path&gt;</code> key is used instead. Client-only. */
public final class ProceduralNames {

    /** Minimum weight for a second element to supply the noun. */
    static final double SECOND_SHARE = 0.2;

    /** The derived name structure: the primary element for the adjective, the optional second
     * element for the noun, and the form used as the noun when there is no second element. */
    public record Parts(ResourceLocation adjective, Optional<ResourceLocation> nounElement, String form) {}

    private ProceduralNames() {}

    public static Parts parts(Map<ResourceLocation, Double> weights, ResourceLocation primary, String form) {
        // The primary element and any weight below 0.2 are excluded. Ties in weight go to the key
        // whose string sorts first, because the reversed string order makes it the max. For
        // example, "a:x"=0.3 and "b:x"=0.3 gives "a:x". If nothing qualifies, the noun comes from
        // the form.
        Optional<ResourceLocation> second = weights.entrySet().stream()
                .filter(e -> !e.getKey().equals(primary))
                .filter(e -> e.getValue() >= SECOND_SHARE)
                .max(Map.Entry.<ResourceLocation, Double>comparingByValue()
                        .thenComparing(e -> e.getKey().toString(), Comparator.reverseOrder()))
                .map(Map.Entry::getKey);
        return new Parts(primary, second, form);
    }

    /** Whether the matrix has anything drawn: a link, a vertex or a rune. */
    public static boolean drawn(SpellMatrix m) {
        // Any nonzero link value counts as drawn.
        return m.links() != 0 || m.vertices().stream().anyMatch(Optional::isPresent) || !m.runeIds().isEmpty();
    }

    /** The translated name; falls back to the <code>spell.&lt;ns&gt;.&lt;path&gt;</code> key when
     * the adjective or noun key is missing. The gender defaults to "m". */
    public static Component name(CompiledSpell spell) {
        Parts p = parts(spell.weights(), spell.element(), spell.form());
        // Only the element's path is used, so elements that share a path across namespaces share
        // noun keys.
        String nounKey = p.nounElement()
                .map(e -> "quintessence.proc.noun." + e.getPath())
                .orElse("quintessence.proc.form." + p.form());
        // The gender is read from the noun's ".g" key. The adjective key then ends in that gender,
        // e.g. "quintessence.proc.adj.<path>.m".
        String gender = I18n.exists(nounKey + ".g")
                ? I18n.get(nounKey + ".g") : "m";
        String adjKey = "quintessence.proc.adj." + p.adjective().getPath() + "." + gender;
        if (!I18n.exists(adjKey)
                || !I18n.exists(nounKey)) {
            return Component.translatable(
                    "spell." + spell.id().getNamespace() + "." + spell.id().getPath());
        }
        // The adjective and noun are resolved to plain strings now, in the current language. A
        // later language change updates only the outer format.
        return Component.translatable("quintessence.proc.name",
                I18n.get(adjKey),
                I18n.get(nounKey));
    }
}
