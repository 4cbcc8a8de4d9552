/*
 * server-side hex rules. each living entity's HexSet sits in the HEXES attachment. HexSet is
 * immutable, so every change builds a new set and writes it back with setData. apply and
 * nemesisMark add hexes, after the pvp gate and the config switches. frailtyFactor, silenced and
 * weighed read them during play. onTick runs secondly once a second to expire, decay and charge
 * upkeep on players' hexes, and onLogin drops what lapsed or lost its nemesis while the player was
 * away.
 */
package dev.zendera.quintessence.magic.hex;

import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.core.Allies;
import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.elements.Elements;
import dev.zendera.quintessence.magic.path.Aspect;
import dev.zendera.quintessence.magic.path.Paths;
import dev.zendera.quintessence.magic.progress.Progression;
import dev.zendera.quintessence.magic.spells.CompiledSpell;
import dev.zendera.quintessence.magic.world.Duels;
import dev.zendera.quintessence.magic.world.Nemeses;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// hexes: case-by-case curses, server truth. one per kind, longest burn wins.
public final class Hexes {

    // extra seconds shaved off an aspect-attuned hex each second.
    static final int ASPECT_DECAY_SECONDS = 3;

    // last N hex headlines kept on your chart.
    public static final int LOG_SIZE = 12;

    private Hexes() {
    }

    public static boolean enabled() {
        return QConfig.get(QConfig.HEX_ENABLED);
    }

    /**
     * non-living entities and ones without the attachment get EMPTY, so callers never see null.
     */
    public static HexSet of(Entity e) {
        return e instanceof LivingEntity && e.hasData(QAttachments.HEXES)
                ? e.getData(QAttachments.HEXES) : HexSet.EMPTY;
    }

    public static boolean has(Entity e, HexKind kind) {
        // uses the entity's level game time, the same clock start and until are stamped with.
        return enabled() && of(e).has(kind, e.level().getGameTime());
    }

    // the pvp gate, one truth for hexes.
    // allies, claims and disabled pvp are safe.
    public static boolean mayHexPlayer(LivingEntity caster, ServerPlayer target) {
        // creative and spectator targets are refused before the duel check, so not even a duel can
        // hex them.
        if (!QConfig.get(QConfig.HEX_ON_PLAYERS) || target.isCreative() || target.isSpectator()) {
            return false;
        }
        // non-player casters skip the ally, pvp and claim checks and always pass.
        if (caster instanceof Player c) {
            // a sworn duel overrides allies, pvp and claims.
            if (Duels.opponents(c.getUUID(), target.getUUID())) {
                return true;
            }
            if (Allies.allied(c, target) || !target.server.isPvpAllowed()) {
                return false;
            }
            // with claims respected, a player standing on a claimed block can't be hexed.
            return !QConfig.get(QConfig.HEX_RESPECT_CLAIMS)
                    || !Claims.claimed(target.level(), target.blockPosition());
        }
        return true;
    }

