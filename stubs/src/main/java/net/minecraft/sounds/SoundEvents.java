// Stand-in for Minecraft's SoundEvents: plain, written from this mod's calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the sounds listed here exist, whereas Minecraft's class declares every vanilla sound.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_BREAK = register("block.amethyst_block_break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("block.amethyst_block_resonate");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = register("block.amethyst_cluster_break");
    public static final SoundEvent AMETHYST_CLUSTER_HIT = register("block.amethyst_cluster_hit");
    public static final SoundEvent AMETHYST_CLUSTER_PLACE = register("block.amethyst_cluster_place");
    public static final SoundEvent ANVIL_PLACE = register("block.anvil_place");
    public static final Holder<SoundEvent> ARMOR_EQUIP_CHAIN = registerForHolder("item.armor.equip_chain");
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = registerForHolder("item.armor.equip_iron");
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = registerForHolder("item.armor.equip_leather");
    public static final Holder<SoundEvent> ARMOR_EQUIP_NETHERITE = registerForHolder("item.armor.equip_netherite");
    public static final SoundEvent AXE_SCRAPE = register("item.axe.scrape");
    public static final SoundEvent AXE_STRIP = register("item.axe.strip");
    public static final SoundEvent AXE_WAX_OFF = register("item.axe.wax_off");
    public static final SoundEvent AZALEA_LEAVES_PLACE = register("block.azalea_leaves_place");
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon_activate");
    public static final SoundEvent BEACON_AMBIENT = register("block.beacon_ambient");
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon_deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("block.beacon_power_select");
    public static final SoundEvent BELL_BLOCK = register("block.bell_block");
    public static final SoundEvent BONE_MEAL_USE = register("item.bone_meal.use");
    public static final SoundEvent BOOK_PAGE_TURN = register("item.book.page_turn");
    public static final SoundEvent BOTTLE_FILL = register("item.bottle.fill");
    public static final SoundEvent BREEZE_LAND = register("entity.breeze.land");
    public static final SoundEvent CAMPFIRE_CRACKLE = register("block.campfire_crackle");
    public static final SoundEvent CAT_AMBIENT = register("entity.cat.ambient");
    public static final SoundEvent CAT_HISS = register("entity.cat.hiss");
    public static final SoundEvent CAT_PURR = register("entity.cat.purr");
    public static final SoundEvent CHAIN_BREAK = register("block.chain_break");
    public static final SoundEvent CHAIN_PLACE = register("block.chain_place");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = register("item.chorus_fruit.teleport");
    public static final SoundEvent COMPOSTER_FILL = register("block.composter_fill");
    public static final SoundEvent COPPER_BREAK = register("block.copper_break");
    public static final SoundEvent COPPER_PLACE = register("block.copper_place");
    public static final SoundEvent CROSSBOW_SHOOT = register("item.crossbow.shoot");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("block.enchantment_table.use");
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");
    public static final SoundEvent ENDER_CHEST_CLOSE = register("block.ender_chest_close");
    public static final SoundEvent ENDER_CHEST_OPEN = register("block.ender_chest_open");
    public static final SoundEvent END_PORTAL_SPAWN = register("block.end_portal_spawn");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("entity.evoker.prepare_summon");
    public static final SoundEvent FIRECHARGE_USE = register("item.firecharge.use");
    public static final SoundEvent FIREWORK_ROCKET_TWINKLE = register("entity.firework.rocket_twinkle");
    public static final SoundEvent FIRE_EXTINGUISH = register("block.fire_extinguish");
    public static final SoundEvent GENERIC_EAT = register("entity.generic.eat");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = registerForHolder("entity.generic.explode");
    public static final SoundEvent GOAT_AMBIENT = register("entity.goat.ambient");
    public static final SoundEvent GOAT_RAM_IMPACT = register("entity.goat.ram_impact");
    public static final SoundEvent GRINDSTONE_USE = register("block.grindstone_use");
    public static final SoundEvent INK_SAC_USE = register("item.ink_sac.use");
    public static final SoundEvent IRON_DOOR_CLOSE = register("block.iron_door_close");
    public static final SoundEvent IRON_DOOR_OPEN = register("block.iron_door_open");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = register("block.iron_trapdoor_close");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = register("block.iron_trapdoor_open");
    public static final SoundEvent LEVER_CLICK = register("block.lever_click");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("entity.lightning_bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder");
    public static final SoundEvent METAL_PRESSURE_PLATE_CLICK_OFF = register("block.metal_pressure_plate_click_off");
    public static final SoundEvent METAL_PRESSURE_PLATE_CLICK_ON = register("block.metal_pressure_plate_click_on");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = registerForHolder("block.note_block_bass");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BELL = registerForHolder("block.note_block_bell");
    public static final SoundEvent PHANTOM_FLAP = register("entity.phantom.flap");
    public static final SoundEvent PISTON_EXTEND = register("block.piston_extend");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_HURT_SWEET_BERRY_BUSH = register("entity.player.hurt_sweet_berry_bush");
    public static final SoundEvent POINTED_DRIPSTONE_LAND = register("block.pointed_dripstone_land");
    public static final SoundEvent PORTAL_AMBIENT = register("block.portal_ambient");
    public static final Holder.Reference<SoundEvent> RAID_HORN = registerForHolder("event.raid.horn");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("block.respawn_anchor_charge");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = register("block.respawn_anchor_set_spawn");
    public static final SoundEvent SHOVEL_FLATTEN = register("item.shovel.flatten");
    public static final SoundEvent SMITHING_TABLE_USE = register("block.smithing_table_use");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = registerForHolder("particle.soul_escape");
    public static final SoundEvent STONE_BUTTON_CLICK_OFF = register("block.stone_button_click_off");
    public static final SoundEvent STONE_BUTTON_CLICK_ON = register("block.stone_button_click_on");
    public static final SoundEvent UI_BUTTON_CLICK = register("ui.button.click");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui.toast.challenge_complete");
    public static final SoundEvent WITHER_AMBIENT = register("entity.wither.ambient");
    public static final SoundEvent WITHER_SPAWN = register("entity.wither.spawn");
    public static final SoundEvent WOLF_AMBIENT = register("entity.wolf.ambient");
    public static final SoundEvent WOLF_GROWL = register("entity.wolf.growl");
    public static final SoundEvent WOLF_PANT = register("entity.wolf.pant");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
