/*
 * Checks each compat plugin once its mod is named through StandInMods.with, with the property
 * restored after every test. Viewer plugins for JEI, Jade and The One Probe must load with no
 * errors and register categories, recipes, subtypes and providers. Script plugins for KubeJS and
 * CraftTweaker must bind the API, let a listener cancel a cast and clamp a crushing bonus. Further
 * tests cover an Iron's cast feeding affinity, Curios slots, Jade's nemesis line with EMI's
 * categories, and FTB Chunks claims. In the Curios and FTB Chunks tests, reads made before and
 * after naming the mod show the plugin depends on it.
 */
package dev.zendera.quintessence.compat;

import static dev.zendera.quintessence.compat.StandInMods.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.blamejared.crafttweaker.api.StandInCraftTweaker;

import dev.latvian.mods.kubejs.StandInKubeJS;
import dev.latvian.mods.kubejs.event.EventResult;
import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.compat.kubejs.QuintessenceKubeEvents;
import dev.zendera.quintessence.compat.top.QuintessenceTop;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.magic.spells.Casting;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QItems;

import java.util.List;

import mcjty.theoneprobe.api.StandInTop;
import mezz.jei.api.StandInJei;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import snownee.jade.api.StandInJade;
import top.theillusivec4.curios.api.CuriosApi;

/** The compat plugins: each loads when its mod is named in stand-in.mods and does its part. */
class CompatTest {
    @AfterEach
    void restore() {
        StandInMods.restore();
    }

    @Test
    void viewerPluginsRegisterTheirCategoriesProvidersAndHiddenIcons() {
        // All three are named before the player joins, since JEI loads at that join.
        with("jei,jade,theoneprobe");
        Host.player("CompatViewer"); // JEI loads as the client joins the world
        assertEquals(List.of(), StandInJei.ERRORS);
        assertFalse(StandInJei.PLUGINS.isEmpty());
        assertTrue(StandInJei.CATEGORIES.size() >= 5, "drawing, crushing, fusion, upgrade, binding");
        // Only categories holding at least one recipe count as pages.
        var pages = StandInJei.RECIPES.entrySet().stream().filter(e -> !e.getValue().isEmpty()).map(e -> e.getKey().toString()).toList();
        for (String c : List.of("fusion", "upgrade", "binding"))
            assertTrue(pages.contains("quintessence:" + c), pages::toString);
        // The scroll must be registered for subtypes.
        assertTrue(StandInJei.SUBTYPES.containsKey(QItems.SCROLL.get()));
        assertFalse(StandInJei.INFO.isEmpty());
        StandInJade.load();
        assertEquals(List.of(), StandInJade.ERRORS);
        assertFalse(StandInJade.ENTITY_DATA.isEmpty());
        assertFalse(StandInJade.ENTITY_COMPONENTS.isEmpty());
        // The plugin must be enqueued before load, which then registers its entity providers.
        QuintessenceTop.enqueue();
        StandInTop.load();
        assertEquals(List.of(), StandInTop.ERRORS);
        assertFalse(StandInTop.ENTITY_PROVIDERS.isEmpty());
    }

