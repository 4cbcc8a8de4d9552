/*
 * Checks the codex tabs that change a player's roster and progress. Each test makes a fresh player
 * whose name starts with "ZE_", on its own floor at an x far from the other tests, and sets up
 * state on the server. It then opens a tab and clicks drawn text as a player would. clickText
 * renders a frame, finds the text by its exact string, clicks it and ticks once so the server
 * handles what was sent. Results are read back from server data, and two-step actions are checked
 * after both the arming click and the confirming one.
 */
package dev.zendera.quintessence.client.gui.codex;

import static dev.zendera.quintessence.client.ClientSupport.tr;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.ClientSupport;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.MagicSupport;
import dev.zendera.quintessence.magic.ClassCleanup;
import dev.zendera.quintessence.magic.necro.Thralls;
import dev.zendera.quintessence.magic.path.Aspect;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.progress.Mastery;
import dev.zendera.quintessence.magic.progress.PerkCards;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.progress.TitleDef;
import dev.zendera.quintessence.magic.progress.Titles;
import dev.zendera.quintessence.magic.spells.Formulas;
import dev.zendera.quintessence.magic.taming.Taming;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDatapackRegistries;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** Codex tabs that act on the player's own roster and progress: souls, tamed, forms, trophies, perks, path, spells and shop. */
class CodexPlayerTabsTest {
    private static final Minecraft MC = Minecraft.getInstance();
    @RegisterExtension
    static final ClassCleanup VISIT = new ClassCleanup("ZE_");

    @AfterEach
    void close() {
        MC.setScreen(null);
    }

    /** A fresh player, which becomes the client's player, standing on a floor of its own. */
    private static ServerPlayer join(String name, int x) {
        ServerPlayer p = Host.player(name);
        // Lays a floor at height 64 around z 56000 and stands the player 2.5 blocks north of its
        // centre line.
        MagicSupport.floor(p.serverLevel(), x, 64, 56_000, 4);
        p.teleportTo(x + 0.5, 64, 55_997.5);
        // Yaw and pitch of zero face the player level toward +z, where the tests put their mobs at
        // z 56_000.5, 2.5 blocks ahead.
        p.setYRot(0);
        p.setXRot(0);
        // One tick makes the new player the client's player before any tab is opened.
        Host.tick(1);
        return p;
    }

    /** Clicks the first (or last) drawn text equal to {@code label}, as the player would. */
    private static void clickText(String label, int button) {
        clickText(label, button, false);
    }

    /**
     * With last set, reduce keeps the final match, otherwise the first. The click lands two pixels
     * inside the text's top-left with the given button, 0 for left and 1 for right.
     */
    private static void clickText(String label, int button, boolean last) {
        GuiGraphics g = ClientHooks.renderFrame(0, 0, 0);
        GuiGraphics.Text t = g.drawnText().stream().filter(d -> d.text().equals(label)).reduce((a, b) -> last ? b : a)
                .orElseThrow(() -> new AssertionError(label + " not in " + g.drawnStrings()));
        ClientHooks.mouseClicked(t.x() + 2, t.y() + 2, button);
        ClientHooks.mouseReleased(t.x() + 2, t.y() + 2, button);
        Host.tick(1);
    }

    @Test
    void tamedReleaseNeedsASecondClick() {
        ServerPlayer p = join("ZE_tamed", 356_000);
        // The zombie is placed straight ahead of the player, where the tame cast aims.
        var mob = CoreSupport.zombie(p.serverLevel(), 356_000.5, 64, 56_000.5);
        MagicSupport.caster(p, "quintessence:tame");
        // The tame cast must report success before the tamed tab can list the mob.
        assertEquals(List.of("quintessence.tame.done"), MagicSupport.cast(p));
        Host.tick(2);
        CodexScreen.open(null, "tamed");
        clickText(tr("quintessence.tamed.release"), 0);
        // The first click only arms the release and swaps the label for the confirming one.
        assertTrue(Taming.of(p).contains(mob), "released on the first click");
        clickText(tr("quintessence.tamed.release.sure"), 0);
        assertFalse(Taming.of(p).stream().anyMatch(m -> m.getUUID().equals(mob.getUUID())));
    }

