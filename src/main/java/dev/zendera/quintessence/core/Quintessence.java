/*
 * Wires the whole mod into NeoForge when the loader builds it. Mod-bus listeners handle load-time
 * setup: network payloads, datapack registries and entity attributes. Gameplay handlers go on the
 * NeoForge game bus. Configs are registered, and so are the startup validation checks that
 * ServerEvents later runs through Validation. Everything happens once, in the constructor; the
 * class keeps no state beyond its two constants.
 */
package dev.zendera.quintessence.core;

import com.mojang.logging.LogUtils;

import dev.zendera.quintessence.compat.Claims;
import dev.zendera.quintessence.compat.Compat;
import dev.zendera.quintessence.compat.Mods;
import dev.zendera.quintessence.compat.irons.IronsCompat;
import dev.zendera.quintessence.compat.irons.IronsMana;
import dev.zendera.quintessence.magic.AuraEvents;
import dev.zendera.quintessence.magic.bonus.BonusEvents;
import dev.zendera.quintessence.magic.bridge.LightBridge;
import dev.zendera.quintessence.magic.control.Control;
import dev.zendera.quintessence.magic.cozy.SkyLanterns;
import dev.zendera.quintessence.magic.dig.DigBeam;
import dev.zendera.quintessence.magic.dig.DigQueue;
import dev.zendera.quintessence.magic.dig.PlacedBlocks;
import dev.zendera.quintessence.magic.eclipse.Eclipse;
import dev.zendera.quintessence.magic.flight.SpellFlight;
import dev.zendera.quintessence.magic.forge.ManaGearEvents;
import dev.zendera.quintessence.magic.forge.Upgrades;
import dev.zendera.quintessence.magic.gate.GateEvents;
import dev.zendera.quintessence.magic.grapple.Grapple;
import dev.zendera.quintessence.magic.gravity.GravityWell;
import dev.zendera.quintessence.magic.grove.HolyGrove;
import dev.zendera.quintessence.magic.hearth.Hearthfire;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.magic.hole.BlackHoleEvents;
import dev.zendera.quintessence.magic.infusion.InfusionEvents;
import dev.zendera.quintessence.magic.keystone.KeystoneEvents;
import dev.zendera.quintessence.magic.lab.LabEvents;
import dev.zendera.quintessence.magic.merchant.MerchantPool;
import dev.zendera.quintessence.magic.merchant.MerchantVisits;
import dev.zendera.quintessence.magic.mirror.SpellMirror;
import dev.zendera.quintessence.magic.mobs.Mote;
import dev.zendera.quintessence.magic.mobs.MoteSpawner;
import dev.zendera.quintessence.magic.mobs.TargetDummy;
import dev.zendera.quintessence.magic.necro.Dread;
import dev.zendera.quintessence.magic.necro.GraveCrown;
import dev.zendera.quintessence.magic.necro.NecroEvents;
import dev.zendera.quintessence.magic.path.HybridSpells;
import dev.zendera.quintessence.magic.path.PathEvents;
import dev.zendera.quintessence.magic.permanent.Auras;
import dev.zendera.quintessence.magic.permanent.Magnet;
import dev.zendera.quintessence.magic.pocket.PocketEvents;
import dev.zendera.quintessence.magic.progress.Combat;
import dev.zendera.quintessence.magic.progress.ProgressEvents;
import dev.zendera.quintessence.magic.reactions.ElementHitEvents;
import dev.zendera.quintessence.magic.robe.Robes;
import dev.zendera.quintessence.magic.sanctum.Sanctums;
import dev.zendera.quintessence.magic.sight.FarSight;
import dev.zendera.quintessence.magic.spells.TraitEvents;
import dev.zendera.quintessence.magic.staff.Chronicles;
import dev.zendera.quintessence.magic.staff.StaffHolster;
import dev.zendera.quintessence.magic.stasis.Stasis;
import dev.zendera.quintessence.magic.steam.Steam;
import dev.zendera.quintessence.magic.taming.Taming;
import dev.zendera.quintessence.magic.tether.Tethers;
import dev.zendera.quintessence.magic.time.TimeEvents;
import dev.zendera.quintessence.magic.travel.TravelEvents;
import dev.zendera.quintessence.magic.turret.ArcTurret;
import dev.zendera.quintessence.magic.ultimate.Judgement;
import dev.zendera.quintessence.magic.weather.WeatherEvents;
import dev.zendera.quintessence.magic.wellspring.WellspringEvents;
import dev.zendera.quintessence.magic.wellspring.WellspringLocate;
import dev.zendera.quintessence.magic.wings.Wings;
import dev.zendera.quintessence.magic.world.Duels;
import dev.zendera.quintessence.magic.world.Familiars;
import dev.zendera.quintessence.magic.world.Nemeses;
import dev.zendera.quintessence.magic.world.Rifts;
import dev.zendera.quintessence.network.QNetwork;
import dev.zendera.quintessence.registry.QAttributes;
import dev.zendera.quintessence.registry.QDatapackRegistries;
import dev.zendera.quintessence.registry.QEntities;
import dev.zendera.quintessence.registry.QRegistries;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

