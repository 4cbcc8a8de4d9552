// Stand-in for The One Probe's host part (StandInTop): plain, written from this mod's calls.
package mcjty.theoneprobe.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.neoforged.fml.InterModComms;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInTop {
    private static final Logger LOG = LoggerFactory.getLogger("theoneprobe");

    public static final List<IProbeInfoProvider> PROVIDERS = new ArrayList<>();
    public static final List<IProbeInfoEntityProvider> ENTITY_PROVIDERS = new ArrayList<>();
    public static final List<Throwable> ERRORS = new ArrayList<>();

    private static final ITheOneProbe PROBE = new ITheOneProbe() {
        @Override public void registerProvider(IProbeInfoProvider provider) { PROVIDERS.add(provider); }
        @Override public void registerEntityProvider(IProbeInfoEntityProvider provider) { ENTITY_PROVIDERS.add(provider); }
    };

    private StandInTop() {}

    /**
     * When "theoneprobe" is named in stand-in.mods, takes the "getTheOneProbe" messages sent to it
     * (call after inter-mod enqueue) and hands each function the probe API.
     */
    @SuppressWarnings("unchecked")
    public static void load() {
        if (!ModList.get().isLoaded("theoneprobe")) return;
        for (Collection<?> c : List.of(PROVIDERS, ENTITY_PROVIDERS, ERRORS)) c.clear();
        InterModComms.getMessages("theoneprobe", "getTheOneProbe"::equals).forEach(m -> {
            try {
                ((Function<ITheOneProbe, Void>) m.messageSupplier().get()).apply(PROBE);
            } catch (RuntimeException | LinkageError e) {
                ERRORS.add(e);
                LOG.error("A getTheOneProbe message failed", e);
            }
        });
    }
}
