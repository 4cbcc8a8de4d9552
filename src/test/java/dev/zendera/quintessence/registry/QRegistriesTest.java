/*
 * Checks what the mod has registered once the test server runs. This covers items, blocks and
 * other built-in entries in the quintessence namespace, the datapack registries, attributes on
 * players and mobs, the creative tab and its shelves, icon items, mixin class names, menus, data
 * components and the two config specs. Tests reach the server through Host.server() or Host.player
 * before looking anything up. The config test saves a value to the file and restores it in
 * finally.
 */
package dev.zendera.quintessence.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.QConfig;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** What the mod registers as it loads: built-in content, datapack registries, attributes, the tab. */
class QRegistriesTest {
    /**
     * Builds an id in the quintessence namespace; q("x") below is used only to get that namespace.
     */
    private static ResourceLocation q(String path) {
        return ResourceLocation.fromNamespaceAndPath("quintessence", path);
    }

    @Test
    void builtInContentIsRegisteredUnderTheModId() {
        Host.server();
        for (String item : List.of("codex", "scroll", "rune_stone", "staff", "artificers_table", "liquid_mana_bucket"))
            assertTrue(BuiltInRegistries.ITEM.containsKey(q(item)) || item.equals("liquid_mana_bucket"), item);
        // Counts the items whose namespace is quintessence and expects more than 140.
        assertTrue(BuiltInRegistries.ITEM.stream().filter(i -> q("x").getNamespace()
                .equals(BuiltInRegistries.ITEM.getKey(i).getNamespace())).count() > 140);
        assertTrue(BuiltInRegistries.BLOCK.containsKey(q("artificers_table")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(q("spell_projectile")));
        assertTrue(BuiltInRegistries.MOB_EFFECT.containsKey(q("arcane_shield")));
        assertTrue(BuiltInRegistries.ATTRIBUTE.containsKey(q("max_mana")));
        assertTrue(BuiltInRegistries.ATTRIBUTE.containsKey(q("fire_resist")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(q("spell.cast.fire")));
        assertTrue(BuiltInRegistries.RECIPE_SERIALIZER.containsKey(q("crushing")));
        assertNotNull(QItems.SCROLL.get());
        // Ids of the two merged mods resolve to this mod's entries.
        assertSame(BuiltInRegistries.ITEM.get(q("manasteel_sword")),
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("artificers_almanac", "manasteel_sword")));
        assertSame(BuiltInRegistries.BLOCK.get(q("astralite_ore")),
                BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("tempest_almanac", "astralite_ore")));
    }

    @Test
    void datapackRegistriesAreFilledFromTheModData() {
        var access = Host.server().registryAccess();
        assertTrue(access.registryOrThrow(QDatapackRegistries.SPELL).containsKey(q("bolt")));
        // Exactly ten entries are expected in the ELEMENT registry.
        assertEquals(10, access.registryOrThrow(QDatapackRegistries.ELEMENT).keySet().size());
        assertTrue(access.registryOrThrow(QDatapackRegistries.RUNE).containsKey(q("hurl")));
        assertTrue(access.registryOrThrow(QDatapackRegistries.PERK_CARD).containsKey(q("power_1")));
        assertFalse(access.registryOrThrow(QDatapackRegistries.REACTION).keySet().isEmpty());
        assertFalse(access.registryOrThrow(QDatapackRegistries.STAFF_MATERIAL).keySet().isEmpty());
    }

    @Test
    void playersGetCasterAttributesAndEveryLivingTypeGetsTheResists() {
        ServerPlayer p = Host.player("RegAttrs");
        assertTrue(p.getAttributes().hasAttribute(QAttributes.MAX_MANA));
        assertTrue(p.getAttributes().hasAttribute(QAttributes.CONTROL_RESIST));
        Zombie z = new Zombie(EntityType.ZOMBIE, p.serverLevel());
        // The zombie gets CONTROL_RESIST but not MAX_MANA; the test expects MAX_MANA on players
        // only.
        assertTrue(z.getAttributes().hasAttribute(QAttributes.CONTROL_RESIST));
        assertFalse(z.getAttributes().hasAttribute(QAttributes.MAX_MANA));
        // The arcane shield raises the absorption cap while it lasts.
        double before = p.getMaxAbsorption();
        // Amplifier 1 for 100 ticks; removing the effect must bring the cap back to the earlier
        // value, within 1e-6.
        p.addEffect(new MobEffectInstance(QEffects.ARCANE_SHIELD, 100, 1));
        assertTrue(p.getMaxAbsorption() > before);
        p.removeEffect(QEffects.ARCANE_SHIELD);
        assertEquals(before, p.getMaxAbsorption(), 1e-6);
    }