    @Test
    void scriptPluginsBindTheApiAndAScriptCanCancelACast() throws ReflectiveOperationException {
        ServerPlayer p = CoreSupport.awake("CompatScript");
        with("kubejs,crafttweaker");
        StandInKubeJS.load();
        assertEquals(List.of(), StandInKubeJS.ERRORS);
        assertTrue(StandInKubeJS.EVENT_GROUPS.containsKey("QuintessenceEvents"));
        assertTrue(StandInKubeJS.BINDINGS.containsKey("Quintessence"));
        assertTrue(StandInKubeJS.RECIPE_SCHEMAS.keySet().stream().anyMatch(id -> id.toString().equals("quintessence:crushing")));
        // Every cast event is interrupted with a false result, as a script returning false would.
        QuintessenceKubeEvents.SPELL_CAST.listen(e -> EventResult.INTERRUPT_FALSE);
        try {
            float before = QAttachments.mana(p).mana();
            // Starting spell 0 reports CANCELLED and spends no mana.
            assertEquals(Casting.Failure.CANCELLED, Casting.start(p, 0));
            assertEquals(before, QAttachments.mana(p).mana());
        } finally {
            // Listeners are cleared so later casting tests are not cancelled.
            QuintessenceKubeEvents.SPELL_CAST.clearListeners();
        }
        StandInCraftTweaker.load();
        assertEquals(List.of(), StandInCraftTweaker.ERRORS);
        assertTrue(StandInCraftTweaker.TYPES.containsKey("mods.quintessence.Crushing"));
        // Static methods are called with a null receiver; setMana to 2 then mana reads back 2.
        StandInCraftTweaker.call("mods.quintessence.Quintessence", "setMana", null, p, 2f);
        assertEquals(2f, (Float) StandInCraftTweaker.call("mods.quintessence.Quintessence", "mana", null, p), 1e-4);
        // A script's crushing recipe: its bonus is kept within 0..64.
        StandInCraftTweaker.call("mods.quintessence.Crushing", "addRecipe",
                dev.zendera.quintessence.compat.crafttweaker.CrushingManager.INSTANCE, "bone_meal",
                com.blamejared.crafttweaker.api.item.IItemStack.of(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BONE_MEAL)),
                com.blamejared.crafttweaker.api.item.IItemStack.of(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BONE)), 99);
        // The recipe just added is the last in the list.
        var added = StandInCraftTweaker.RECIPES.get(StandInCraftTweaker.RECIPES.size() - 1);
        // The script's name bone_meal is placed under the crafttweaker namespace.
        assertEquals("crafttweaker:bone_meal", added.id().toString());
        var crushing = (dev.zendera.quintessence.magic.forge.Crushing) added.value();
        assertTrue(crushing.input().test(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BONE)));
        assertEquals(net.minecraft.world.item.Items.BONE_MEAL, crushing.result().getItem());
        // The bonus of 99 given above is held to 64.
        assertEquals(64, crushing.bonus());
    }

    @Test
    void ironsCastCountsAndFeedsTheAffinityOfItsSchoolsElement() {
        ServerPlayer p = Host.player("CompatIrons");
        with("irons_spellbooks");
        var pr = dev.zendera.quintessence.magic.progress.Progression.of(p);
        var fire = net.minecraft.resources.ResourceLocation.parse("quintessence:fire");
        // Zero when the player has no fire points yet, so any gain from the cast shows as an
        // increase.
        float before = pr.affinity().points().getOrDefault(fire, 0f);
        // A firebolt in Iron's fire school must map to the quintessence:fire element.
        dev.zendera.quintessence.compat.irons.IronsCompat.onCast(new io.redspace.ironsspellbooks.api.events.SpellOnCastEvent(p,
                "irons_spellbooks:firebolt", new io.redspace.ironsspellbooks.api.spells.SchoolType(
                        net.minecraft.resources.ResourceLocation.parse("irons_spellbooks:fire"))));
        assertEquals(1, pr.stats().total("irons_casts"));
        assertTrue(pr.affinity().points().getOrDefault(fire, 0f) > before);
    }

    @Test
    void curiosSlotsAreWornOnlyWhileCuriosIsLoaded() {
        ServerPlayer p = Host.player("CompatCurios");
        // The staff goes into a Curios slot before Curios is named, so Worn must still see no
        // slot.
        CuriosApi.addSlots(p, "staff", 1).getCurios().get("staff").getStacks().setStackInSlot(0, new ItemStack(QItems.STAFF.get()));
        assertTrue(Worn.slots(p, "staff").isEmpty());
        with("curios");
        List<Worn.Slot> worn = Worn.slots(p, "staff");
        assertEquals(1, worn.size());
        assertTrue(worn.get(0).get().is(QItems.STAFF.get()));
        // Everything worn spans more than the staff slot alone.
        assertTrue(Worn.everything(p).size() > worn.size());
    }

    @Test
    void jadeNamesANemesisAndEmiShowsTheRecipeCategories() {
        // Both are named before the player joins, since EMI loads at that join.
        with("jade,emi");
        ServerPlayer p = Host.player("CompatNemesis"); // EMI loads as the client joins the world
        var level = p.serverLevel();
        // The player and the zombie stand three blocks apart.
        p.teleportTo(73_000.5, 64, 0.5);
        var mob = new net.minecraft.world.entity.monster.Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, level);
        mob.moveTo(73_003.5, 64, 0.5, 0, 0);
        level.addFreshEntity(mob);
        try {
            StandInJade.load();
            // Before any nemesis exists, no tooltip line names one.
            assertTrue(StandInJade.entityTooltip(mob, p).stream().map(CoreSupport::key)
                    .noneMatch("quintessence.jade.nemesis"::equals));
            Host.run(p, "quintessence nemesis create CompatNemesis");
            List<String> lines = StandInJade.entityTooltip(mob, p).stream().map(CoreSupport::key).toList();
            // After the create command, the same zombie's tooltip holds the nemesis line.
            assertTrue(lines.contains("quintessence.jade.nemesis"), lines::toString);
            assertEquals(List.of(), dev.emi.emi.api.StandInEmi.ERRORS);
            var ids = dev.emi.emi.api.StandInEmi.CATEGORIES.stream().map(c -> c.getId().toString()).toList();
            for (String c : List.of("crushing", "fusion", "upgrade", "binding"))
                assertTrue(ids.contains("quintessence:" + c), ids::toString);
            // Crushing needs a category but is not required among the shown recipes.
            var shown = dev.emi.emi.api.StandInEmi.RECIPES.stream().map(r -> r.getCategory().getId().toString()).toList();
            for (String c : List.of("fusion", "upgrade", "binding"))
                assertTrue(shown.contains("quintessence:" + c), shown::toString);
        } finally {
            // The zombie is discarded even if an assertion fails.
            mob.discard();
        }
    }

    @Test
    void aChunkClaimedInFtbChunksIsClaimedOnlyWhileTheModIsLoaded() {
        ServerPlayer p = Host.player("CompatClaims");
        var level = p.serverLevel();
        // 74000 is a multiple of 16, so this chunk spans x 74000 to 74015.
        var pos = new net.minecraft.core.BlockPos(74_000, 64, 0);
        var chunk = new dev.ftb.mods.ftblibrary.math.ChunkDimPos(level, pos);
        var claims = dev.ftb.mods.ftbchunks.api.FTBChunksAPI.api().getManager();
        // The claim is made while FTB Chunks is not named, so only the plugin's check on the mod
        // hides it.
        claims.claim(chunk, p.getUUID());
        try {
            assertFalse(Claims.claimed(level, pos), "FTB Chunks not loaded");
            with("ftbchunks");
            assertTrue(Claims.claimed(level, pos));
            // Offset 15 gives x 74015, the last column of the same chunk.
            assertTrue(Claims.claimed(level, pos.offset(15, 0, 15)), "the whole chunk");
            // Offset 32 gives x 74032, two chunks on.
            assertFalse(Claims.claimed(level, pos.offset(32, 0, 0)), "the next chunk but one is free");
        } finally {
            claims.unclaim(chunk);
        }
        // The mod is still named here, so this false comes from the unclaim.
        assertFalse(Claims.claimed(level, pos));
    }
}
