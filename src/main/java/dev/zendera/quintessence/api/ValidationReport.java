/*
 * Collects error and warning entries in the order they are recorded, each tagged with a source and
 * a message. Readers get a read-only view of the live list.
 */
package dev.zendera.quintessence.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Findings from validation runs. */
public final class ValidationReport {
    public enum Severity {ERROR, WARNING}

    public record Entry(Severity severity, String source, String message) {
    }

    private final List<Entry> entries = new ArrayList<>();

    public void error(String source, String message) {
        entries.add(new Entry(Severity.ERROR, source, message));
    }

    public void warning(String source, String message) {
        entries.add(new Entry(Severity.WARNING, source, message));
    }

    /**
     * The view follows later additions and throws if changed, so entries can only be added through
     * error or warning.
     */
    public List<Entry> entries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * True only when no entry of either severity has been recorded.
     */
    public boolean isEmpty() {
        return entries.isEmpty();
    }
}