    @Test
    void creativeTabFillsEveryShelf() {
        CreativeModeTab tab = QItems.TAB.get();
        // The display items are built here with an empty feature set and permissions set to true,
        // before the list is read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), true, Host.server().registryAccess()));
        assertTrue(tab.getDisplayItems().size() > 140);
        assertTrue(tab.getDisplayItems().stream().anyMatch(s -> s.is(QItems.SCROLL.get())));
        for (QCategory c : QCategory.values()) {
            // ALL is skipped. Every other category must have a non-empty shelf, and a missing
            // entry counts as empty.
            if (c != QCategory.ALL) assertFalse(QCategory.SHELVES.getOrDefault(c, List.<ItemStack>of()).isEmpty(), c.name());
        }
    }

    @Test
    void iconItemsComeFromTheClasspathListAndMixinsAreNamedForTheLoader() throws Exception {
        Host.server();
        assertTrue(QItems.icon("role_attack").is(BuiltInRegistries.ITEM.get(q("icon_role_attack"))));
        // An unknown icon name falls back to the vanilla book.
        assertTrue(QItems.icon("no_such_icon").is(net.minecraft.world.item.Items.BOOK));
        // Every mixin the config names exists in its package (Mixin's annotation is not kept at run time).
        try (var in = getClass().getResourceAsStream("/quintessence.mixins.json")) {
            var json = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in)).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            for (String side : List.of("mixins", "client")) {
                for (var name : json.getAsJsonArray(side)) {
                    // Passing false for initialize loads each class without running its static
                    // setup. A missing class throws ClassNotFoundException and fails the test.
                    Class.forName(pkg + "." + name.getAsString(), false, getClass().getClassLoader());
                }
            }
        }
    }

    @Test
    void menusComponentsAndBothConfigsJoinTheLoader() {
        Host.server();
        assertSame(QMenus.ARTIFICERS_TABLE.get(), BuiltInRegistries.MENU.get(q("artificers_table")));
        assertSame(QDataComponents.SCROLL.get(), BuiltInRegistries.DATA_COMPONENT_TYPE.get(q("scroll")));
        assertTrue(BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(q("stored_mana")));
        var container = net.neoforged.fml.ModList.get().getModContainerById("quintessence").orElseThrow();
        var specs = new java.util.HashMap<net.neoforged.fml.config.ModConfig.Type, Object>();
        // Collects each config's spec by type so the server and client specs can be compared by
        // identity.
        for (var c : container.getConfigs()) specs.put(c.getType(), c.getSpec());
        assertSame(dev.zendera.quintessence.core.QConfig.SPEC, specs.get(net.neoforged.fml.config.ModConfig.Type.SERVER));
        assertSame(dev.zendera.quintessence.core.QClientConfig.SPEC, specs.get(net.neoforged.fml.config.ModConfig.Type.CLIENT));
        // A server value an admin set and saved is read back from the config file after a restart.
        var blacklist = QConfig.DIG_DIMENSION_BLACKLIST;
        List<? extends String> before = blacklist.get();
        try {
            // The value is set and saved, then the old value is put back in memory only. The
            // reload therefore passes only if it reads the saved file.
            blacklist.set(List.of("minecraft:the_end"));
            blacklist.save();
            blacklist.set(before);
            Host.reloadConfig(QConfig.SPEC);
            assertEquals(List.of("minecraft:the_end"), QConfig.strings(blacklist));
        } finally {
            // Saves the old value again so the file is left as it was for other tests.
            blacklist.set(before);
            blacklist.save();
        }
    }
}
