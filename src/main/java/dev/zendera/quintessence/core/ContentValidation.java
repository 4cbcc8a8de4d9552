/*
 * Registers a validation check, under the id "content", that cross-checks the loaded datapack
 * registries against each other and against the game's built-in registries, writing errors and
 * warnings into the given report. The lambda fetches the element, spell and reaction registries up
 * front because most later sections look ids up in them. It then walks elements, spells, formula
 * glyphs, reactions, challenges, titles, perk cards, staff materials, runes, upgrades, fusions and
 * builds in turn. The shared helpers build the file path shown for each finding and check
 * attributes, modifiers and effect lists the same way wherever they appear.
 */
package dev.zendera.quintessence.core;

import dev.zendera.quintessence.api.ValidationReport;
import dev.zendera.quintessence.magic.effects.EffectSpec;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.hex.HexKind;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.magic.progress.ChallengeDef;
import dev.zendera.quintessence.magic.progress.ModifierSpec;
import dev.zendera.quintessence.magic.progress.PerkCard;
import dev.zendera.quintessence.magic.progress.TitleDef;
import dev.zendera.quintessence.magic.reactions.Reaction;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.spells.Formulas;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.spells.SpellForms;
import dev.zendera.quintessence.magic.staff.StaffMaterial;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The loaded data checked against itself and against the running game:
 * elements, spells, reactions, challenges, titles, perk cards, staff materials,
 * runes, upgrades, fusions and builds must name things that really exist.
 */
final class ContentValidation {

	private ContentValidation() {
	}