import org.slf4j.Logger;

/**
 * The annotation's value must equal the mod id the loader expects, so it reuses MODID rather than
 * a separate literal.
 */
@Mod(Quintessence.MODID)
public final class Quintessence {
    /**
     * Also serves as the namespace for every id built by id().
     */
    public static final String MODID = "quintessence";
    /**
     * Shared logger; Validation writes its reports and failed-check errors through it.
     */
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * NeoForge passes in the mod's own event bus and container. Mod-bus listeners fire during
     * loading, while the game bus carries runtime events such as ticks, logins and reloads.
     */
    public Quintessence(final IEventBus modBus, final ModContainer container) {
        QRegistries.register(modBus);

        // These compat hooks run before any game-bus handler is added. Compat is the only one that
        // receives the mod bus.
        Claims.init();
        Compat.init(modBus);
        // The listener's event type is inferred from the parameter of IronsCompat.onCast. Because
        // of the guard, the listener is only added when that mod is loaded.
        if (Mods.loaded("irons_spellbooks")) {
            NeoForge.EVENT_BUS.addListener(IronsCompat::onCast);
        }
        // Registering a class, not an instance, subscribes only its static @SubscribeEvent
        // methods.
        if (Mods.loaded("irons_spellbooks")) {
            NeoForge.EVENT_BUS.register(IronsMana.class);
        }
        // The SERVER spec is loaded per world when a server starts, and the CLIENT spec only on
        // the physical client. QConfig.get calls elsewhere read from the server spec.
        container.registerConfig(ModConfig.Type.SERVER, QConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, QClientConfig.SPEC);

        // These go on the mod bus, not the game bus, because they answer loading-phase events; on
        // the game bus they would never fire.
        modBus.addListener(QNetwork::register);
        modBus.addListener(QDatapackRegistries::register);
        modBus.addListener(QAttributes::addToEntities);
        modBus.addListener(QEntities::attributes);

        // ServerEvents holds the per-player tick, login, logout, server lifecycle, datapack sync
        // and command handlers. Each class below is registered the same way, so only its static
        // @SubscribeEvent methods listen.
        NeoForge.EVENT_BUS.register(ServerEvents.class);
        NeoForge.EVENT_BUS.register(WellspringLocate.class);
        NeoForge.EVENT_BUS.register(ProgressEvents.class);
        NeoForge.EVENT_BUS.register(AuraEvents.class);
        NeoForge.EVENT_BUS.register(ManaGearEvents.class);
        NeoForge.EVENT_BUS.register(Upgrades.class);
        NeoForge.EVENT_BUS.register(InfusionEvents.class);
        NeoForge.EVENT_BUS.register(TravelEvents.class);
        NeoForge.EVENT_BUS.register(GateEvents.class);
        NeoForge.EVENT_BUS.register(Wings.class);
        NeoForge.EVENT_BUS.register(SpellFlight.class);
        NeoForge.EVENT_BUS.register(Combat.class);
        NeoForge.EVENT_BUS.register(Magnet.class);
        NeoForge.EVENT_BUS.register(Auras.class);
        NeoForge.EVENT_BUS.register(GraveCrown.class);
        NeoForge.EVENT_BUS.register(Dread.class);
        NeoForge.EVENT_BUS.register(DigQueue.class);
        NeoForge.EVENT_BUS.register(PlacedBlocks.class);
        NeoForge.EVENT_BUS.register(LightBridge.class);
        NeoForge.EVENT_BUS.register(Tethers.class);
        NeoForge.EVENT_BUS.register(Hearthfire.class);
        NeoForge.EVENT_BUS.register(DigBeam.class);
        NeoForge.EVENT_BUS.register(PocketEvents.class);
        NeoForge.EVENT_BUS.register(Duels.class);
        NeoForge.EVENT_BUS.register(Familiars.class);
        NeoForge.EVENT_BUS.register(Nemeses.class);
        NeoForge.EVENT_BUS.register(Rifts.class);
        NeoForge.EVENT_BUS.register(WeatherEvents.class);
        NeoForge.EVENT_BUS.register(WellspringEvents.class);
        NeoForge.EVENT_BUS.register(SkyLanterns.class);
        NeoForge.EVENT_BUS.register(PathEvents.class);
        NeoForge.EVENT_BUS.register(Robes.class);
        NeoForge.EVENT_BUS.register(Steam.class);
        NeoForge.EVENT_BUS.register(StaffHolster.class);
        NeoForge.EVENT_BUS.register(Chronicles.class);
        NeoForge.EVENT_BUS.register(MerchantVisits.class);
        NeoForge.EVENT_BUS.register(Hexes.class);
        NeoForge.EVENT_BUS.register(NecroEvents.class);
        // Runs exactly once, during construction, right after NecroEvents is subscribed.
        NecroEvents.init();
        NeoForge.EVENT_BUS.register(HybridSpells.class);
        NeoForge.EVENT_BUS.register(BlackHoleEvents.class);
        NeoForge.EVENT_BUS.register(ElementHitEvents.class);
        NeoForge.EVENT_BUS.register(BonusEvents.class);
        NeoForge.EVENT_BUS.register(TargetDummy.class);
        NeoForge.EVENT_BUS.register(TimeEvents.class);
        NeoForge.EVENT_BUS.register(TraitEvents.class);
        NeoForge.EVENT_BUS.register(Stasis.class);
        NeoForge.EVENT_BUS.register(Grapple.class);
        NeoForge.EVENT_BUS.register(Judgement.class);
        NeoForge.EVENT_BUS.register(SpellMirror.class);
        NeoForge.EVENT_BUS.register(Sanctums.class);
        NeoForge.EVENT_BUS.register(KeystoneEvents.class);
        NeoForge.EVENT_BUS.register(Control.class);
        NeoForge.EVENT_BUS.register(Taming.class);
        NeoForge.EVENT_BUS.register(Mote.class);
        NeoForge.EVENT_BUS.register(MoteSpawner.class);
        NeoForge.EVENT_BUS.register(LabEvents.class);
        NeoForge.EVENT_BUS.register(Eclipse.class);
        NeoForge.EVENT_BUS.register(HolyGrove.class);
        NeoForge.EVENT_BUS.register(ArcTurret.class);
        NeoForge.EVENT_BUS.register(GravityWell.class);
        NeoForge.EVENT_BUS.register(FarSight.class);
        // The event fires whenever data packs are loaded, so each load or reload gets a fresh
        // MerchantPool instance.
        NeoForge.EVENT_BUS.addListener((AddReloadListenerEvent e) -> e.addListener(new MerchantPool()));
        // Validation.register throws on a repeated id and the check map is static. That makes this
        // safe only because the constructor runs once per process.
        Validation.registerBuiltIn();

        // The saved_data check is already in the ordered map by now, so it runs ahead of any check
        // added later.
        ContentValidation.register();
    }

    /**
     * Prefixes a path with the mod namespace, e.g. id("saved_data") gives quintessence:saved_data.
     * An invalid path character makes ResourceLocation throw.
     */
    public static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