    @Test
    void soulsTabOrdersTheThrallsAndReleasesThem() {
        ServerPlayer p = join("ZE_souls", 356_010);
        ResourceLocation zombie = ResourceLocation.parse("minecraft:zombie");
        assertEquals(Thralls.Result.OK, Thralls.raise(p, zombie, p.position().add(2, 0, 0), 1.0, true));
        var thrall = Thralls.of(p).get(0);
        Host.tick(1);
        CodexScreen.open(null, "souls");
        // Clicking the mode 3 label sets the thrall's order mode to 3.
        clickText(tr("quintessence.souls.mode.3"), 0);
        assertEquals(3, thrall.getData(QAttachments.THRALL.get()).mode());
        // The release button sits below the four order modes, one of which may share its word.
        clickText(tr("quintessence.souls.release"), 0, true);
        assertTrue(Thralls.of(p).isEmpty());
    }

    @Test
    void clickingAFormChoosesIt() {
        ServerPlayer p = join("ZE_forms", 356_020);
        var zombie = CoreSupport.zombie(p.serverLevel(), 356_020.5, 64, 56_000.5);
        // The player kills the zombie, and twenty ticks let the unlocked form reach the client
        // before the forms tab opens.
        zombie.hurt(p.serverLevel().damageSources().playerAttack(p), 1000f);
        Host.tick(20);
        CodexScreen.open(null, "forms");
        clickText(EntityType.ZOMBIE.getDescription().getString(), 0);
        var chosen = p.getData(QAttachments.MORPH_CHOICE).form();
        // The chosen form's kind must be zombie, and the tab must then draw its picked marker.
        assertEquals(Optional.of(ResourceLocation.parse("minecraft:zombie")), chosen.map(f -> f.kind()));
        assertTrue(ClientHooks.renderFrame(0, 0, 0).drawnStrings().contains(tr("quintessence.forms.picked")));
    }

    @Test
    void clickingAnEarnedTitleWearsItAndAgainTakesItOff() {
        ServerPlayer p = join("ZE_titles", 356_040);
        // The first title the tab lists, earned as the progress flush would grant it.
        Map.Entry<ResourceLocation, TitleDef> first = CodexData.entries(QDatapackRegistries.TITLE).stream()
                .sorted(Comparator.comparingInt((Map.Entry<ResourceLocation, TitleDef> e) -> e.getValue().order())
                        .thenComparing(e -> e.getKey().toString())).findFirst().orElseThrow();
        var progress = Progression.of(p);
        progress.titles().add(first.getKey());
        // Marking progress dirty makes the next flush send the new title; twenty ticks cover that
        // flush.
        progress.markDirty();
        Host.tick(20);
        CodexScreen.open(null, "trophies");
        String tag = Titles.tag(first.getKey(), first.getValue()).getString();
        // The first click on the title's tag wears it; after the worn marker syncs, a second click
        // on the same tag takes it off.
        clickText(tag, 0);
        assertEquals(Optional.of(first.getKey()), progress.title());
        Host.tick(20);
        assertTrue(ClientHooks.renderFrame(0, 0, 0).drawnStrings().contains(tr("quintessence.codex.worn")));
        clickText(tag, 0);
        assertEquals(Optional.empty(), progress.title());
    }

    @Test
    void perksTabPutsThePickedElementInASlotAndRightClickClearsIt() {
        ServerPlayer p = join("ZE_perks", 356_060);
        ResourceLocation fire = CodexData.baseElements().get(0);
        CodexScreen.open(null, "perks");
        // A left click on the element picks it and a left click on the main affinity slot places
        // it; a right click (button 1) on that slot clears it again.
        clickText(CodexData.name("element", fire).getString(), 0);
        clickText(tr("quintessence.codex.affinity_main"), 0);
        assertEquals(List.of(fire), Progression.of(p).affinity().chosen());
        Host.tick(20);
        clickText(tr("quintessence.codex.affinity_main"), 1);
        assertFalse(Progression.of(p).affinity().chosen().contains(fire));
    }

