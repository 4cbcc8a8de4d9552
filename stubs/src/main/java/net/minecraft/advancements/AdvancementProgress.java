// Stand-in for Minecraft's AdvancementProgress: plain, written from this mod's calls.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> done = new LinkedHashSet<>();

    public AdvancementProgress(List<String> criteria) {
        this.criteria = criteria;
    }

    public boolean isDone() { return criteria.isEmpty() ? !done.isEmpty() : done.containsAll(criteria); }

    /**
     * Any name is accepted here; Minecraft refuses criteria the advancement lacks.
     */
    public boolean grantProgress(String criterion) { return done.add(criterion); }

}
