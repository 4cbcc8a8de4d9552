package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Every spell the mod ships, one per form, cast from a grimoire slot by a ready caster. */
class ShippedSpellsTest {
    private static final int X = 71_000;

    /** What a cast may be refused for when the shipped data itself is wrong. */
    private static final Set<Casting.Failure> DATA = EnumSet.of(Casting.Failure.EMPTY_SLOT, Casting.Failure.UNKNOWN_SPELL,
            Casting.Failure.UNKNOWN_FORM, Casting.Failure.SPELL_LOCKED, Casting.Failure.ELEMENT_LOCKED,
            Casting.Failure.BAD_DRAWING, Casting.Failure.NO_FORMULA, Casting.Failure.UNKNOWN_RUNE,
            Casting.Failure.RUNE_LOCKED, Casting.Failure.RUNE_CONFLICT, Casting.Failure.FORMULA_SHAPE,
            Casting.Failure.FOCUS_LOCKED, Casting.Failure.FOCUS_MISMATCH, Casting.Failure.FUSE_FORM,
            Casting.Failure.FUSE_UNIQUE);

    /**
     * Not cast here, as their effect reaches past the caster's own corner of the one shared world:
     * eclipse, weather_rite and rain change the sky of the whole level, last_judgement strikes
     * every mob around for a long barrage.
     */
    private static final Set<String> WORLD_WIDE = Set.of("eclipse", "weather_rite", "rain", "last_judgement");

    private static ServerPlayer caster(String name, int z) {
        ServerPlayer p = CoreSupport.awake(name);
        CoreSupport.deepPool(p, 5000);
        Host.run(p, "quintessence unlock @s spell all");
        Host.run(p, "quintessence unlock @s element all");
        Host.run(p, "quintessence unlock @s focus all");
        p.teleportTo(X + 0.5, 64, z + 0.5);
        p.setYRot(0);
        p.setXRot(0);
        return p;
    }

    private static void ready(ServerPlayer p, String spell, int z) {
        Casting.cancel(p);
        p.teleportTo(X + 0.5, 64, z + 0.5);
        p.setYRot(0);
        p.setXRot(0);
        p.setHealth(p.getMaxHealth());
        assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 0 quintessence:" + spell), spell);
        Host.run(p, "quintessence cooldowns @s reset");
        Host.run(p, "quintessence mana @s full");
    }

    @Test
    void everyShippedSpellCastsFromItsSlot() {
        File dir = new File("src/main/resources/data/quintessence/quintessence/spell");
        List<String> spells = new ArrayList<>();
        for (String f : dir.list()) spells.add(f.substring(0, f.length() - ".json".length()));
        spells.sort(null);
        // Stasis holds whoever stands in it, the caster too, so it goes last.
        spells.remove("stasis");
        spells.add("stasis");
        assertTrue(spells.size() > 50);
        ServerPlayer p = caster("ShippedAll99", 0);
        var registry = Host.server().registryAccess().registryOrThrow(QDatapackRegistries.SPELL);
        List<String> wrong = new ArrayList<>();
        for (String spell : spells) {
            assertTrue(registry.containsKey(dev.zendera.quintessence.core.Quintessence.id(spell)), spell);
            ready(p, spell, 0);
            var compiled = Casting.compile(Host.server().registryAccess(), p.getData(QAttachments.GRIMOIRE).get(0).orElseThrow(), 0, p);
            if (compiled.spell().isEmpty()) {
                wrong.add(spell + " compiles to " + compiled.failure());
                continue;
            }
            if (WORLD_WIDE.contains(spell)) continue;
            float before = QAttachments.mana(p).mana();
            Casting.Failure f = Casting.start(p, 0);
            if (DATA.contains(f)) wrong.add(spell + " refused: " + f);
            else if (f == Casting.Failure.NONE && !Casting.isCasting(p) && QAttachments.mana(p).mana() >= before)
                wrong.add(spell + " cast nothing");
            if (Casting.isCasting(p)) Casting.release(p);
            Host.tick(2);
        }
        Casting.cancel(p);
        assertEquals(List.of(), wrong);
    }

    @Test
    void burstHurtsTheMobsAroundAndDigBeamDigsTheBlockAhead() {
        ServerPlayer p = caster("ShippedFx99", 500);
        ServerLevel level = p.serverLevel();
        Zombie z = new Zombie(EntityType.ZOMBIE, level);
        z.moveTo(X + 1.5, 64, 502.5, 0, 0);
        level.addFreshEntity(z);
        ready(p, "burst", 500);
        assertEquals(Casting.Failure.NONE, Casting.start(p, 0));
        Host.tick(2);
        assertTrue(z.getHealth() < z.getMaxHealth(), "burst hurts the zombie beside the caster");
        z.discard();

        BlockPos ahead = new BlockPos(X, 65, 503);
        level.setBlock(ahead, Blocks.STONE.defaultBlockState(), 3);
        ready(p, "dig_beam", 500);
        assertEquals(Casting.Failure.NONE, Casting.start(p, 0));
        if (Casting.isCasting(p)) Casting.release(p);
        Host.tick(60);
        assertTrue(level.getBlockState(ahead).isAir(), "dig beam breaks the stone it looks at");
        Casting.cancel(p);
    }
}
