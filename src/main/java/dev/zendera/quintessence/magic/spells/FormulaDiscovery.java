package dev.zendera.quintessence.magic.spells;

import dev.zendera.quintessence.api.FxKind;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.DiscoveryToasts;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.magic.pentagram.SpellMatrix;
import dev.zendera.quintessence.magic.weather.Phenomenon;
import dev.zendera.quintessence.magic.weather.WeatherDirector;
import dev.zendera.quintessence.network.Fx;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Learning spells from drawings: discovery of a matching formula, clues toward
 * spells not yet known, insight, and hints for stuck players.
 */
public final class FormulaDiscovery {
	private FormulaDiscovery() {}

	public record Hint(String key, Optional<ResourceLocation> element, Optional<SpellFocus> focus) {
		static Hint of(String key) { return new Hint(key, Optional.empty(), Optional.empty()); }
	}

	private static Optional<ResourceLocation> primary(
			Registry<Element> elements, SpellMatrix m) {
		var r = Pentagram.evaluate(m.vertices(), m.links(),
				Pentagram.Rules.DEFAULT, (a, b) -> Elements.combine(elements, a, b));
		// An invalid drawing under the default rules has no primary element.
		return r.valid() ? r.primary() : Optional.empty();
	}

	/** The first drawn element the mage does not know yet. */
	private static Optional<ResourceLocation> unknownElement(SpellMatrix m, Knowledge k) {
		// Empty vertices are skipped, and the first unknown element in vertex order wins.
		return m.vertices().stream().flatMap(Optional::stream)
				.filter(e -> !k.knowsElement(e)).findFirst();
	}

	private static boolean elementsMatch(Registry<Element> elements,
			SpellDef.Glyph g, Optional<ResourceLocation> primary, SpellMatrix m) {
		// The primary must be the glyph's element or a combination containing it.
		if (g.element().isPresent() && (primary.isEmpty()
				|| !Elements.isOrContains(elements, primary.get(), g.element().get())))
			return false;
		if (g.distinctVertices() && !Formulas.distinctBase(m.vertices())) return false;
		// Every vertex must be filled with exactly the required element.
		return g.allVertices().isEmpty() || m.vertices().stream()
				.allMatch(v -> v.isPresent() && v.equals(g.allVertices()));
	}

	/** Whether the phenomenon is currently at intensity 0.3 or more. */
	static boolean duringNow(String phenomenon) {
		Phenomenon p = Phenomenon.byId(phenomenon);
		// An unknown phenomenon id gives null and counts as not happening. Intensity exactly 0.3
		// qualifies.
		return p != null && WeatherDirector.intensity(p) >= 0.3f;
	}

	/** The discoverable spell this drawing matches, if any. */
	public static Optional<Map.Entry<ResourceLocation, SpellDef>> discoverable(
			RegistryAccess access, SpellMatrix m, Knowledge k) {
		// With drawing discovery off nothing is discoverable here, and hint() reports scroll_only
		// instead of ready.
		if (!QConfig.get(QConfig.DISCOVERY_BY_DRAWING)) return Optional.empty();
		if (m.links() == 0) return Optional.empty();
		// Unknown drawn elements or an unknown focus block discovery.
		if (unknownElement(m, k).isPresent()
				|| m.focus().filter(f -> !k.knowsFocus(f)).isPresent()) return Optional.empty();
		Registry<SpellDef> spells = access.registryOrThrow(QDatapackRegistries.SPELL);
		Registry<Element> elements = Elements.registry(access);
		Optional<ResourceLocation> primary = primary(elements, m);
		// A drawing with no primary element discovers nothing.
		if (primary.isEmpty()) return Optional.empty();
		// Candidates are limited to discoverable spells, and a spell tied to a phenomenon only
		// while that phenomenon is active now.
		return Formulas.find(spells, elements,
				id -> { var d = spells.get(id); return d != null && d.discoverable() && !k.knowsSpell(id)
						&& (d.discoverDuring().isEmpty()
						|| duringNow(d.discoverDuring().get())); },
				m.links(), primary.get(), m.vertices(), m.focus(), m.activeRuneIds());
	}

