package dev.zendera.quintessence.client.gui.codex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The spell creator's steps, in order. RUNES and CORE are only offered in
 *  advanced mode. */
public enum WizardStep {
    FORM, ELEMENTS, LINKS, RUNES, CORE, FINISH;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String nameKey() {
        return "quintessence.wizard.step." + id();
    }

    public String hintKey() {
        return "quintessence.wizard.step." + id() + ".hint";
    }

    public WizardStep next() {
        // Ignores the mode and stops at FINISH.
        return values()[Math.min(values().length - 1, ordinal() + 1)];
    }

    /** Steps currently offered: RUNES and CORE only when {@code advanced};
     *  FORM, ELEMENTS, LINKS and FINISH always show. */
    public static List<WizardStep> visible(boolean advanced) {
        List<WizardStep> out = new ArrayList<>();
        for (WizardStep s : values()) {
            // Parsed as advanced || (not RUNES and not CORE).
            if (advanced || s != RUNES && s != CORE) {
                out.add(s);
            }
        }
        return out;
    }

    /** The next visible step after this one, or the last visible step. */
    public WizardStep next(boolean advanced) {
        List<WizardStep> shown = visible(advanced);
        for (WizardStep s : shown) {
            // Relies on visible keeping declaration order.
            if (s.ordinal() > ordinal()) return s;
        }
        // From FINISH, or anything after the last visible step, this stays on the last visible
        // step.
        return shown.get(shown.size() - 1);
    }

    public WizardStep previous(boolean advanced) {
        List<WizardStep> shown = visible(advanced);
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).ordinal() < ordinal()) return shown.get(i);
        }
        // From FORM this stays on FORM.
        return shown.get(0);
    }

    /** The step itself when visible, else the nearest shown step behind it. */
    public WizardStep clamp(boolean advanced) {
        List<WizardStep> shown = visible(advanced);
        if (shown.contains(this)) return this;
        // A hidden step falls back to the visible step before it: RUNES or CORE in basic mode both
        // give LINKS.
        return previous(advanced);
    }

    /** The previous step in declaration order, stopping at the first. */
    public WizardStep previous() {
        return values()[Math.max(0, ordinal() - 1)];
    }

    public boolean first() {
        return this == FORM;
    }

    public boolean last() {
        return this == FINISH;
    }
}
