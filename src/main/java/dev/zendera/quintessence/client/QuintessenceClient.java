/*
 * Runs once on the physical client to connect the mod's client classes to the game. The
 * constructor does three kinds of wiring. It stores handler method references in static ClientSink
 * fields, so whatever calls through a field reaches the screen, HUD or effect named here. It adds
 * listeners to the mod bus for loading-time events such as key mappings, overlays, color handlers
 * and layers. It registers classes on the NeoForge game bus so their static event handlers receive
 * game events. setup queues item-property and compatibility work onto the main thread, and
 * registerRenderers binds entity and block entity types to their renderers.
 */
package dev.zendera.quintessence.client;

import dev.zendera.quintessence.client.cozy.ClockChimes;
import dev.zendera.quintessence.client.cozy.CozyAmbience;
import dev.zendera.quintessence.client.cozy.HomeVisitors;
import dev.zendera.quintessence.client.cozy.ManaClockRenderer;
import dev.zendera.quintessence.client.cozy.OrbChandelierRenderer;
import dev.zendera.quintessence.client.cozy.OrbLampRenderer;
import dev.zendera.quintessence.client.cozy.SkyLanternRenderer;
import dev.zendera.quintessence.client.fx.AmbientGlow;
import dev.zendera.quintessence.client.fx.AmbientLoops;
import dev.zendera.quintessence.client.fx.AwakeningAura;
import dev.zendera.quintessence.client.fx.CastChoreography;
import dev.zendera.quintessence.client.fx.CastGlow;
import dev.zendera.quintessence.client.fx.CasterFx;
import dev.zendera.quintessence.client.fx.DamageNumbers;
import dev.zendera.quintessence.client.fx.EclipseFx;
import dev.zendera.quintessence.client.fx.FarSightRenderer;
import dev.zendera.quintessence.client.fx.FeedbackSounds;
import dev.zendera.quintessence.client.fx.FlightFx;
import dev.zendera.quintessence.client.fx.FlightPose;
import dev.zendera.quintessence.client.fx.FxClient;
import dev.zendera.quintessence.client.fx.HealthBars;
import dev.zendera.quintessence.client.fx.HexHud;
import dev.zendera.quintessence.client.fx.HoleFx;
import dev.zendera.quintessence.client.fx.MagicCircles;
import dev.zendera.quintessence.client.fx.Moments;
import dev.zendera.quintessence.client.fx.ProtectFx;
import dev.zendera.quintessence.client.fx.RangePreview;
import dev.zendera.quintessence.client.fx.RuneCircles;
import dev.zendera.quintessence.client.fx.ScreenEffects;
import dev.zendera.quintessence.client.fx.SoundGroups;
import dev.zendera.quintessence.client.fx.StaffGlow;
import dev.zendera.quintessence.client.fx.StatusIcons;
import dev.zendera.quintessence.client.fx.UltimateFx;
import dev.zendera.quintessence.client.fx.WorldAnswer;
import dev.zendera.quintessence.client.fx.dig.BurnLayer;
import dev.zendera.quintessence.client.fx.glow.GlowSprites;
import dev.zendera.quintessence.client.gate.GateCoreScreen;
import dev.zendera.quintessence.client.gate.GateRenderer;
import dev.zendera.quintessence.client.gate.GateTransit;
import dev.zendera.quintessence.client.gate.Impostors;
import dev.zendera.quintessence.client.gui.CastBar;
import dev.zendera.quintessence.client.gui.CodexButton;
import dev.zendera.quintessence.client.gui.CodexThemes;
import dev.zendera.quintessence.client.gui.CreativeShelves;
import dev.zendera.quintessence.client.gui.DiscoveryToast;
import dev.zendera.quintessence.client.gui.DuelScreen;
import dev.zendera.quintessence.client.gui.FarGateScreen;
import dev.zendera.quintessence.client.gui.InventoryButtons;
import dev.zendera.quintessence.client.gui.KeyHints;
import dev.zendera.quintessence.client.gui.ManaHud;
import dev.zendera.quintessence.client.gui.PathChoiceScreen;
import dev.zendera.quintessence.client.gui.PermanentStrip;
import dev.zendera.quintessence.client.gui.PotentialOrb;
import dev.zendera.quintessence.client.gui.ReactionFeed;
import dev.zendera.quintessence.client.gui.SpellHud;
import dev.zendera.quintessence.client.gui.SpellStrip;
import dev.zendera.quintessence.client.gui.VigilBar;
import dev.zendera.quintessence.client.gui.codex.NemesesTab;
import dev.zendera.quintessence.client.gui.codex.SettingsTab;
import dev.zendera.quintessence.client.merchant.MerchantScreen;
import dev.zendera.quintessence.client.necro.ThrallFx;
import dev.zendera.quintessence.client.pocket.PocketSky;
import dev.zendera.quintessence.client.pocket.PocketWindowRenderer;
import dev.zendera.quintessence.client.pocket.WindowView;
import dev.zendera.quintessence.client.robe.GogglesClient;
import dev.zendera.quintessence.client.robe.RobeClient;
import dev.zendera.quintessence.client.robe.SteamVents;
import dev.zendera.quintessence.client.staff.HolsterHand;
import dev.zendera.quintessence.client.staff.StaffClient;
import dev.zendera.quintessence.client.weather.ClientWeather;
import dev.zendera.quintessence.client.weather.WeatherFog;
import dev.zendera.quintessence.client.weather.WeatherHud;
import dev.zendera.quintessence.client.weather.WeatherSky;
import dev.zendera.quintessence.client.wellspring.LiquidManaClient;
import dev.zendera.quintessence.client.wellspring.UnderLiquid;
import dev.zendera.quintessence.client.wings.WingsLayer;
import dev.zendera.quintessence.client.world.FamiliarRenderer;
import dev.zendera.quintessence.client.world.MoteRenderer;
import dev.zendera.quintessence.client.world.PetRenderer;
import dev.zendera.quintessence.client.world.RiftMerchantRenderer;
import dev.zendera.quintessence.client.world.SpellProjectileRenderer;
import dev.zendera.quintessence.client.world.TargetDummyRenderer;
import dev.zendera.quintessence.compat.Mods;
import dev.zendera.quintessence.compat.dynlights.client.DynamicLightsCompat;
import dev.zendera.quintessence.compat.irons.client.IronsHud;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.ScrollData;
import dev.zendera.quintessence.network.ClientSink;
import dev.zendera.quintessence.registry.QBlockEntities;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.registry.QEntities;
import dev.zendera.quintessence.registry.QItems;