	/**
	 * Earn clues for a drawing: every unknown, non-secret spell whose pattern the links
	 * match gains its bits. Returns true if anything new was learned.
	 */
	public static boolean earnClues(ServerPlayer p, SpellMatrix m) {
		if ((m.links()==0)) return false;
		Knowledge k = p.getData(QAttachments.KNOWLEDGE);
		FormulaClues clues = p.getData(QAttachments.FORMULA_CLUES);
		Registry<SpellDef> spells = p.server.registryAccess().registryOrThrow(QDatapackRegistries.SPELL);
		Registry<Element> elements = Elements.registry(p.server.registryAccess());
		// primary may be empty here. elementsMatch then fails for any glyph that names an element.
		Optional<ResourceLocation> primary = primary(elements, m);
		boolean any = false;
		for (Map.Entry<ResourceKey<SpellDef>, SpellDef> e : spells.entrySet()) {
			SpellDef def = e.getValue();
			ResourceLocation id = e.getKey().location();
			// Glyphless, known and secret spells never gain clues.
			if (def.glyph().isEmpty() || k.knowsSpell(id) || SecretSpells.isSecret(id)) continue;
			if (!Formulas.matches(m.links(), def.glyph().get().mask())) continue;
			// The pattern always counts; the element and the focus add their bits when they match.
			int got = FormulaClues.LINKS;
			SpellDef.Glyph g = def.glyph().get();
			// The guard stops glyphs without element constraints from earning ELEMENT for free,
			// since elementsMatch passes them trivially.
			if ((g.element().isPresent() || g.allVertices().isPresent()) && elementsMatch(elements, g, primary, m)) got |= FormulaClues.ELEMENT;
			// Optional equality: if both sides are empty, only FOCUS (the shape) is granted. A
			// matching present focus also grants WHICH_FOCUS.
			if (def.focus().equals(m.focus())) {
				got |= def.focus().isPresent() ? FormulaClues.FOCUS | FormulaClues.WHICH_FOCUS : FormulaClues.FOCUS;
			}
			// The non-short-circuit |= makes add() run for every matching spell even after one
			// already succeeded.
			any |= clues.add(id, got);
		}
		if (any) {
			// One sync and one message per drawing, however many spells gained clues.
			p.syncData(QAttachments.FORMULA_CLUES);
			p.sendSystemMessage(Component.translatable("quintessence.clue.earned")
					.withStyle(ChatFormatting.LIGHT_PURPLE));
		}
		return any;
	}

	/** Clues from reading a scroll of an unknown formula; true if anything new was added. */
	public static boolean earnScrollClues(ServerPlayer p, ResourceLocation formula) {
		if (p.getData(QAttachments.KNOWLEDGE).knowsSpell(formula)) return false;
		// A false add means nothing new, so no sync is sent.
		if (!p.getData(QAttachments.FORMULA_CLUES).add(formula, FormulaClues.SCROLL)) return false;
		p.syncData(QAttachments.FORMULA_CLUES);
		return true;
	}

	/** Learns the spell an exactly matching drawing discovers; true if it was learned. */
	public static boolean discover(ServerPlayer p, SpellMatrix m) {
		Knowledge k = p.getData(QAttachments.KNOWLEDGE);
		Optional<Map.Entry<ResourceLocation, SpellDef>> found = discoverable(p.server.registryAccess(), m, k);
		// An already known spell is neither unlocked nor announced again.
		if (found.isEmpty() || k.knowsSpell(found.get().getKey())) return false;
		if (!k.unlockSpell(found.get().getKey())) return false;
		announce(p, found.get().getKey(), found.get().getValue(), "quintessence.discovery.formula");

		SecretSpells.onLearned(p, found.get().getKey());
		return true;
	}

	/**
	 * Learns a spell that has a glyph and announces it with {@code messageKey}; true if it
	 * was newly learned.
	 */
	public static boolean learn(ServerPlayer p, ResourceLocation id, String messageKey) {
		SpellDef def = p.server.registryAccess()
				.registryOrThrow(QDatapackRegistries.SPELL).get(id);
		Knowledge k = p.getData(QAttachments.KNOWLEDGE);
		// unlockSpell comes last so it is only tried for an existing glyph spell not yet known.
		if (def == null || def.glyph().isEmpty() || k.knowsSpell(id) || !k.unlockSpell(id)) return false;
		announce(p, id, def, messageKey);

		SecretSpells.onLearned(p, id);
		return true;
	}

	private static void announce(ServerPlayer p, ResourceLocation id, SpellDef def, String messageKey) {
		p.syncData(QAttachments.KNOWLEDGE);
		DiscoveryToasts.spell(p, id, true);
		// a learned spell needs its clues no longer
		if (p.getData(QAttachments.FORMULA_CLUES).clear(id)) p.syncData(QAttachments.FORMULA_CLUES);
		// The name key is spell.<namespace>.<path>, with the bare path as fallback text.
		p.sendSystemMessage(Component.translatable(messageKey,
				Component.translatableWithFallback("spell." + id.getNamespace()
						+ "." + id.getPath(), id.getPath()).withStyle(ChatFormatting.GOLD))
				.withStyle(ChatFormatting.LIGHT_PURPLE));
		int color = Elements.color(Elements.registry(
				p.server.registryAccess()), def.element());
		// The burst is raised 1.2 above the feet and the ring 0.1, near the ground.
		Fx.play(p.serverLevel(), FxKind.BURST,
				p.position().add(0, 1.2, 0), color, 1.5f);
		Fx.play(p.serverLevel(), FxKind.RING,
				p.position().add(0, 0.1, 0), color, 2.5f);
		// the fifth chord note, or the last one if there are fewer
		List<DeferredHolder<SoundEvent, SoundEvent>> notes = QSounds.chords();
		// chords() must not be empty, or the index becomes -1. With 3 notes the index is 2.
		p.level().playSound(null, p.blockPosition(), notes.get(
				Math.min(notes.size() - 1, 4)).get(),
				SoundSource.PLAYERS, 1f, 1f);
	}

