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

    /**
     * The refusals a cast may meet for want of a setup this test does not build, with their
     * spells: NO_PLACE (bind wants a mob to bind, call_dead a thrall, morph a chosen form, pocket a
     * pocket to open, tether a second creature to pair), NO_HYBRID (bloom, construct, overdrive
     * need a hybrid path), NO_PATH (arc_turret, holy_grove need a path stage), NO_SOULS (raise
     * needs souls). Anything else, a data fault above all, fails the test.
     */
    private static final Set<Casting.Failure> WORLD = EnumSet.of(Casting.Failure.NO_PLACE, Casting.Failure.NO_HYBRID,
            Casting.Failure.NO_PATH, Casting.Failure.NO_SOULS);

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

    /** A spell with a glyph is drawn as its glyph: the linked vertices hold its element. */
    private static String drawing(String spell) {
        SpellDef def = Host.server().registryAccess().registryOrThrow(QDatapackRegistries.SPELL)
                .get(dev.zendera.quintessence.core.Quintessence.id(spell));
        if (def == null || def.glyph().isEmpty()) return "";
        SpellDef.Glyph g = def.glyph().get();
        String element = g.allVertices().or(g::element).orElse(def.element()).toString();
        String[] vertices = {"-", "-", "-", "-", "-"};
        for (String link : g.links().split(","))
            for (String v : link.trim().split("-")) vertices[Integer.parseInt(v.trim())] = element;
        return " " + String.join(",", vertices) + ";" + g.links();
    }

    private static void ready(ServerPlayer p, String spell, int z) {
        Casting.cancel(p);
        p.teleportTo(X + 0.5, 64, z + 0.5);
        p.setYRot(0);
        p.setXRot(0);
        p.setHealth(p.getMaxHealth());
        assertEquals(List.of("quintessence.inscribed"), CoreSupport.run(p, "quintessence inscribe 0 quintessence:" + spell + drawing(spell)), spell);
        Host.run(p, "quintessence cooldowns @s reset");
        Host.run(p, "quintessence mana @s full");
    }

    /** A spot of its own for each cast: stone floor, a zombie two blocks ahead and a stone wall behind it. */
    private static Zombie stage(ServerLevel level, int z) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 8; dz++) level.setBlock(new BlockPos(X + dx, 63, z + dz), Blocks.STONE.defaultBlockState(), 3);
            for (int y = 64; y <= 67; y++) level.setBlock(new BlockPos(X + dx, y, z + 5), Blocks.STONE.defaultBlockState(), 3);
        }
        Zombie mob = new Zombie(EntityType.ZOMBIE, level);
        mob.moveTo(X + 0.5, 64, z + 2.5, 180, 0);
        level.addFreshEntity(mob);
        return mob;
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
        ServerPlayer p = caster("ShippedAll", 0);
        var registry = Host.server().registryAccess().registryOrThrow(QDatapackRegistries.SPELL);
        List<String> wrong = new ArrayList<>();
        for (int i = 0; i < spells.size(); i++) {
            String spell = spells.get(i);
            int z = 1000 + 64 * i;
            assertTrue(registry.containsKey(dev.zendera.quintessence.core.Quintessence.id(spell)), spell);
            Zombie mob = stage(p.serverLevel(), z);
            ready(p, spell, z);
            var compiled = Casting.compile(Host.server().registryAccess(), p.getData(QAttachments.GRIMOIRE).get(0).orElseThrow(), 0, p);
            if (compiled.spell().isEmpty()) wrong.add(spell + " compiles to " + compiled.failure());
            else if (!WORLD_WIDE.contains(spell)) {
                float before = QAttachments.mana(p).mana();
                Casting.Failure f = Casting.start(p, 0);
                if (f != Casting.Failure.NONE && !WORLD.contains(f)) wrong.add(spell + " refused: " + f);
                else if (f == Casting.Failure.NONE && !Casting.isCasting(p) && QAttachments.mana(p).mana() >= before)
                    wrong.add(spell + " cast nothing");
                if (Casting.isCasting(p)) Casting.release(p);
                Host.tick(2);
            }
            mob.discard();
        }
        Casting.cancel(p);
        assertEquals(List.of(), wrong);
    }

    @Test
    void burstHurtsTheMobsAroundDigBeamDigsTheBlockAheadAndLeapLaunches() {
        ServerPlayer p = caster("ShippedFx", 500);
        ServerLevel level = p.serverLevel();
        Zombie z = CoreSupport.zombie(level, X + 1.5, 64, 502.5);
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

        ready(p, "leap", 500);
        p.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
        assertEquals(Casting.Failure.NONE, Casting.start(p, 0));
        assertTrue(p.getDeltaMovement().y > 0.3 && p.getDeltaMovement().z > 0, "leap throws the caster up and ahead: " + p.getDeltaMovement());
        Casting.cancel(p);
    }
}
