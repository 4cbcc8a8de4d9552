/*
 * Checks what the mod's client side attaches to items and entities by asking the game's own
 * lookups directly: item colours, item properties, tooltips, the entity render dispatcher, the mod
 * container's extensions and armour models. No frame is drawn, so the results do not depend on
 * timing. Every test reads MC.level and MC.player, so join calls Host.player once before any test
 * runs.
 */
package dev.zendera.quintessence.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.client.robe.GlowLayer;
import dev.zendera.quintessence.client.staff.HolsterLayer;
import dev.zendera.quintessence.client.wings.WingsLayer;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ThrallAndCastSupport;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.fragment.Fragments;
import dev.zendera.quintessence.magic.infusion.InfusionData;
import dev.zendera.quintessence.magic.infusion.ManaCellItem;
import dev.zendera.quintessence.magic.staff.PartData;
import dev.zendera.quintessence.magic.staff.StaffData;
import dev.zendera.quintessence.magic.staff.StaffPart;
import dev.zendera.quintessence.magic.staff.Staffs;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QEntities;
import dev.zendera.quintessence.registry.QItems;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.DyedItemColor;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the client adds to items and entities: tints (robes, notes, staves), the cell fill model, the infusion tooltip, renderers, armour models and player layers, the config screen. */
class ItemLooksTest {
    /**
     * One client instance for all tests. Its level and player are read at the moment each test
     * uses them, so they are whatever join left in place.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void join() {
        Host.player("ZA_items1");
    }

    @Test
    void robesTakeTheirDyeAndNotesTheirSchoolsColour() {
        // Any robe whose key starts with apprentice_ will do. orElseThrow fails the test if no
        // such robe is registered.
        var robe = QItems.ROBES.entrySet().stream().filter(e -> e.getKey().startsWith("apprentice_")).findFirst()
                .orElseThrow().getValue().get();
        ItemStack plain = new ItemStack(robe);
        // An undyed robe's layer 0 gives its built-in colour, already carrying a full alpha byte.
        assertEquals(0xFF5B3FA8, MC.getItemColors().getColor(plain, 0));
        // DyedItemColor holds plain RGB, and the handler adds the opaque alpha: 0x123456 comes
        // back as 0xFF123456.
        plain.set(DataComponents.DYED_COLOR, new DyedItemColor(0x123456, true));
        assertEquals(0xFF123456, MC.getItemColors().getColor(plain, 0));

        var school = Fragments.schools().get(0);
        // Element colours are RGB, so the expected value ORs in 0xFF000000 to match the ARGB that
        // item colours return.
        int colour = 0xFF000000 | Elements.color(Elements.registry(MC.level.registryAccess()), school);
        // A fragment takes its school colour on layer 0, a note only on layer 1, and the note's
        // layer 0 stays white.
        assertEquals(colour, MC.getItemColors().getColor(Fragments.fragment(school, 1), 0));
        assertEquals(colour, MC.getItemColors().getColor(Fragments.note(school), 1));
        assertEquals(0xFFFFFFFF, MC.getItemColors().getColor(Fragments.note(school), 0));

        // Staff tints are opaque, as every item colour is ARGB.
        var copper = new PartData(StaffPart.CORE, Quintessence.id("copper"));
        ItemStack staff = Staffs.staff(MC.level.registryAccess(), StaffData.of(copper, copper, copper));
        // The unsigned shift by 24 leaves only the alpha byte, which must be 0xFF on each sampled
        // layer: 0, 5 and 11.
        for (int layer : new int[] {0, 5, 11}) assertEquals(0xFF, MC.getItemColors().getColor(staff, layer) >>> 24);
    }

    @Test
    void cellModelFollowsItsFillAndInfusedItemsSayTheirCharge() {
        ManaCellItem.Kind kind = ManaCellItem.Kind.BASIC;
        // Integer division halves the fill. With an odd max, say 101, the stack holds 50 and the
        // expected value is 50/101, not 0.5, which is why the assertion divides the same rounded
        // amount.
        ItemStack half = ManaCellItem.sealed(kind, kind.max() / 2);
        assertEquals((float) (kind.max() / 2) / kind.max(),
                ItemProperties.value(half, Quintessence.id("fill"), MC.level, MC.player), 1e-6);

        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // An iron sword given an infusion component, so its tooltip gains the infusion lines.
        sword.set(QDataComponents.INFUSION.get(), new InfusionData(Optional.of(Quintessence.id("fire")), 5, 2, 0));
        // Each tooltip line is mapped to a key string so lines can be compared without their
        // translated text.
        List<String> keys = sword.getTooltipLines(Item.TooltipContext.of(MC.level), MC.player, TooltipFlag.NORMAL).stream()
                .map(ThrallAndCastSupport::key).toList();
        // Index 0 is the item's name, so subList(1, 3) checks that the next two lines are the
        // infusion line and then the resonance line, in that order.
        assertEquals(List.of("quintessence.infusion.tooltip", "quintessence.infusion.tooltip_resonance"), keys.subList(1, 3));
    }

    @Test
    void everyEntityHasARendererAndTheModListOpensTheConfigScreen() {
        var level = MC.level;
        // Each listed mod entity type is created in the client level and must resolve to a
        // renderer. The type's name becomes the failure message.
        for (var type : List.of(QEntities.SPELL_PROJECTILE, QEntities.FAMILIAR, QEntities.PET, QEntities.RIFT_MERCHANT,
                QEntities.TARGET_DUMMY, QEntities.MOTE, QEntities.SKY_LANTERN)) {
            var e = type.get().create(level);
            assertNotNull(MC.getEntityRenderDispatcher().getRenderer(e), type.get().toString());
        }
        // The mod's container must provide a config screen factory. A null parent screen is enough
        // to build a ConfigurationScreen.
        var container = ModList.get().getModContainerById(Quintessence.MODID).orElseThrow();
        IConfigScreenFactory factory = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        assertInstanceOf(ConfigurationScreen.class, factory.createScreen(container, null));
    }

    @Test
    void wornRobesTakeTheirOwnModelAndPlayersCarryTheModsLayers() {
        ItemStack robe = new ItemStack(QItems.ROBES.get("fire_robe").get());
        var parts = new HashMap<String, ModelPart>();
        // HumanoidModel looks up these seven named children, so empty parts with no cubes are
        // enough to construct it.
        for (String n : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"))
            parts.put(n, new ModelPart(List.of(), new HashMap<>()));
        var original = new HumanoidModel<LivingEntity>(new ModelPart(List.of(), parts));
        // A different instance back from the robe's client extension shows the worn robe
        // substitutes its own model for the default one.
        assertNotSame(original, IClientItemExtensions.of(robe)
                .getHumanoidArmorModel(MC.player, robe, EquipmentSlot.CHEST, original));
        // The skin map holds a player renderer per skin model. Every one must carry all three mod
        // layers, matched by class, and the layer list is printed on failure.
        for (var renderer : MC.getEntityRenderDispatcher().getSkinMap().values()) {
            var layers = ((PlayerRenderer) renderer).layers().stream().map(l -> l.getClass()).toList();
            assertTrue(layers.containsAll(List.of(HolsterLayer.class, GlowLayer.class, WingsLayer.class)), layers::toString);
        }
    }
}