    @Test
    void aPendingMasteryPerkIsPickedOnThePerksTab() {
        ServerPlayer p = join("ZE_mastery", 356_070);
        MagicSupport.caster(p, "quintessence:bolt");
        ResourceLocation bolt = ResourceLocation.parse("quintessence:bolt");
        List<? extends Integer> thresholds = QConfig.MASTERY_THRESHOLDS.get();
        // Thresholds of [1, 100] let a single cast reach the first mastery tier, leaving a perk
        // pending and shown as "-". The original list is restored in finally.
        QConfig.MASTERY_THRESHOLDS.set(List.of(1, 100));
        try {
            MagicSupport.cast(p);
            Host.tick(20);
            assertEquals("-", Mastery.perks(Progression.of(p), bolt));
            CodexScreen.open(null, "perks");
            clickText(tr("quintessence.perk.T"), 0);
            // Clicking the T perk on the perks tab records it as bolt's mastery perk.
            assertEquals("T", Mastery.perks(Progression.of(p), bolt));
        } finally {
            QConfig.MASTERY_THRESHOLDS.set(thresholds);
        }
    }

    @Test
    void drawGlyphOnTheSpellsTabOpensTheGrimoireWithTheFormulasDrawing() {
        ServerPlayer p = join("ZE_glyph", 356_090);
        MagicSupport.caster(p, "quintessence:bolt");
        Host.run(p, "quintessence unlock @s spell all");
        Host.tick(1);
        ResourceLocation flare = ResourceLocation.parse("quintessence:flare");
        // Choosing flare on the spells tab and slot 2 as the grimoire's edit slot sends "draw
        // glyph" to the grimoire with flare's drawing ready to inscribe into slot 2.
        SpellsTab.show(flare);
        GrimoireTab.edit(2);
        CodexScreen.open(null, "spells");
        clickText(tr("quintessence.codex.draw_glyph"), 0);
        assertEquals("grimoire", ((CodexScreen) MC.screen).tab().id());
        var press = MC.screen.children().stream().filter(w -> w instanceof net.minecraft.client.gui.components.AbstractWidget a
                && a.getMessage().getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t
                && t.getKey().equals("quintessence.codex.inscribe")).map(w -> (net.minecraft.client.gui.components.AbstractWidget) w)
                .findFirst().orElseThrow();
        ClientSupport.click(press);
        var def = CodexData.access().registryOrThrow(QDatapackRegistries.SPELL).get(flare);
        // The expected drawing is computed by Formulas.glyphMatrix from bolt and flare's
        // definition; slot 2 must hold the same links and vertices after the inscribe click.
        var glyph = Formulas.glyphMatrix(ResourceLocation.parse("quintessence:bolt"), def).orElseThrow();
        var slot = p.getData(QAttachments.GRIMOIRE.get()).get(2).orElseThrow();
        assertEquals(glyph.links(), slot.links());
        assertEquals(glyph.vertices(), slot.vertices());
    }

    @Test
    void naturalAspectIsPickedThenConfirmedAsTheAwakeningCommand() {
        ServerPlayer p = join("ZE_aspect", 356_080);
        Host.run(p, "quintessence path set @s natural");
        // Setting the natural path and stage 2 puts the player where the path tab offers an aspect
        // pick.
        Host.run(p, "quintessence path stage @s natural 2");
        Host.tick(2);
        CodexScreen.open(null, "path");
        clickText(tr(Aspect.TIDE.key()), 0);
        // Clicking an aspect only selects it; the server's aspect stays null until the confirm
        // label is clicked.
        assertEquals(null, Paths.of(p).aspect());
        clickText(tr("quintessence.codex.path.aspect_confirm", Component.translatable(Aspect.TIDE.key())), 0);
        assertEquals(Aspect.TIDE, Paths.of(p).aspect());
    }

