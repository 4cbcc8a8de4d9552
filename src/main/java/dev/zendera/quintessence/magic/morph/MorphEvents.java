/*
 * Game event handlers that connect morphing to play: mob targeting, death, login and logout, tag
 * reloads, and the per-tick upkeep and size check. Each handler is static and reads or ends the
 * form through Morphs. A death between two eligible players also adds the victim to the killer's
 * kill record, which later lets the killer choose that victim's face as a form. A tag reload
 * clears the MorphKinds cache, so abilities are worked out again from the new tags.
 */
package dev.zendera.quintessence.magic.morph;

import dev.zendera.quintessence.core.Perf;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** The loose ends of morphing. */
@EventBusSubscriber(modid = "quintessence")
public final class MorphEvents {

    private MorphEvents() {}

    /** Mobs do not target a player morphed into their own kind. */
    @SubscribeEvent
    public static void onTarget(LivingChangeTargetEvent event) {
        if (!(event.getNewAboutToBeSetTarget() instanceof Player p)) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        Optional<MorphForm> form = Morphs.active(p);
        // Player forms never match, so only creature forms protect. The form's entity id is
        // compared with the mob's registry key: a player in a zombie form is ignored by zombies
        // but can still be targeted by skeletons.
        if (form.isPresent() && !form.get().isPlayer()
                && form.get().kind().equals(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()))) {
            event.setCanceled(true);
        }
    }

    /** Death ends the form. Killing another player records their face for the killer. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // The form ends before the killer is checked, so a victim loses it even when the killer is
        // a mob or there is none. Ending with DEATH plays no effect and sends no message.
        Morphs.end(victim, Morphs.Reason.DEATH, false);
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        // Self-kills, and kills where either side is in creative or spectator mode, record
        // nothing.
        if (killer == victim || killer.isCreative() || killer.isSpectator()
                || victim.isCreative() || victim.isSpectator()) return;

        // Takes the first "textures" property of the victim's profile. When there is none, skin
        // and signature become empty strings, and a null signature also becomes empty.
        var textures = victim.getGameProfile().getProperties().get("textures").stream().findFirst();
        String skin = textures.map(t -> t.value()).orElse("");
        String signature = textures.map(t -> t.signature() == null ? "" : t.signature()).orElse("");
        MorphPlayers.Entry entry =
                new MorphPlayers.Entry(victim.getGameProfile().getName(), skin, signature,
                        killer.level().getGameTime());
        // Entries are keyed by the victim's UUID, so killing the same player again replaces their
        // entry with the newer time. MorphPlayers.with trims the record to MAX entries.
        killer.setData(QAttachments.MORPH_PLAYERS,
                killer.getData(QAttachments.MORPH_PLAYERS).with(victim.getUUID(), entry));
    }

    /** Leaving the server ends the form. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            Morphs.end(p, Morphs.Reason.LOGOUT, false);
        }
    }

    /** On login, leftover morph abilities are cleared when no form is active. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) Morphs.cleanLogin(p);
    }

    /** Datapacks have changed what the tags say about a creature. */
    @SubscribeEvent
    public static void onTags(TagsUpdatedEvent event) {
        MorphKinds.reset();
    }

    private static final int PERF_ONTICK = Perf.section("MorphEvents.onTick");

    /** Charges upkeep once a second and keeps the wearer at the size of their form. */
    @SubscribeEvent
    public static void onTick(PlayerTickEvent.Post event) {
        long perfStart = Perf.start();
        try {
            Player p = event.getEntity();
            if (!p.hasData(QAttachments.MORPH)) return;
            // Upkeep runs only on the server, once every 20 ticks of the player's tickCount (ticks
            // 0, 20, 40 and so on).
            if (p instanceof ServerPlayer sp && sp.tickCount % 20 == 0) Morphs.upkeep(sp);
            var size = Morphs.dimensions(p, p.getPose());
            // Without a creature form, Morphs.dimensions returns null, and the target becomes the
            // player's normal size for the current pose.
            var want = size != null ? size : p.getDimensions(p.getPose());
            // The 0.001 tolerance keeps small float differences from triggering refreshDimensions
            // on every tick; it runs only when the width or height is off by more than that.
            if (Math.abs(p.getBbWidth() - want.width()) > 1.0E-3
                    || Math.abs(p.getBbHeight() - want.height()) > 1.0E-3) {
                p.refreshDimensions();
            }
        } finally {
            // Stopping the timer in finally means the early return still closes the timing
            // section.
            Perf.stop(PERF_ONTICK, perfStart);
        }
    }
}
