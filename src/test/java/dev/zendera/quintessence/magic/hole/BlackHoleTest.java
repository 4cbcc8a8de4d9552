/*
 * Covers three black-hole paths: a cast opens one hole and costs mana, a recast closes it at no
 * cost, and inscribing the hurl rune sends out a seed instead of opening in place. Hurl together
 * with seek is refused as a rune conflict. The second test hurls a seed at a wall post that has a
 * zombie behind it and checks that the hole opens short of the post.
 */
package dev.zendera.quintessence.magic.hole;

import static org.junit.jupiter.api.Assertions.*;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.network.InscribePayload;
import dev.zendera.quintessence.network.QNetwork;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A black hole opens ahead of its caster; casting again closes it and gives the mana back; the hurl rune throws it. */
class BlackHoleTest {
    @Test
    void holeOpensRecastClosesWithRefundAndHurlThrowsIt() {
        var p = Host.player("THole");
        p.teleportTo(48_300.5, 64, 45_000.5);
        p.setYRot(0);
        MagicSupport.caster(p, "quintessence:black_hole");
        // The mana before the first cast, compared with the mana after it, shows the opening cast
        // was paid.
        float full = MagicSupport.mana(p);
        assertTrue(MagicSupport.cast(p).isEmpty());
        assertEquals(1, BlackHole.count(p.getUUID()));
        float after = MagicSupport.mana(p);
        assertTrue(after < full);
        Host.run(p, "quintessence cooldowns @s reset");
        // The cooldown reset lets this second cast run. It closes the hole, so the count drops to
        // 0.
        MagicSupport.cast(p);
        assertEquals(0, BlackHole.count(p.getUUID()));
        // The closing cast is given back: it costs nothing.
        assertEquals(after, MagicSupport.mana(p), 0.5);

        // The hurl rune throws a seed; hurl with seek is refused. The 2-4 chord charges the rune seats at points 0 and 1.
        var hole = Pentagram.parse(ResourceLocation.parse("quintessence:black_hole"), "fire,-,fire,-,fire;2-4");
        var hurl = Optional.of(ResourceLocation.parse("quintessence:hurl"));
        var none = Optional.<ResourceLocation>empty();
        // The guard's record for this player is cleared before the inscribe payloads below are
        // sent.
        QNetwork.GUARD.forget(p.getUUID());
        // Inscribes slot 0 with hurl at point 0 and no rune at the other four points.
        CoreSupport.send(p, new InscribePayload(0, Optional.of(hole.withRunes(List.of(hurl, none, none, none, none)))));
        Host.run(p, "quintessence cooldowns @s reset");
        assertTrue(MagicSupport.cast(p).isEmpty());
        // The count is 1 while no opened hole belongs to the player. This means the count includes
        // the seed in flight, and holes() lists only holes that have opened.
        assertEquals(1, BlackHole.count(p.getUUID()), "no seed hurled");
        assertTrue(BlackHole.holes().stream().noneMatch(h -> h.owner.equals(p.getUUID())), "opened in place, not hurled");
        BlackHole.closeAll(p.getUUID(), Host.server(), false);
        var seek = Optional.of(ResourceLocation.parse("quintessence:seek"));
        // Hurl at point 0 plus seek at point 1 is the combination that must be refused.
        CoreSupport.send(p, new InscribePayload(0, Optional.of(hole.withRunes(List.of(hurl, seek, none, none, none)))));
        Host.run(p, "quintessence cooldowns @s reset");
        // The refusal must be exactly "rune_conflict" and nothing else.
        assertEquals(List.of("quintessence.fail.rune_conflict"), MagicSupport.cast(p));
    }

    @Test
    void aSeedStopsAtAWallPostWithACreatureJustBehindIt() {
        var p = Host.player("THoleWall");
        p.teleportTo(48_400.5, 64, 45_100.5);
        var level = p.serverLevel();
        // Places a cobblestone wall post one and a half blocks east of the hurl start.
        level.setBlock(new BlockPos(48_402, 64, 45_100), Blocks.COBBLESTONE_WALL.defaultBlockState(), 3);
        var zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.moveTo(48_403.2, 64, 45_100.5, 0, 0);
        level.addFreshEntity(zombie);
        // The step from 402.3 to 403.2 meets the post at 402.375 and the zombie's box behind it.
        BlackHole.hurl(p, level, new Vec3(48_400.5, 64.5, 45_100.5), new Vec3(1, 0, 0), 48, 4);
        // Five ticks give the seed time to reach the post and open.
        Host.tick(5);
        var hole = BlackHole.holes().stream().filter(h -> h.owner.equals(p.getUUID())).findFirst().orElseThrow();
        // The center must lie west of the post's face, so the zombie behind the post does not
        // count as the seed's hit.
        assertTrue(hole.center.x < 48_402.375, "opened at " + hole.center);
        BlackHole.closeAll(p.getUUID(), Host.server(), false);
        zombie.discard();
    }
}