    /** Opens the shop, flies to the next buyable card and points the mouse at it; returns the point. */
    private static int[] pointAtNextCard() {
        CodexScreen.open(null, "shop");
        clickText(tr("quintessence.codex.tree_next"), 0);
        // Reads the skill-tree view held in ShopTab's private fields by reflection. The point
        // clicked is the centre of its bounds, left + width / 2 and top + height / 2; for example,
        // left 40 and width 200 give x 140.
        Object tree = MagicSupport.field(((CodexScreen) MC.screen).tab(), ShopTab.class, "tree");
        Class<?> view = tree.getClass();
        int cx = (int) MagicSupport.field(tree, view, "left") + (int) MagicSupport.field(tree, view, "width") / 2;
        int cy = (int) MagicSupport.field(tree, view, "top") + (int) MagicSupport.field(tree, view, "height") / 2;
        // Renders with the mouse at that point so the tree is drawn with the mouse over the card
        // there.
        ClientHooks.renderFrame(cx, cy, 0);
        return new int[] {cx, cy};
    }

    /**
     * Clicks at the point, waits twenty ticks for the server to apply and sync the result, then
     * renders again at the same point.
     */
    private static void click(int[] at) {
        ClientHooks.mouseClicked(at[0], at[1], 0);
        ClientHooks.mouseReleased(at[0], at[1], 0);
        Host.tick(20);
        ClientHooks.renderFrame(at[0], at[1], 0);
    }

    @Test
    void shopNodeClickBuysThenEquipsTheKeystoneAndRespecTakesTwoClicks() throws Exception {
        ServerPlayer p = join("ZE_shop", 356_100);
        Host.run(p, "quintessence ap @s give 5000");
        Host.tick(20);
        // "Next" flies to the first card of the chain; a click on it buys it.
        click(pointAtNextCard());
        assertEquals(List.of(ResourceLocation.parse("quintessence:power_1")), List.copyOf(Progression.of(p).cards()));
        // Buying power_2 directly on the server leaves the keystone as the next card the "Next"
        // button flies to.
        PerkCards.buy(p, ResourceLocation.parse("quintessence:power_2"));
        ResourceLocation keystone = ResourceLocation.parse("quintessence:power_keystone");
        Host.tick(20);
        int[] at = pointAtNextCard();
        int ap = Progression.of(p).ap();
        // Clicking the keystone first buys it, spending ability points; a second click on the same
        // point equips it.
        click(at);
        assertTrue(Progression.of(p).cards().contains(keystone));
        assertTrue(Progression.of(p).ap() < ap);
        click(at);
        assertEquals(List.of(keystone), List.copyOf(Progression.of(p).equipped()));

        p.giveExperienceLevels(50);
        // The first respec click only asks for confirmation, so all three cards stay. The second
        // click removes every card and unequips the keystone.
        clickText(tr("quintessence.codex.respec"), 0);
        assertEquals(3, Progression.of(p).cards().size());
        clickText(tr("quintessence.codex.respec_sure"), 0);
        assertTrue(Progression.of(p).cards().isEmpty());
        assertTrue(Progression.of(p).equipped().isEmpty());
    }

    @Test
    void aBuildsGuideShowsItsRouteOnTheTree() {
        join("ZE_route", 356_200);
        CodexScreen.open(null, "builds");
        clickText(tr("quintessence.codex.build.view_guide"), 0);
        // Showing the guide's tree switches to the shop tab and stores the build's route in
        // SkillTreeView.route, ordered power_1, power_2, keystone.
        clickText(tr("quintessence.codex.build.show_tree"), 0);
        assertEquals("shop", ((CodexScreen) MC.screen).tab().id());
        assertEquals(List.of("quintessence:power_1", "quintessence:power_2", "quintessence:power_keystone"),
                SkillTreeView.route.stream().map(ResourceLocation::toString).toList());
    }
}