import net.minecraft.client.renderer.item.ItemProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/** Client-only wiring: network sinks, event listeners, renderers and item properties. */
@Mod(value = "quintessence", dist = Dist.CLIENT)
public final class QuintessenceClient {

    /**
     * The loader calls this constructor only on the client because the annotation sets dist to
     * CLIENT, so a dedicated server never runs it. Several classes have more than one entry point:
     * DamageNumbers takes two ClientSink fields plus game-bus events, and SocketClient has a
     * mod-bus color listener, game-bus tooltip handlers and a property task in setup. Changing
     * such a class can mean checking each of those entry points.
     */
    public QuintessenceClient(IEventBus modBus, ModContainer container) {
        // Each ClientSink field holds a single reference, so each kind of incoming data reaches
        // exactly one handler, the one assigned here.
        ClientSink.fx = FxClient::play;
        ClientSink.trail = FxClient::trail;
        ClientSink.moment = Moments::show;
        ClientSink.reaction = DamageNumbers::onReaction;
        // For addListener with a method reference, NeoForge reads the event type from the method's
        // single parameter, so each register method is attached to whichever loading event its
        // parameter names.
        modBus.addListener(KeyHints::register);
        modBus.addListener(SpellStrip::register);
        modBus.addListener(CastBar::register);
        ClientSink.discovery = DiscoveryToast::show;
        // Registering a Class object subscribes only its static @SubscribeEvent methods, so
        // instance handlers in these classes would not be called. The fully qualified
        // NeoForge.EVENT_BUS used on many lines is the same bus as the imported NeoForge.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(Moments.class);
        ClientSink.ranking = ClientProgress::onRanking;

        // Private static methods of this class can serve as listeners because the method reference
        // is created inside the class itself.
        modBus.addListener(QuintessenceClient::registerRenderers);
        modBus.addListener(GlowSprites::register);
        modBus.addListener(CodexThemes::register);
        modBus.addListener(QuintessenceClient::setup);
        // LiquidManaClient has this mod-bus listener and also a layers task queued in setup.
        modBus.addListener(LiquidManaClient::extensions);
        modBus.addListener(RobeClient::layers);
        modBus.addListener(WingsLayer::layers);
        // RobeClient attaches four separate listeners, and each method's parameter type decides
        // which loading event calls it. The order of these lines therefore does not set the order
        // in which they run.
        modBus.addListener(RobeClient::reload);
        modBus.addListener(RobeClient::extensions);
        modBus.addListener(RobeClient::colors);
        modBus.addListener(QKeys::register);
        modBus.addListener(StaffClient::colors);
        modBus.addListener(SocketClient::colors);
        modBus.addListener(FragmentClient::colors);
        // These are the tooltip handlers of SocketClient; its colors listener above and its
        // properties task in setup are separate entry points into the same class.
        NeoForge.EVENT_BUS.register(SocketClient.class);
        NeoForge.EVENT_BUS.register(DoubleJumpClient.class);
        // DuelScreen, NemesesTab, SettingsTab and GateCoreScreen get data only through these
        // sinks; none of them is registered on the game bus here.
        ClientSink.duels = DuelScreen::receive;
        ClientSink.nemeses = NemesesTab::receive;
        ClientSink.rifts = NemesesTab::receiveRifts;
        ClientSink.pocket = SettingsTab::receivePocket;
        ClientSink.gateCore = GateCoreScreen::receive;
        // GateTransit both receives the begin call through ClientSink and gets game events through
        // the class registered on the next line.
        ClientSink.transit = GateTransit::begin;
        NeoForge.EVENT_BUS.register(GateTransit.class);
        ClientSink.gates = GateRenderer::receive;
        ClientSink.panorama = GateRenderer::receivePanorama;
        ClientSink.ghosts = GateRenderer::receiveGhosts;
        ClientSink.hint = HintClient::receive;
        ClientSink.vigil = VigilBar::receive;
        ClientSink.control = ManaHud::receiveControl;
        ClientSink.outlook = WindowView::allow;
        NeoForge.EVENT_BUS.register(Impostors.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(RangePreview.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(HealthBars.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(CastGlow.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(CastChoreography.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(ProtectFx.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(CasterFx.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(StaffGlow.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(WorldAnswer.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(ReactionFeed.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(FeedbackSounds.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(AmbientLoops.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(SoundGroups.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(ScreenEffects.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(StatusIcons.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(HexHud.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(DamageNumbers.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(BurnLayer.class);
        // BurnLayer, like GateTransit, takes both a sink and game-bus events.
        ClientSink.dig = BurnLayer::receive;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(AwakeningAura.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(AmbientGlow.class);
        ClientSink.runeCircles = RuneCircles::onPayload;
        ClientSink.damage = DamageNumbers::onPayload;
        ClientSink.eclipse = EclipseFx::onPayload;
        ClientSink.farSight = FarSightRenderer::onPayload;
        ClientSink.ultimateSync = UltimateFx::onSync;
        ClientSink.ultimateMarks = UltimateFx::onMarks;
        ClientSink.ultimateBeams = UltimateFx::onBeams;
        ClientSink.farGate = FarGateScreen::open;
        ClientSink.holes = HoleFx::onPayload;
        ClientSink.pathOffer = PathChoiceScreen::receive;
        ClientSink.merchant = MerchantScreen::receive;
        // GateRenderer is fed by three sinks, for gates, panorama and ghosts, as well as by the
        // game-bus events registered here.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(GateRenderer.class);
        ClientSink.weather = ClientWeather::receive;
        modBus.addListener(StaffClient::screens);
        modBus.addListener(PocketSky::register);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(PocketSky.class);
        modBus.addListener(SpellHud::register);
        modBus.addListener(ManaHud::register);
        modBus.addListener(VigilBar::register);
        modBus.addListener(WeatherHud::register);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(ClientWeather.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(WeatherFog.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(WeatherSky.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(ManaHud.class);
        // The IronsHud handlers are attached only when the irons_spellbooks mod is present;
        // otherwise the class is never registered.
        if (Mods.loaded("irons_spellbooks"))
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(IronsHud.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(PotentialOrb.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(UnderLiquid.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(GogglesClient.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(SteamVents.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(HolsterHand.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(CastInput.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(ClientNotices.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(CozyAmbience.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(ClockChimes.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(HomeVisitors.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(CreativeShelves.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(InventoryButtons.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(PermanentStrip.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(MagicCircles.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(RuneCircles.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(FlightPose.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(FlightFx.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(ThrallFx.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(HoleFx.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(FarSightRenderer.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(UltimateFx.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(EclipseFx.class);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(CodexButton.class);
        // Supplies NeoForge's generated ConfigurationScreen as this mod's config screen, built
        // from the container and the parent screen that the mod list passes in.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    /**
     * FMLClientSetupEvent can be handled off the main thread. Every registration that writes
     * shared game state therefore goes through enqueueWork, which runs the task on the main thread
     * after the parallel setup step. Calling ItemProperties.register directly here would write its
     * map from a worker thread.
     */
    private static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(StaffClient::properties);
        event.enqueueWork(LiquidManaClient::layers);
        event.enqueueWork(SocketClient::properties);
        // 0.1 for a scroll without scroll data, otherwise its tier scaled down by ten.
        event.enqueueWork(() -> ItemProperties.register(
                QItems.SCROLL.get(), Quintessence.id("tier"),
                (stack, level, entity, seed) -> {
                    ScrollData data = stack.get(QDataComponents.SCROLL.get());
                    // A tier-1 scroll also gives 0.1, so a scroll without data picks the same
                    // model override as tier 1; a tier-4 scroll gives 0.4.
                    return data == null ? 0.1F : data.tier() / 10.0F;
                }));
        // Optional integration; a mismatched API only turns the moving lights off.
        if (Mods.loaded("sodiumdynamiclights")) event.enqueueWork(() ->
                { try { DynamicLightsCompat.register(); }
                  catch (LinkageError e) { Quintessence.LOG.warn(
                        "Quintessence: Sodium Dynamic Lights API changed, moving lights are off ({})", e.toString()); } });
    }

    /**
     * This runs during renderer registration, after the registries are filled, so each .get()
     * returns a registered type. Only the constructor reference is stored here. The game calls it
     * with a renderer context whenever it builds renderers, so each renderer constructor must
     * accept that context.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(QEntities.SKY_LANTERN.get(), SkyLanternRenderer::new);
        event.registerBlockEntityRenderer(QBlockEntities.ORB_LAMP.get(), OrbLampRenderer::new);
        event.registerBlockEntityRenderer(QBlockEntities.CHANDELIER.get(), OrbChandelierRenderer::new);
        event.registerBlockEntityRenderer(QBlockEntities.POCKET_WINDOW.get(), PocketWindowRenderer::new);
        event.registerBlockEntityRenderer(QBlockEntities.MANA_CLOCK.get(), ManaClockRenderer::new);
        event.registerEntityRenderer(QEntities.FAMILIAR.get(), FamiliarRenderer::new);
        event.registerEntityRenderer(QEntities.PET.get(), PetRenderer::new);
        event.registerEntityRenderer(QEntities.TARGET_DUMMY.get(), TargetDummyRenderer::new);
        event.registerEntityRenderer(QEntities.MOTE.get(), MoteRenderer::new);
        event.registerEntityRenderer(QEntities.RIFT_MERCHANT.get(), RiftMerchantRenderer::new);
        event.registerEntityRenderer(QEntities.SPELL_PROJECTILE.get(), SpellProjectileRenderer::new);
    }
}