	/**
	 * Only registers the check; the lambda does nothing until Validation invokes it with a server
	 * and a report.
	 */
	static void register() {
		Validation.register(Quintessence.id("content"), (server, report) -> {
			RegistryAccess.Frozen access = server.registryAccess();
			Registry<Element> elements = access.registryOrThrow(QDatapackRegistries.ELEMENT);
			Registry<SpellDef> spells = access.registryOrThrow(QDatapackRegistries.SPELL);
			Registry<Reaction> reactions = access.registryOrThrow(QDatapackRegistries.REACTION);

			// With no elements, every later element lookup below also fails, so this one error
			// explains the flood of findings that follow.
			if (elements.size() == 0)
				report.error("elements", "no elements are loaded; no spell can be cast");

			// Keyed by the set of components, so order and repeats in the list do not matter:
			// [fire, water] and [water, fire, water] give the same key.
			Map<Set<ResourceLocation>, ResourceLocation> hybrids = new HashMap<>();
			for (var e : elements.entrySet()) {
				String src = file("element", e.getKey().location());
				Element el = e.getValue();
				for (ResourceLocation c : el.components()) {
					if (!elements.containsKey(c))
						report.error(src, "component \"" + c + "\" is not an element (the hybrid cannot be made)");
				}
				// Two hybrids made of the same base elements are the same mixture twice;
				// only the first one registered can be made.
				if (el.components().size() >= 2 && el.components().size() <= 5) {
					// putIfAbsent returns the earlier owner of the key, so "first" means first in
					// this registry's entry iteration order.
					ResourceLocation other = hybrids.putIfAbsent(Set.copyOf(el.components()), e.getKey().location());
					if (other != null)
						report.error(src, "made of the same elements as " + other + " (only " + other + " can be made)");
					// Missing components are skipped here because the loop above has already
					// reported them.
					for (ResourceLocation c : el.components())
						if (elements.containsKey(c) && !elements.get(c).components().isEmpty())
							report.error(src, "component \"" + c + "\" is itself a hybrid; list only base elements");
				} else if (el.components().size() > 5)
					report.warning(src, "has " + el.components().size()
							+ " components; at most five base elements can be drawn on the Pentagram");
				el.opposite().filter(o -> !elements.containsKey(o))
						.ifPresent(o -> report.warning(src, "opposite \"" + o + "\" is not an element"));
				attribute(report, src, el.powerAttribute());
				attribute(report, src, el.resistAttribute());
				effects(report, src, el.onHit());
				// The suffix names which effect list a finding belongs to, since all four lists
				// share the element's file.
				effects(report, src + " guard", el.guard());
				effects(report, src + " boon", el.boon());
				effects(report, src + " control", el.control());
			}

			for (var e : spells.entrySet()) {
				String src = file("spell", e.getKey().location());
				SpellDef d = e.getValue();

				// An empty result from SpellForms.get is the only test of whether the form is
				// known.
				if (SpellForms.get(d.form()).isEmpty())
					report.error(src, "form \"" + d.form() + "\" is unknown (known: "
							+ String.join(", ", SpellForms.ids()) + "); it cannot be cast");
				if (!elements.containsKey(d.element()))
					report.error(src, "element \"" + d.element() + "\" is not an element");
				effects(report, src, d.effects());

				d.glyph().ifPresent(g -> {
					// A mask of zero is treated as the links string having failed to read.
					if (g.mask() == 0)
						report.error(src, "glyph links \"" + g.links()
								+ "\" cannot be read (the formula can never be cast)");
					g.element().filter(el -> !elements.containsKey(el))
							.ifPresent(el -> report.error(src, "glyph element \"" + el + "\" is not an element"));
				});
				if (d.isFormula() && d.starter())
					report.warning(src, "a learned formula is also a starter: scrolls will never teach it");
			}

			// Two formulas that answer to the same glyph of the same element: only one
			// of them is ever cast.
			var formulas = spells.entrySet().stream().filter(e -> e.getValue().isFormula()).toList();
			// Every pair is compared once, with j after i. A clash is reported on the later file
			// and names the earlier one. For example, with formulas A, B and C where A matches C,
			// the warning goes on C's file and names A.
			for (int i = 0; i < formulas.size(); i++)
				for (int j = i + 1; j < formulas.size(); j++) {
					var a = formulas.get(i).getValue().glyph().get();
					var b = formulas.get(j).getValue().glyph().get();
					// Both the glyph element (an Optional) and the mask must agree for two
					// formulas to collide.
					if (a.element().equals(b.element()) && Formulas.matches(a.mask(), b.mask()))
						report.warning(file("spell", formulas.get(j).getKey().location()),
								"has the same glyph as " + formulas.get(i).getKey().location()
										+ " (only one of them is ever cast)");
				}

			for (var r : reactions.entrySet()) {
				String src = file("reaction", r.getKey().location());
				Reaction re = r.getValue();
				// Both sides are checked in one pass with the same message, since a missing id is
				// handled the same way on either side.
				for (ResourceLocation e : concat(re.first(), re.second()))
					if (!elements.containsKey(e))
						report.warning(src, "\"" + e + "\" is not an element (that side ignores it)");
				if (re.first().isEmpty() && re.second().isEmpty())
					report.warning(src, "both sides are empty: it reacts to every pair");
				re.sound().filter(snd -> !BuiltInRegistries.SOUND_EVENT.containsKey(snd))
						.ifPresent(snd -> report.warning(src, "sound \"" + snd + "\" does not exist (silent)"));
				effects(report, src, re.effects());
			}

			Registry<ChallengeDef> challenges = access.registryOrThrow(QDatapackRegistries.CHALLENGE);
			for (var c : challenges.entrySet()) {
				String src = file("challenge", c.getKey().location());
				c.getValue().element().filter(e -> !elements.containsKey(e))
						.ifPresent(e -> report.error(src, "element \"" + e
								+ "\" is not an element (the challenge can never be done)"));
			}
			// The challenge count is compared with the configured number of weekly slots: 3
			// challenges for 5 slots gives a warning, and 5 for 5 does not.
			if (challenges.size() < QConfig.get(QConfig.WEEKLY_CHALLENGES))
				report.warning("challenges", "only " + challenges.size() + " challenges for "
						+ QConfig.get(QConfig.WEEKLY_CHALLENGES) + " weekly slots");

			for (var t : access.registryOrThrow(QDatapackRegistries.TITLE).entrySet()) {
				String src = file("title", t.getKey().location());
				TitleDef def = t.getValue();
				// The element is checked only for AFFINITY titles; other requirements may carry an
				// element without it being looked up.
				if (def.requirement() == TitleDef.Requirement.AFFINITY && def.element().isPresent()
						&& !elements.containsKey(def.element().get()))
					report.error(src, "element \"" + def.element().get()
							+ "\" is not an element (the title can never be earned)");
				modifiers(report, src, def.bonus());
			}

			Registry<PerkCard> cards = access.registryOrThrow(QDatapackRegistries.PERK_CARD);
			for (var c : cards.entrySet()) {
				String src = file("perk_card", c.getKey().location());
				// A prerequisite must be another key in the same perk card registry.
				c.getValue().requires().filter(r -> !cards.containsKey(r))
						.ifPresent(r -> report.error(src, "requires \"" + r
								+ "\", which is not a card (it can never be bought)"));
				modifiers(report, src, c.getValue().modifiers());
			}

			Registry<Element> elementRegistry = access.registryOrThrow(QDatapackRegistries.ELEMENT);
			for (var m : access.registryOrThrow(QDatapackRegistries.STAFF_MATERIAL).entrySet()) {
				String src = file("staff_material", m.getKey().location());
				StaffMaterial mat = m.getValue();
				mat.element().filter(e -> !elementRegistry.containsKey(e))
						.ifPresent(e -> report.error(src, "element \"" + e + "\" does not exist"));
				mat.headStyle().filter(h -> !Staffs.HEAD_STYLES.contains(h))
						.ifPresent(h -> report.warning(src, "head_style \"" + h
								+ "\" is unknown (known: " + String.join(", ", Staffs.HEAD_STYLES) + ")"));
				// Every stat in every part list is checked, whichever part it belongs to.
				for (List<StaffMaterial.Stat> part : mat.parts().values())
					for (StaffMaterial.Stat stat : part)
						// ELEMENT_POWER stands for an element's power attribute, not a registered
						// attribute of its own, so it is not looked up.
						if (!stat.attribute().equals(StaffMaterial.ELEMENT_POWER))
							attribute(report, src, Optional.of(stat.attribute()));
				// A material whose parts map is empty is still accepted, but only with a warning.
				if (mat.parts().isEmpty())
					report.warning(src, "a material without parts gives staffs no stats");
			}

			for (var r : access.registryOrThrow(QDatapackRegistries.RUNE).entrySet()) {
				String src = file("rune", r.getKey().location());
				Rune rune = r.getValue();
				rune.form().filter(f -> SpellForms.get(f).isEmpty())
						.ifPresent(f -> report.error(src, "form \"" + f
								+ "\" is unknown (known: " + String.join(", ", SpellForms.ids()) + ")"));
				if (rune.category() == Rune.Category.SHAPE && rune.form().isEmpty())
					report.warning(src, "a shape rune without a form changes nothing about the shape");
				if (rune.category() == Rune.Category.PATH && rune.path().isEmpty())
					report.warning(src, "a path rune without a path changes nothing about the path");
			}
			// A second pass over the same registry checks only the extra effect lists, labelled
			// on_hit and on_cast within the rune's file.
			for (var r : access.registryOrThrow(QDatapackRegistries.RUNE).entrySet()) {
				String src = file("rune", r.getKey().location());
				effects(report, src + " on_hit", r.getValue().extras().onHit());
				effects(report, src + " on_cast", r.getValue().extras().onCast());
			}
			for (var u : access.registryOrThrow(QDatapackRegistries.UPGRADE).entrySet())
				attribute(report, file("upgrade", u.getKey().location()), Optional.of(u.getValue().attribute()));

			// Set.add returns false for a tier already seen, so with tiers 1, 2, 1 the third
			// fusion is warned about. Which one counts as second follows registry iteration order.
			Set<Integer> fusionTiers = new HashSet<>();
			for (var f : access.registryOrThrow(QDatapackRegistries.FUSION).entrySet())
				if (!fusionTiers.add(f.getValue().tier()))
					report.warning(file("fusion", f.getKey().location()),
							"a second fusion for tier " + f.getValue().tier() + " (only one is used)");

			for (var b : access.registryOrThrow(QDatapackRegistries.BUILD).entrySet()) {
				String src = file("build", b.getKey().location());
				for (ResourceLocation a : b.getValue().affinities())
					if (!elements.containsKey(a))
						report.error(src, "affinity \"" + a + "\" is not an element (skipped when applied)");
				// A missing spell and an unreadable drawing are reported independently, so one
				// entry can produce both errors.
				for (var e : b.getValue().spells()) {
					if (!spells.containsKey(e.spell()))
						report.error(src, "spell \"" + e.spell()
								+ "\" does not exist (skipped when applied)");
					// A blank drawing means there is nothing to parse.
					if (!e.drawing().isBlank())
						try {
							// Pentagram.parse signals a bad drawing by throwing
							// IllegalArgumentException, whose message is copied into the report.
							// Each vertex is an Optional element id, and empty vertices are not
							// checked.
							var m = Pentagram.parse(e.spell(), e.drawing());
							for (var v : m.vertices())
								v.filter(el -> !elements.containsKey(el)).ifPresent(el -> report.error(src,
										"drawing uses \"" + el + "\", not an element"));
						} catch (IllegalArgumentException ex) {
							report.error(src, "drawing \"" + e.drawing()
									+ "\" cannot be read: " + ex.getMessage());
						}
				}
				for (ResourceLocation c : b.getValue().cards())
					if (!cards.containsKey(c))
						report.warning(src, "card \"" + c + "\" does not exist");
			}
		});
	}

