/*
 * Summons fire motes by command and hits them through ElementHits with a spell-kind hit. A fire
 * hit on a mote set to 2 health must make it large, with max health equal to the configured
 * large-mote value. On a second fire mote, a plain spell hit lands first, then a water hit must
 * still lower its health without making it large. Both motes are discarded at the end.
 */
package dev.zendera.quintessence.magic.mobs;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.reactions.ElementHits;
import dev.zendera.quintessence.magic.reactions.HitKind;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** A mote fed its own element heals and grows large; its opposite element hurts it more. */
class MoteElementTest {
    /**
     * Builds an element id in the quintessence namespace.
     */
    private static ResourceLocation el(String path) {
        return ResourceLocation.fromNamespaceAndPath("quintessence", path);
    }

    @Test
    void ownElementGrowsItOppositeHurtsMore() {
        var p = Host.player("TMoteHits");
        p.teleportTo(50_400.5, 64, 45_000.5);
        var level = p.serverLevel();
        var box = p.getBoundingBox().inflate(16);
        Host.run(p, "quintessence summon mote fire");
        // Takes the first mote in a 16-block box around the player, the one just summoned.
        var mote = level.getEntitiesOfClass(Mote.class, box).get(0);
        // Health is dropped to 2 so the check is made on a damaged mote.
        mote.setHealth(2);
        ElementHits.hit(level, HitKind.SPELL, p, mote, p, el("fire"), 1);
        assertTrue(mote.large());
        // Max health must match the MOTES_LARGE_HEALTH config value, within 1e-6.
        assertEquals(QConfig.get(QConfig.MOTES_LARGE_HEALTH), mote.getMaxHealth(), 1e-6);

        Host.run(p, "quintessence summon mote fire");
        // Picks the newly summoned mote by excluding the first one.
        var other = level.getEntitiesOfClass(Mote.class, box).stream().filter(m -> m != mote).findFirst().orElseThrow();
        // the spell's own hit lands first, leaving the mote invulnerable for the extra one
        SpellDamage.hurt(level, other, p, p, 1);
        // Health is read after the plain hit, so any further drop comes from the water hit alone.
        float before = other.getHealth();
        ElementHits.hit(level, HitKind.SPELL, p, other, p, el("water"), 1);
        assertTrue(other.getHealth() < before, "the opposite element's extra hit was dropped");
        assertFalse(other.large());
        mote.discard();
        other.discard();
    }
}
