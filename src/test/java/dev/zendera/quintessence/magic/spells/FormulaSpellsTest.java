/*
 * Checks the three ways to learn a formula spell: drawing its glyph through a bolt inscription
 * payload, using a research note, and offering an essence at the awakening altar. Results are read
 * from message keys, the KNOWLEDGE attachment, FORMULA_CLUES counts and stack sizes. The altar
 * test forces the insight chance to 1.0 and restores it in a finally block.
 */
package dev.zendera.quintessence.magic.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.fragment.Fragments;
import dev.zendera.quintessence.magic.pentagram.Pentagram;
import dev.zendera.quintessence.network.InscribePayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.BlockPos;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.path.ElementEssenceItem;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;
import org.junit.jupiter.api.Test;

/** The shipped formula spells: their glyph drawn in the grimoire discovers them; a research note teaches them. */
class FormulaSpellsTest {
    /**
     * The 0-1, 1-3 and 3-0 links with no elements; placed after an element list, it closes the
     * triangle on points 0, 1 and 3.
     */
    private static final String TRIANGLE = ";0-1,1-3,3-0";

    /**
     * Inscribes the text as a bolt into slot 1 through the payload path and returns only the
     * message keys received since.
     */
    private static List<String> draw(ServerPlayer p, String text) {
        int from = p.receivedMessages().size();
        CoreSupport.send(p, new InscribePayload(1, Optional.of(Pentagram.parse(Quintessence.id("bolt"), text))));
        return CoreSupport.keys(p, from);
    }

    private static boolean knows(ServerPlayer p, String spell) {
        return p.getData(QAttachments.KNOWLEDGE).knowsSpell(Quintessence.id(spell));
    }

    @Test
    void drawingAFormulasGlyphDiscoversItByItsElement() {
        ServerPlayer p = CoreSupport.awake("CvGlyph");
        Host.run(p, "quintessence unlock CvGlyph element quintessence:water");
        // the bare triangle matches all five glyphs: clues only, nothing learned
        List<String> told = draw(p, TRIANGLE);
        assertTrue(told.contains("quintessence.clue.earned"), told.toString());
        // A nonzero clue count for gale shows the bare triangle earned a clue toward it.
        assertTrue(p.getData(QAttachments.FORMULA_CLUES).get(Quintessence.id("gale")) != 0);
        assertFalse(knows(p, "gale"));
        // filled with water, the triangle is undertow's glyph
        told = draw(p, "water,water,,water" + TRIANGLE);
        assertTrue(told.contains("quintessence.discovery.formula"), told.toString());
        assertTrue(knows(p, "undertow"));
        assertFalse(knows(p, "flare"));
        // Discovering undertow clears its clue count to 0.
        assertEquals(0, p.getData(QAttachments.FORMULA_CLUES).get(Quintessence.id("undertow")));
        // drawn again: no second announcement
        assertFalse(draw(p, "water,water,,water" + TRIANGLE).contains("quintessence.discovery.formula"));
    }

    @Test
    void aResearchNoteTeachesItsSchoolsFormulaThenHasNothingLeft() {
        ServerPlayer p = CoreSupport.awake("CvNote");
        ResourceLocation earth = Quintessence.id("earth");
        // A stack of two earth notes, so that one use can be seen to take exactly one.
        ItemStack note = Fragments.note(earth);
        note.setCount(2);
        p.setItemInHand(InteractionHand.MAIN_HAND, note);
        int from = p.receivedMessages().size();
        // The first use teaches only stoneburst, of the five formulas checked, and uses up one
        // note.
        note.use(p.level(), p, InteractionHand.MAIN_HAND);
        assertTrue(knows(p, "stoneburst"));
        assertFalse(knows(p, "flare") || knows(p, "undertow") || knows(p, "gale") || knows(p, "starlance"));
        assertEquals(1, note.getCount());
        // The second use has nothing left to teach and keeps the note, so the count stays at 1.
        note.use(p.level(), p, InteractionHand.MAIN_HAND);
        // Only this mod's keys are compared, in order: the research discovery, then none_left.
        assertEquals(List.of("quintessence.discovery.research", "quintessence.research.none_left"),
                CoreSupport.keys(p, from).stream().filter(k -> k.startsWith("quintessence.")).toList());
        assertEquals(1, note.getCount());
    }

    @Test
    void anEssenceOfferedAtTheAltarGivesAnInsightIntoItsSchoolsFormula() {
        ServerPlayer p = Host.player("CvInsight"); // no path: the offering earns no points, only the insight
        BlockPos altar = new BlockPos(130_000, 64, 0);
        // Flag 3 both updates neighbours and sends the change to clients.
        p.serverLevel().setBlock(altar, QBlocks.AWAKENING_ALTAR.get().defaultBlockState(), 3);
        // Picks the air essence, as a stack of 2, from the registered essences.
        ItemStack essence = QItems.ESSENCES.stream().map(h -> new ItemStack(h.get(), 2))
                .filter(s -> ((ElementEssenceItem) s.getItem()).elementId().equals(Quintessence.id("air")))
                .findFirst().orElseThrow();
        double chance = QConfig.get(QConfig.DISCOVERY_INSIGHT_CHANCE);
        // The chance is forced to 1.0 so the insight is certain, and the old value is restored in
        // finally.
        QConfig.DISCOVERY_INSIGHT_CHANCE.set(1.0);
        try {
            p.serverLevel().getBlockState(altar).useItemOn(essence, p.serverLevel(), p, InteractionHand.MAIN_HAND, CoreSupport.hit(altar));
        } finally {
            QConfig.DISCOVERY_INSIGHT_CHANCE.set(chance);
        }
        assertTrue(knows(p, "gale"));
        assertFalse(knows(p, "flare"));
        // The offering consumes one essence.
        assertEquals(1, essence.getCount());
    }
}
