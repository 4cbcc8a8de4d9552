package dev.zendera.quintessence.magic.mirror;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Spell mirror: a hostile spell cast at the wielder is caught, sent back at its caster, and the mirror breaks. */
class SpellMirrorReturnTest {
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZD_mir");

    @Test
    void aHostileRayIsReturnedAtItsCaster() {
        var holder = Host.player("ZD_mirHolder");
        var foe = Host.player("ZD_mirFoe");
        holder.teleportTo(344_000.5, 64, 44_004.5);
        foe.teleportTo(344_000.5, 64, 44_000.5);
        foe.setYRot(0); // facing south, at the holder
        foe.setXRot(0);
        MagicSupport.caster(holder, "quintessence:spell_mirror");
        MagicSupport.caster(foe, "quintessence:ray");
        assertTrue(MagicSupport.cast(holder).isEmpty());

        assertTrue(MagicSupport.cast(foe).isEmpty());
        assertEquals(holder.getMaxHealth(), holder.getHealth(), "the caught spell landed");
        assertTrue(foe.getHealth() < foe.getMaxHealth(), "nothing came back");
        assertFalse(SpellMirror.active(holder.getUUID(), holder.level().getGameTime()), "the mirror held");

        // Broken: the next ray lands.
        Host.run(foe, "quintessence cooldowns @s reset");
        holder.invulnerableTime = 0;
        MagicSupport.cast(foe);
        assertTrue(holder.getHealth() < holder.getMaxHealth());
    }
}