    // lay a hex on a being.
    public static boolean apply(LivingEntity caster, LivingEntity target, HexKind kind,
            int seconds, double strength, String element) {
        // a caster can't hex itself, and dead targets are refused.
        if (!enabled() || caster == null || target == null || caster == target || !target.isAlive()) {
            return false;
        }
        // only a server level has the authoritative game time and attachments.
        if (!(target.level() instanceof ServerLevel level)) {
            return false;
        }
        if (target instanceof ServerPlayer tp && !mayHexPlayer(caster, tp)) {
            return false;
        }

        // a blood path caster at stage 1 or more gets longer, stronger hexes and pays in blood
        // debt.
        boolean blood = caster instanceof ServerPlayer cp && Paths.bloodStage(cp) >= 1;
        double boost = blood ? 1.0 + QConfig.get(QConfig.HEX_BLOOD_BONUS) : 1.0;
        // 10 seconds with a 0.5 blood bonus gives 15, then capped at HEX_MAX_SECONDS. zero or
        // negative seconds become 1. strength gets the same boost but no cap.
        double secs = Math.min(QConfig.get(QConfig.HEX_MAX_SECONDS), Math.max(1, seconds) * boost);
        long now = level.getGameTime();
        // seconds to ticks at 20 per second: 15 s ends 300 ticks after now. the long cast drops
        // any fraction of a tick.
        Hex hex = new Hex(kind, caster.getUUID(), caster.getName().getString(), element == null ? "" : element,
                now, now + (long) (secs * 20), (float) (strength * boost), -1);

        // with() merges this into any active hex of the same kind, keeping the later end and
        // higher strength, then drops the oldest entries past the per-target cap.
        target.setData(QAttachments.HEXES, of(target).with(hex, now, QConfig.get(QConfig.HEX_MAX_PER_TARGET)));

        // blood path casters run up blood debt.
        if (blood && caster instanceof ServerPlayer bloodCaster) {
            bloodCaster.getData(QAttachments.BLOOD_DEBT)
                    .add((float) QConfig.get(QConfig.HEX_BLOOD_DEBT));
            bloodCaster.syncData(QAttachments.BLOOD_DEBT);
        }

        // hunger on a mob is weakness for the same span (players digest instead).
        if (kind == HexKind.HUNGER && !(target instanceof Player)) {
            // weakness runs for the boosted, capped span in ticks at amplifier 0.
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, (int) (secs * 20), 0, false, true));
        }

        laid(caster, target, hex);
        return true;
    }

    private static void laid(LivingEntity caster, LivingEntity target, Hex hex) {
        Component kind = Component.translatable(hex.kind().key());
        if (target instanceof ServerPlayer tp) {
            tp.sendSystemMessage(Component.translatable("quintessence.hex.laid",
                    hex.casterName(), kind).withStyle(ChatFormatting.DARK_PURPLE));
            // log it on their chart.
            Progression.of(tp).logHex(hex.kind().id() + "|" + hex.casterName()
                    + "|" + tp.serverLevel().getGameTime() / 24_000L);
            tp.syncData(QAttachments.PROGRESS);
        }
        if (caster instanceof ServerPlayer cp) {
            cp.displayClientMessage(Component.translatable("quintessence.hex.laid_caster",
                    kind, target.getDisplayName()).withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    // a permanent named mark from a nemesis. re-hits stack nothing.
    public static void nemesisMark(ServerPlayer victim, int nemesis, String nemesisName, String element) {
        if (!enabled() || !QConfig.get(QConfig.HEX_NEMESIS_MARKS)) {
            return;
        }
        // floorMod keeps the index in range for negative ids: 6 gives 2, HUNGER. -1 gives 3,
        // WEIGHT. HOUND is never picked.
        HexKind kind = HexKind.NEMESIS_KINDS[Math.floorMod(nemesis, HexKind.NEMESIS_KINDS.length)];
        long now = victim.serverLevel().getGameTime();
        HexSet set = of(victim);
        // one mark per nemesis, so a repeat hit changes nothing and sends no message.
        if (set.all().stream().anyMatch(h -> h.nemesis() == nemesis)) {
            return;
        }
        // the caster uuid is built from the nemesis id, so the same nemesis always gets the same
        // uuid.
        Hex hex = new Hex(kind, UUID.nameUUIDFromBytes(("nemesis" + nemesis).getBytes()),
                nemesisName, element, now, Hex.PERMANENT, 1F, nemesis);
        // cap plus one leaves room for the mark. it goes in last, so the trim pops older hexes,
        // not it. a same-kind mark from another nemesis is replaced, since an equal end doesn't
        // count as outlasting.
        victim.setData(QAttachments.HEXES, set.with(hex, now, QConfig.get(QConfig.HEX_MAX_PER_TARGET) + 1));
        victim.sendSystemMessage(Component.translatable("quintessence.hex.nemesis",
                nemesisName, Component.translatable(kind.key())).withStyle(ChatFormatting.DARK_RED));
        Progression.of(victim).logHex(kind.id() + "|" + nemesisName
                + "|" + now / 24_000L);
        victim.syncData(QAttachments.PROGRESS);
    }

    // the nemesis is gone, lift its mark from every online player carrying it.
    public static void liftNemesis(MinecraftServer server, int nemesis) {
        liftNemesis(server.getPlayerList().getPlayers(), nemesis);
    }

    /**
     * only players who carry the mark are rewritten and told. onLogin handles the rest.
     */
    public static void liftNemesis(Collection<ServerPlayer> players, int nemesis) {
        for (ServerPlayer p : players) {
            HexSet set = of(p);
            if (set.all().stream().anyMatch(h -> h.nemesis() == nemesis)) {
                p.setData(QAttachments.HEXES, set.withoutNemesis(nemesis));
                p.sendSystemMessage(Component.translatable("quintessence.hex.lifted")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }
    }

    // strip every hex, returning how many were still active.
    public static int cleanse(LivingEntity e) {
        HexSet set = of(e);
        // counted before clearing, so lapsed hexes still stored are wiped but not counted. an
        // empty set skips the write.
        int n = set.active(e.level().getGameTime()).size();
        if (!set.isEmpty()) {
            e.setData(QAttachments.HEXES, HexSet.EMPTY);
        }
        return n;
    }

    // the frailty multiplier on a hit (matching element only), 1.0 clean.
    public static float frailtyFactor(LivingEntity target, ResourceLocation spellElement) {
        if (!enabled()) {
            return 1F;
        }
        // only a still-active frailty hex counts.
        Optional<Hex> hex = of(target).get(HexKind.FRAILTY, target.level().getGameTime());
        if (hex.isEmpty() || !sameElement(target.level().registryAccess(), hex.get().element(), spellElement)) {
            return 1F;
        }
        // with a bonus of 0.25 and strength 2, hits deal 1.5 times damage.
        return 1F + (float) QConfig.get(QConfig.HEX_FRAILTY_BONUS) * hex.get().strength();
    }

    // is this compiled spell among the silenced?
    public static boolean silenced(Player caster, CompiledSpell spell) {
        if (!enabled()) {
            return false;
        }
        Optional<Hex> hex = of(caster).get(HexKind.TONGUES, caster.level().getGameTime());
        // an empty hex element silences every spell, per sameElement.
        return hex.isPresent() && sameElement(caster.level().registryAccess(), hex.get().element(), spell.element());
    }

    // is this being under a weight hex?
    public static boolean weighed(Entity e) {
        return has(e, HexKind.WEIGHT);
    }

    // do the hex element and the spell element share a base? an empty hex element matches all.
    public static boolean sameElement(RegistryAccess access, String hexElement, ResourceLocation spellElement) {
        if (hexElement.isEmpty()) {
            return true;
        }
        // true when the two base sets share any entry, for example when the spell element is one
        // of the hex element's components.
        return !bases(access, hexElement).stream()
                .filter(bases(access, spellElement.getPath())::contains).toList().isEmpty();
    }

    private static Set<String> bases(RegistryAccess access, String path) {
        // a nemesis hex carries a full element id; only its path is compared.
        path = path.substring(path.indexOf(':') + 1);
        Set<String> out = new HashSet<>();
        out.add(path);
        // the element's own path plus its components' paths. an unregistered element is just
        // itself.
        Element element = Elements.registry(access).get(Quintessence.id(path));
        if (element != null) {
            for (ResourceLocation c : element.components()) {
                out.add(c.getPath());
            }
        }
        return out;
    }

    private static final int PERF_ONTICK = dev.zendera.quintessence.core.Perf.section("Hexes.onTick");

    // hexes tick server-side once a second.
    @SubscribeEvent
    public static void onTick(ServerTickEvent.Post event) {
        long perfStart = dev.zendera.quintessence.core.Perf.start();
        try {
            // every 20 server ticks, once a second, matching the 20 ticks per second used for
            // spans.
            if (event.getServer().getTickCount() % 20 == 0) {
                secondly(event.getServer(), event.getServer().getPlayerList().getPlayers());
            }
        } finally {
            dev.zendera.quintessence.core.Perf.stop(PERF_ONTICK, perfStart);
        }
    }

    /**
     * only the players passed in are ticked. a mob's hex is never pruned here and just stops
     * counting once its end passes.
     */
    public static void secondly(MinecraftServer server, Collection<ServerPlayer> players) {
        for (ServerPlayer t : players) {
            HexSet set = of(t);
            if (set.isEmpty()) {
                continue;
            }
            long now = t.level().getGameTime();
            List<Hex> keep = new ArrayList<>();
            boolean changed = false;
            for (Hex h : set.all()) {
                // a lapsed hex is dropped with a faded message.
                if (!h.active(now)) {
                    changed = true;
                    t.sendSystemMessage(Component.translatable("quintessence.hex.faded",
                            Component.translatable(h.kind().key())).withStyle(ChatFormatting.GRAY));
                    continue;
                }
                Hex current = h;
                // a victim attuned to the hex's element sheds it faster.
                if (!h.permanent() && aspectMatches(t, h)) {
                    // 60 extra ticks on top of the 20 that pass, so an attuned hex burns 80 ticks
                    // per second, four times as fast.
                    current = h.shorter(20L * ASPECT_DECAY_SECONDS);
                    changed = true;
                    // tested on the shortened copy, so the shave itself can end it this second.
                    if (!current.active(now)) {
                        t.sendSystemMessage(Component.translatable("quintessence.hex.faded",
                                Component.translatable(h.kind().key())).withStyle(ChatFormatting.GRAY));
                        continue;
                    }
                }
                // the caster pays upkeep or the curse lapses early, nemesis marks never pay.
                if (!h.permanent() && h.nemesis() < 0 && !upkeep(server, players, t, h)) {
                    changed = true;
                    continue;
                }
                if (h.kind() == HexKind.HUNGER) {
                    // strength 1.5 gives 0.6 exhaustion per second.
                    t.causeFoodExhaustion(0.4F * h.strength());
                }
                keep.add(current);
            }
            // rewritten only when a hex was dropped or shortened. hunger drain alone leaves the
            // set as is.
            if (changed) {
                t.setData(QAttachments.HEXES, new HexSet(keep));
            }
        }
    }

    // pay the caster's upkeep for one curse. true if it stays.
    private static boolean upkeep(MinecraftServer server, Collection<ServerPlayer> players,
            ServerPlayer target, Hex hex) {
        // looks in the ticking collection first, then the server player list, so an offline caster
        // comes back null and the hex lapses.
        ServerPlayer caster = players.stream().filter(x -> x.getUUID().equals(hex.caster())).findFirst()
                .orElse(server.getPlayerList().getPlayer(hex.caster()));
        if (caster == null || !caster.isAlive()) {
            return false;
        }
        double cost = QConfig.get(QConfig.HEX_UPKEEP);
        // no cost configured, or a creative caster, keeps the hex for free.
        if (cost <= 0 || caster.getAbilities().instabuild) {
            return true;
        }
        // a true from spend keeps the hex. otherwise both sides are told it broke.
        if (QAttachments.mana(caster).spend((float) cost)) {
            return true;
        }
        caster.displayClientMessage(Component.translatable("quintessence.hex.broke",
                Component.translatable(hex.kind().key()), target.getDisplayName())
                .withStyle(ChatFormatting.GRAY), true);
        target.sendSystemMessage(Component.translatable("quintessence.hex.faded",
                Component.translatable(hex.kind().key())).withStyle(ChatFormatting.GRAY));
        return false;
    }

    // does this hex's element match the player's active aspect?
    private static boolean aspectMatches(ServerPlayer p, Hex h) {
        if (h.element().isEmpty() || !Paths.enabled()) {
            return false;
        }
        // no active aspect means no match.
        Aspect aspect = Paths.activeAspect(Paths.of(p));
        // the aspect element is wrapped as an id, and sameElement compares only paths.
        return aspect != null && sameElement(p.level().registryAccess(),
                h.element(), Quintessence.id(aspect.element()));
    }

    // rejoin hygiene: strip hexes that aged out offline and hexes naming a nemesis
    // that no longer exists. no message, they were already gone.
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        HexSet set = of(p);
        if (set.isEmpty()) {
            return;
        }
        Nemeses nemeses = Nemeses.get(p.server);
        // expired hexes go first, so the nemesis check only sees live ones.
        HexSet pruned = set.pruned(p.level().getGameTime());
        for (Hex h : pruned.all()) {
            // a nemesis below 0 marks an ordinary hex, which is skipped.
            if (h.nemesis() >= 0 && !nemeses.exists(h.nemesis())) {
                // the loop keeps walking the earlier pruned list, which this reassignment doesn't
                // touch.
                pruned = pruned.withoutNemesis(h.nemesis());
            }
        }
        // pruning only removes, so a size change means something went.
        if (pruned.all().size() != set.all().size()) {
            p.setData(QAttachments.HEXES, pruned);
        }
    }

    // the text naming how a hex is lifted.
    public static Component cure(HexKind kind) {
        return Component.translatable("quintessence.hex.cure");
    }
}
