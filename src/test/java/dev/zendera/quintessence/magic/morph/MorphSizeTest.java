/*
 * Kills a spider as the player, chooses the spider form through the payload and casts morph.
 * Morphs.dimensions must then return the spider's size for standing and crouching, while it
 * returns null unmorphed. It also checks climbs() from MorphKinds for spider and zombie. It then
 * casts again after a cooldown reset to end the form, and logs the player out.
 */
package dev.zendera.quintessence.magic.morph;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.network.MorphChoosePayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** A player worn into a creature form takes that creature's size (what the Player.getDefaultDimensions mixin returns); unmorphed, none. A spider form climbs walls (the onClimbable mixin's rule), a zombie form does not. */
class MorphSizeTest {
    @Test
    void morphedPlayerTakesTheFormsSize() {
        var p = Host.player("ZuMorphSize"); // joined last: the client is this player's
        var level = p.serverLevel();
        p.teleportTo(153_000.5, 64, 53_000.5);
        MagicSupport.floor(level, 153_000, 64, 53_000, 3);
        MagicSupport.caster(p, "quintessence:morph");
        // Null means no override: before any form is worn the player keeps its own size.
        assertNull(Morphs.dimensions(p, Pose.STANDING));
        // The spider is created and added by hand so the player's own kill can earn the form.
        var s = EntityType.SPIDER.create(level);
        s.moveTo(153_002.5, 64, 53_000.5, 0, 0);
        level.addFreshEntity(s);
        s.hurt(level.damageSources().playerAttack(p), 1000f);
        PacketDistributor.sendToServer(new MorphChoosePayload(ResourceLocation.parse("minecraft:spider"), Optional.empty()));
        assertTrue(p.getData(QAttachments.MORPH_CHOICE).form().isPresent());
        MagicSupport.cast(p);
        assertTrue(Morphs.morphed(p));
        assertEquals(EntityType.SPIDER.getDimensions(), Morphs.dimensions(p, Pose.STANDING));
        // Crouching gets the same spider size, so the form does not follow the player's pose.
        assertEquals(EntityType.SPIDER.getDimensions(), Morphs.dimensions(p, Pose.CROUCHING));
        assertTrue(MorphKinds.of(level, EntityType.SPIDER).climbs());
        assertFalse(MorphKinds.of(level, EntityType.ZOMBIE).climbs());
        Host.run(p, "quintessence cooldowns @s reset");
        MagicSupport.cast(p);
        assertFalse(Morphs.morphed(p));
        // After the second cast the override is gone again, matching the check made before
        // morphing.
        assertNull(Morphs.dimensions(p, Pose.STANDING));
        MagicSupport.logout(p);
    }
}
