package dev.zendera.quintessence.magic.permanent;

import com.mojang.brigadier.arguments.BoolArgumentType;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.magic.SpellDamage;
import dev.zendera.quintessence.magic.bag.DimensionalBag;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Arcane Magnet — while it is active, the drops of a mob killed by one of the player's spells go straight to
 * the dimensional bag or the inventory.
 *
 * <p>Blacklist and whitelist of items: entries are ids or `#`-tags; the number of entries and the length of
 * each entry are capped.
 */
public final class Magnet {

    public static final ResourceLocation ID = PermanentSpells.ARCANE_MAGNET;
    public static final ResourceLocation BAG = PermanentSpells.DIMENSIONAL_BAG;

    public static final int MAX_ENTRIES = 64;
    public static final int MAX_LENGTH = 100;

    private Magnet() {
    }

    /** Prohibition beats permission; an empty whitelist takes everything. `inTag.test(itemId, tag)`. */
    public static boolean allowed(String itemId, List<String> black, List<String> white,
                                  BiPredicate<String, String> inTag) {
        // The blacklist is checked first, so an item on both lists is refused.
        if (matches(itemId, black, inTag)) return false;
        return white.isEmpty() || matches(itemId, white, inTag);
    }

    private static boolean matches(String id, List<String> entries, BiPredicate<String, String> inTag) {
        for (String e : entries)
            if (e.startsWith("#") ? inTag.test(id, e.substring(1)) : e.equals(id)) return true;
        return false;
    }

    /** A valid entry: a parsable id or tag with an explicit namespace, within the length cap. */
    public static boolean valid(String entry) {
        if (entry == null || entry.isEmpty() || entry.length() > MAX_LENGTH) return false;
        String id = entry.startsWith("#") ? entry.substring(1) : entry;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        // tryParse also accepts an id without a namespace, but such an entry could never equal the
        // full id string in matches. Requiring ':' keeps every stored entry matchable.
        return rl != null && id.contains(":");
    }

    private static boolean tagTest(String itemId, String tag) {
        ResourceLocation item = ResourceLocation.tryParse(itemId);
        ResourceLocation t = ResourceLocation.tryParse(tag);
        if (item == null || t == null) return false;
        return BuiltInRegistries.ITEM.get(item).builtInRegistryHolder()
                .is(TagKey.create(Registries.ITEM, t));
    }

    /**
     * Where a stack goes: into the bag first if it is enabled, active and activated, the rest into the
     * inventory. Returns what could not be stored.
     */
    public static ItemStack route(ServerPlayer p, ItemStack stack) {
        ItemStack rest = stack;
        if (QConfig.get(QConfig.BAG_ENABLED) && PermanentSpells.active(p, BAG) && PermanentSpells.activated(p, BAG))
            rest = DimensionalBag.insert(p, rest);
        // Inventory.add shrinks the stack by what it took, so `rest` ends up holding only the
        // leftover.
        if (!rest.isEmpty()) p.getInventory().add(rest);
        return rest;
    }

    /**
     * Collects the allowed drops of a mob killed by a spell of a player with the magnet active, as long as the
     * player is within the magnet radius.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDrops(LivingDropsEvent event) {
        // Runs at LOW priority, so changes that normal-priority handlers make to the drops are
        // already present. Only spell damage credited to a player with the magnet active counts.
        if (!event.getSource().is(SpellDamage.SPELL)
                || !(event.getSource().getEntity() instanceof ServerPlayer p)
                || !PermanentSpells.active(p, ID)) return;
        double radius = QConfig.get(QConfig.MAGNET_RADIUS);
        // Squared distance from the player to the dying mob, compared against the squared radius.
        if (p.distanceToSqr(event.getEntity()) > radius * radius) return;
        PermanentState lists = p.getData(QAttachments.PERMANENT);
        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            var drop = it.next();
            ItemStack stack = drop.getItem();
            if (stack.isEmpty()) continue;
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            if (!allowed(id, lists.black(), lists.white(), Magnet::tagTest)) continue;
            // Works on a copy. The drop keeps its stack until the outcome is known.
            ItemStack rest = route(p, stack.copy());
            // A fully stored stack is removed, so nothing spawns. A partial one leaves just the
            // remainder on the ground.
            if (rest.isEmpty()) it.remove();
            else drop.setItem(rest);
        }
    }

    /** Replaces a list with the valid, distinct entries, up to MAX_ENTRIES. */
    public static void setList(ServerPlayer p, boolean white, List<String> entries) {
        PermanentState state = p.getData(QAttachments.PERMANENT);
        List<String> target = white ? state.white() : state.black();
        // The lists are owned by the state and edited in place; the codec saves them from there.
        target.clear();
        for (String e : entries) {
            // The cap counts stored entries, so invalid or duplicate input does not use up slots.
            if (target.size() >= MAX_ENTRIES) break;
            if (valid(e) && !target.contains(e)) target.add(e);
        }
        // Sends the edited state to the client.
        p.syncData(QAttachments.PERMANENT);
    }

    // --- commands (the on/off switch) -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("arcanemagnet")
                .then(Commands.argument("on", BoolArgumentType.bool()).executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    boolean on = BoolArgumentType.getBool(c, "on");
                    // get returns non-null for the magnet, since only the bag can be hidden by
                    // config.
                    if (!PermanentSpells.unlocked(p, PermanentSpells.get(ID))) {
                        c.getSource().sendFailure(Component.translatable("quintessence.permanent.locked"));
                        return 0;
                    }
                    PermanentSpells.set(p, ID, on);
                    c.getSource().sendSuccess(() -> Component.translatable(on
                            ? "quintessence.permanent.switched_on" : "quintessence.permanent.switched_off",
                            Component.translatable("quintessence.permanent.arcane_magnet")), false);
                    // Reports success even if the spell was already in the requested state.
                    return 1;
                })));
    }
}
