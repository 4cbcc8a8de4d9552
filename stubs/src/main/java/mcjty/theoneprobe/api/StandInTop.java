// Stand-in for The One Probe's host part (StandInTop): plain, written from this mod's calls.
package mcjty.theoneprobe.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.InterModComms;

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
        if (!Arrays.asList(System.getProperty("stand-in.mods", "").split(",")).contains("theoneprobe")) return;
        for (Collection<?> c : List.of(PROVIDERS, ENTITY_PROVIDERS, ERRORS)) c.clear();
        InterModComms.getMessages("theoneprobe").filter(m -> m.method().equals("getTheOneProbe")).forEach(m -> {
            try {
                ((Function<ITheOneProbe, Void>) m.messageSupplier().get()).apply(PROBE);
            } catch (RuntimeException | LinkageError e) {
                ERRORS.add(e);
                LOG.error("A getTheOneProbe message failed", e);
            }
        });
    }

    public static List<Component> entityLines(ProbeMode mode, Player player, Entity entity) {
        List<Component> lines = new ArrayList<>();
        IProbeInfo info = info(lines);
        IProbeHitEntityData hit = entity::position;
        for (IProbeInfoEntityProvider p : ENTITY_PROVIDERS) p.addProbeEntityInfo(mode, info, player, entity.level(), entity, hit);
        return lines;
    }

    public static List<Component> blockLines(ProbeMode mode, Player player, Level level, BlockPos pos, BlockState state) {
        List<Component> lines = new ArrayList<>();
        IProbeInfo info = info(lines);
        IProbeHitData hit = () -> pos;
        for (IProbeInfoProvider p : PROVIDERS) p.addProbeInfo(mode, info, player, level, state, hit);
        return lines;
    }

    private static IProbeInfo info(List<Component> lines) {
        return new IProbeInfo() {
            @Override public IProbeInfo mcText(Component text) {
                lines.add(text);
                return this;
            }
        };
    }
}
