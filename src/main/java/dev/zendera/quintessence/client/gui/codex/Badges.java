package dev.zendera.quintessence.client.gui.codex;

import java.util.HashSet;
import java.util.Set;

/** The NEW dots of the codex rail: a tab shows one until it has been opened in this session. */
public final class Badges {
    private static final Set<String> SEEN = new HashSet<>();

    private Badges() {}

    public static boolean isNew(String tabId) {
        return !SEEN.contains(tabId);
    }

    /** Called every frame for the open tab, so only a set insert. */
    public static void markSeen(String tabId) {
        SEEN.add(tabId);
    }
}
