package dev.zendera.quintessence.magic.spells;

import java.util.Optional;

/**
 * View-side summary of a drawing's focus for the HUD: whether the spell requires a
 * particular focus, or the drawing's own focus applies.
 */
public final class FocusHint {
	public enum Kind { REQUIRED, OWN_ONLY, OWN_OPEN }

	/** REQUIRED → the spell's required focus; OWN_ONLY → the drawn focus, which is
	 *  exclusive; OWN_OPEN → the drawn focus, not exclusive. */
	public record Hint(Kind kind, SpellFocus focus) {}

	private FocusHint() {}

	/** A required focus wins; otherwise the drawn {@code intent}. */
	public static Hint of(Optional<SpellFocus> required, SpellFocus intent) {
		// A required focus overrides the drawn one even when they differ.
		if (required.isPresent()) return new Hint(Kind.REQUIRED, required.get());
		// intent must not be null, since its exclusive() is read.
		return new Hint(intent.exclusive() ? Kind.OWN_ONLY : Kind.OWN_OPEN, intent);
	}
}