	/**
	 * Returns an unmodifiable list holding a's items followed by b's.
	 */
	private static List<ResourceLocation> concat(List<ResourceLocation> a, List<ResourceLocation> b) {
		return Stream.concat(a.stream(), b.stream()).toList();
	}

	/**
	 * Builds the datapack path that a finding points to: kind "spell" and id "example:fire/bolt"
	 * give "data/example/quintessence/spell/fire/bolt.json".
	 */
	private static String file(String kind, ResourceLocation id) {
		return "data/" + id.getNamespace() + "/quintessence/" + kind + "/" + id.getPath() + ".json";
	}

	/**
	 * An empty Optional reports nothing. An unknown attribute is only a warning here, because the
	 * message says it counts as 0.
	 */
	private static void attribute(ValidationReport report, String src, Optional<ResourceLocation> id) {
		id.filter(a -> !BuiltInRegistries.ATTRIBUTE.containsKey(a))
				.ifPresent(a -> report.warning(src, "attribute \"" + a + "\" does not exist (counts as 0)"));
	}

	/**
	 * Unlike attribute(), an unknown attribute in a modifier is an error, because that bonus is
	 * skipped.
	 */
	private static void modifiers(ValidationReport report, String src, List<ModifierSpec> list) {
		for (ModifierSpec m : list)
			if (!BuiltInRegistries.ATTRIBUTE.containsKey(m.attribute()))
				report.error(src, "attribute \"" + m.attribute() + "\" does not exist (that bonus is skipped)");
	}

	private static void effects(ValidationReport report, String src, List<EffectSpec> list) {
		for (EffectSpec e : list) {
			// An unknown type is reported and the entry is then skipped, so its id is never
			// checked against the hex or mob effect lookups.
			if (!EffectSpec.TYPES.contains(e.type())) {
				report.error(src, "effect type \"" + e.type() + "\" is unknown (skipped)");
				continue;
			}
			if (e.type().equals("hex") && HexKind.byId(e.id()).isEmpty())
				report.error(src, "hex \"" + e.id() + "\" is unknown (skipped)");
			if (e.type().equals("effect")) {
				// tryParse yields null for a malformed id, and that case gets the same "does not
				// exist" error as a well-formed but unregistered one.
				ResourceLocation id = ResourceLocation.tryParse(e.id());
				if (id == null || !BuiltInRegistries.MOB_EFFECT.containsKey(id))
					report.error(src, "mob effect \"" + e.id() + "\" does not exist (skipped)");
			}
		}
	}
}
