/*
 * Holds one replaceable callback per server-to-client payload kind, so that common packet handlers
 * can pass a decoded payload to client code without referring to client classes. A handler reads a
 * field and invokes it, and client setup code overwrites the fields with real implementations. The
 * fields are volatile, so an assignment made on one thread is seen by any thread that reads the
 * field afterward. Trail differs from the others: it takes loose values instead of a payload
 * record, through its own functional interface.
 */
package dev.zendera.quintessence.network;

import java.util.function.Consumer;

/**
 * Hooks through which payload handlers reach client-only code. Each field starts as a no-op,
 * so a payload arriving before the client replaces it does nothing.
 */
public final class ClientSink {

    /**
     * Only static hooks live here, so the class is never instantiated.
     */
    private ClientSink() {}

    /**
     * Assigning a field replaces the previous handler outright; there is no chaining, so only the
     * last assignment receives payloads of that kind.
     */
    public static volatile Consumer<FxPayload> fx = p -> {};
    public static volatile Consumer<DiscoveryPayload> discovery = p -> {};
    public static volatile Consumer<SpellMomentPayload> moment = p -> {};
    /**
     * Trail needs its own interface because it takes eleven unboxed values (position, color, size,
     * style, age, dx/dy/dz and owner) instead of one payload object.
     */
    public static volatile Trail trail =
            (x, y, z, rgb, size, style, age, dx, dy, dz, owner) -> {};
    public static volatile Consumer<RankingPayload> ranking = p -> {};
    public static volatile Consumer<DuelInfoPayload> duels = p -> {};
    public static volatile Consumer<NemesisListPayload> nemeses = p -> {};
    public static volatile Consumer<RiftListPayload> rifts = p -> {};
    public static volatile Consumer<PocketInfoPayload> pocket = p -> {};
    public static volatile Consumer<GatesPayload> gates = p -> {};
    public static volatile Consumer<GateCoreInfoPayload> gateCore = p -> {};
    public static volatile Consumer<PanoramaPayload> panorama = p -> {};
    public static volatile Consumer<PocketOutlookPayload> outlook = p -> {};
    public static volatile Consumer<VigilPayload> vigil = p -> {};
    public static volatile Consumer<ControlPayload> control = p -> {};
    public static volatile Consumer<HintPayload> hint = p -> {};
    public static volatile Consumer<GhostsPayload> ghosts = p -> {};
    public static volatile Consumer<GateTransitPayload> transit = p -> {};
    public static volatile Consumer<MerchantOffersPayload> merchant = p -> {};
    public static volatile Consumer<PathOfferPayload> pathOffer = p -> {};
    public static volatile Consumer<RuneCirclesPayload> runeCircles = p -> {};
    public static volatile Consumer<EclipseSyncPayload> eclipse = p -> {};
    public static volatile Consumer<UltimatePayloads.Sync> ultimateSync = p -> {};
    public static volatile Consumer<UltimatePayloads.Marks> ultimateMarks = p -> {};
    public static volatile Consumer<UltimatePayloads.Beams> ultimateBeams = p -> {};
    public static volatile Consumer<FarSightPayload> farSight = p -> {};
    public static volatile Consumer<FarGateOpenPayload> farGate = p -> {};
    public static volatile Consumer<HoleSyncPayload> holes = p -> {};
    public static volatile Consumer<ReactionCallPayload> reaction = p -> {};
    public static volatile Consumer<DamageNumberPayload> damage = p -> {};
    public static volatile Consumer<DigBurnPayload> dig = p -> {};
    public static volatile Consumer<WeatherPayload> weather = p -> {};

    /**
     * FX trail effect signature.
     */
    public interface Trail {
        /**
         * Implementations must accept the arguments in exactly this order; the lambda default
         * above ignores all of them.
         */
        void trail(double x, double y, double z,
                   int rgb, float size, int style, int age,
                   double dx, double dy, double dz, int owner);
    }

}
