package dev.zendera.quintessence.magic.permanent;

import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.bag.DimensionalBag;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Permanent spells — always on once unlocked, without casting. Each can be switched on or off by hand
 * (the `disabled` set of the player's state).
 */
public final class PermanentSpells {

    /**
     * Insertion order is registration order, which all, unlocked and shown return.
     */
    private static final Map<ResourceLocation, PermanentSpell> ALL = new LinkedHashMap<>();

    public static final ResourceLocation ARCANE_MAGNET = Quintessence.id("arcane_magnet");
    public static final ResourceLocation DIMENSIONAL_BAG = Quintessence.id("dimensional_bag");
    public static final ResourceLocation DOUBLE_JUMP = Quintessence.id("double_jump");

    /** Element order; an element's index is its bit in the aura mask. */
    public static final List<String> ELEMENTS = List.of("fire", "water", "earth", "air", "aether");

    /** Spells that stay dormant after unlocking until they are activated. */
    public static final Set<ResourceLocation> MANUAL = Set.of(DIMENSIONAL_BAG);

    static {
        register(new PermanentSpell(ARCANE_MAGNET,
                new PermanentSpell.Unlock.Card(ARCANE_MAGNET),
                PermanentSpell.Cost.NONE));
        register(new PermanentSpell(DIMENSIONAL_BAG,
                new PermanentSpell.Unlock.Spell(DIMENSIONAL_BAG),
                PermanentSpell.Cost.NONE));
        register(new PermanentSpell(DOUBLE_JUMP,
                new PermanentSpell.Unlock.Card(DOUBLE_JUMP),
                PermanentSpell.Cost.NONE));
        // the five auras, unlocked by their element's keystone card
        for (String el : ELEMENTS)
            register(new PermanentSpell(Quintessence.id("aura_" + el),
                    new PermanentSpell.Unlock.Keystone(Quintessence.id(el + "_key")),
                    PermanentSpell.Cost.RESERVE));
    }

    private PermanentSpells() {
    }

    public static void register(PermanentSpell s) {
        ALL.put(s.id(), s);
    }

    public static Collection<PermanentSpell> all() {
        List<PermanentSpell> out = new ArrayList<>();
        for (PermanentSpell s : ALL.values()) if (offered(s)) out.add(s);
        return out;
    }

    public static PermanentSpell get(ResourceLocation id) {
        PermanentSpell s = ALL.get(id);
        // Returns null both for unknown ids and for the bag while it is disabled in config.
        return s != null && offered(s) ? s : null;
    }

    /** The dimensional bag is offered only while it is enabled in the config. */
    private static boolean offered(PermanentSpell s) {
        // Read on every call, so turning the bag off in config hides it without changing any
        // player state.
        return !s.id().equals(DIMENSIONAL_BAG) || QConfig.get(QConfig.BAG_ENABLED);
    }

    public static boolean unlocked(Player p, PermanentSpell s) {
        // A spell that is not offered is never unlocked, so it is never active either.
        if (!offered(s)) return false;
        return switch (s.unlock()) {
            case PermanentSpell.Unlock.Card c -> Progression.of(p).cards().contains(c.card());
            case PermanentSpell.Unlock.Keystone k -> Progression.of(p).cards().contains(k.card());
            case PermanentSpell.Unlock.Spell sp -> p.getData(QAttachments.KNOWLEDGE).knowsSpell(sp.spell());
        };
    }

    /** Is the spell activated? Only manual spells need activating. */
    public static boolean activated(Player p, ResourceLocation id) {
        // Spells outside MANUAL always count as activated.
        return !MANUAL.contains(id) || p.getData(QAttachments.PERMANENT).activated().contains(id);
    }

    public static void activate(ServerPlayer p, ResourceLocation id) {
        if (!MANUAL.contains(id)) return;
        // Set.add is false on a repeat, so re-activating sends no sync.
        if (p.getData(QAttachments.PERMANENT).activated().add(id))
            p.syncData(QAttachments.PERMANENT);
    }

    /** Unlocked and activated spells, in registration order. */
    public static List<PermanentSpell> shown(Player p) {
        List<PermanentSpell> out = new ArrayList<>();
        for (PermanentSpell s : unlocked(p)) if (activated(p, s.id())) out.add(s);
        return out;
    }

    /** Uses a permanent spell; only the dimensional bag has a use, which opens it. */
    public static boolean use(ServerPlayer p, ResourceLocation id) {
        // Opening needs the bag unlocked, not switched off, activated and enabled in config.
        if (!id.equals(DIMENSIONAL_BAG) || !active(p, id) || !activated(p, id)) return false;
        if (!QConfig.get(QConfig.BAG_ENABLED)) return false;
        DimensionalBag.open(p);
        return true;
    }

    /** All unlocked spells, in registration order. */
    public static List<PermanentSpell> unlocked(Player p) {
        List<PermanentSpell> out = new ArrayList<>();
        for (PermanentSpell s : all()) if (unlocked(p, s)) out.add(s);
        return out;
    }

    /** Is the spell unlocked and not switched off? */
    public static boolean active(Player p, ResourceLocation id) {
        PermanentSpell s = ALL.get(id);
        return s != null && unlocked(p, s)
                && !p.getData(QAttachments.PERMANENT).disabled().contains(id);
    }

    public static void set(ServerPlayer p, ResourceLocation id, boolean on) {
        PermanentSpell s = ALL.get(id);
        // Unknown or locked spells are ignored without a message.
        if (s == null || !unlocked(p, s)) return;
        PermanentState state = p.getData(QAttachments.PERMANENT);
        // Switching on removes the id from `disabled`. Nothing changes, and nothing syncs, if the
        // spell is already in that state.
        boolean changed = on ? state.disabled().remove(id) : state.disabled().add(id);
        if (changed) {
            p.syncData(QAttachments.PERMANENT);
            Progression.of(p).markBonusesDirty();
            // The reservation is applied now instead of waiting up to a second for the next tick.
            Auras.refreshReservation(p);
        }
    }
}