	/**
	 * Unknown spells with a glyph whose element is or contains {@code baseElement}.
	 */
	public static List<ResourceLocation> insightCandidates(ServerPlayer p, ResourceLocation baseElement) {
		Knowledge k = p.getData(QAttachments.KNOWLEDGE);
		Registry<SpellDef> spells = p.server.registryAccess()
				.registryOrThrow(QDatapackRegistries.SPELL);
		Registry<Element> elements = Elements.registry(p.server.registryAccess());
		List<ResourceLocation> out = new ArrayList<>();
		for (Map.Entry<ResourceKey<SpellDef>, SpellDef> e : spells.entrySet()) {
			ResourceLocation id = e.getKey().location();
			if (e.getValue().glyph().isEmpty() || k.knowsSpell(id)) continue;
			if (Elements.isOrContains(elements, e.getValue().element(), baseElement)) out.add(id);
		}
		return out;
	}

	/**
	 * With the given chance, teaches a random insight candidate of {@code baseElement}.
	 */
	public static Optional<ResourceLocation> insight(ServerPlayer p, ResourceLocation baseElement,
			double chance, RandomSource random) {
		List<ResourceLocation> candidates = insightCandidates(p, baseElement);
		// nextDouble is in [0, 1), so chance 0 never teaches and chance 1 or more always does. No
		// random draw happens without candidates.
		if (candidates.isEmpty() || random.nextDouble() >= chance) return Optional.empty();
		ResourceLocation pick = candidates.get(random.nextInt(candidates.size()));
		// insight is real learning: clue cleared, announced the same way
		return learn(p, pick, "quintessence.discovery.insight") ? Optional.of(pick) : Optional.empty();
	}

	/**
	 * Hint for players who are stuck, from the unknown spell the drawing comes closest to.
	 * Level 1 only tells a vague hum, or whether the drawing is ready or scroll-only;
	 * higher levels give the full hint.
	 */
	public static Optional<Hint> hint(RegistryAccess access,
			SpellMatrix m, Knowledge k) {
		int level = QConfig.get(QConfig.DISCOVERY_HINTS);
		// Level 0 or below disables hints. A drawing without links gets none.
		if (level <= 0 || (m.links()==0)) return Optional.empty();
		Registry<SpellDef> spells = access.registryOrThrow(QDatapackRegistries.SPELL);
		Registry<Element> elements = Elements.registry(access);
		Optional<ResourceLocation> primary = primary(elements, m);
		// Keep the best-scoring hint; the closer the drawing is to a spell, the higher.
		Hint best = null;
		// Starting at -1 guarantees the first matching spell is taken. Strict > keeps the earliest
		// spell in registry order when scores tie.
		int bestScore = -1;
		for (Map.Entry<ResourceKey<SpellDef>, SpellDef> e : spells.entrySet()) {
			SpellDef def = e.getValue();
			if (def.glyph().isEmpty() || k.knowsSpell(e.getKey().location())) continue;
			if (SecretSpells.isSecret(e.getKey().location())) continue;
			if (!Formulas.matches(m.links(), def.glyph().get().mask())) continue;
			final Hint h;
			final int score;
			// Checks run from furthest to closest: elements 1, focus 2, unknown element or focus
			// 3, scroll_only 4, ready 5.
			if (!elementsMatch(elements, def.glyph().get(), primary, m)) {
				h = Hint.of("elements");
				score = 1;
			} else if (def.focus().isPresent() && !def.focus().equals(m.focus())) {
				h = Hint.of("focus");
				score = 2;
			} else if (unknownElement(m, k).isPresent()) {
				h = new Hint("unknown_element", unknownElement(m, k), Optional.empty());
				score = 3;
			} else if (m.focus().filter(f -> !k.knowsFocus(f)).isPresent()) {
				h = new Hint("unknown_focus", Optional.empty(), m.focus());
				score = 3;
			} else if (def.discoverable() && QConfig.get(QConfig.DISCOVERY_BY_DRAWING)) {
				h = Hint.of("ready");
				score = 5;
			} else {
				h = Hint.of("scroll_only");
				score = 4;
			}
			if (score > bestScore) {
				best = h;
				bestScore = score;
			}
		}
		if (best == null) return Optional.empty();
		// At level 1, everything except ready and scroll_only collapses to hum.
		if (level == 1 && !best.key().equals("ready") && !best.key().equals("scroll_only")) {
			return Optional.of(Hint.of("hum"));
		}
		// At level 1 a ready drawing only feels warm.
		if (level == 1 && best.key().equals("ready")) return Optional.of(Hint.of("ready_warm"));
		return Optional.of(best);
	}
}
