/*
 * Hooks Quintessence's info lines into The One Probe. enqueue sends an IMC message whose GetProbe
 * function is later called with the probe API, and that call registers one block provider for the
 * awakening altar and one entity provider. Both providers only decide which CompatLines groups
 * apply and copy the returned components into the probe panel through show; the line text itself
 * is built in CompatLines. Mob data is written into a throwaway compound and read straight back,
 * the same blob format the WTHIT common plugin sends to its client.
 */
package dev.zendera.quintessence.compat.top;

import dev.zendera.quintessence.compat.CompatLines;
import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.path.AwakeningAltarBlock;
import dev.zendera.quintessence.magic.world.Familiar;
import dev.zendera.quintessence.magic.world.Pet;

import java.util.List;
import java.util.function.Function;

import mcjty.theoneprobe.api.IProbeHitData;
import mcjty.theoneprobe.api.IProbeHitEntityData;
import mcjty.theoneprobe.api.IProbeInfo;
import mcjty.theoneprobe.api.IProbeInfoEntityProvider;
import mcjty.theoneprobe.api.IProbeInfoProvider;
import mcjty.theoneprobe.api.ITheOneProbe;
import mcjty.theoneprobe.api.ProbeMode;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.InterModComms;

/** Registers provider instances with TOP. referenceName "theoneprobe" = the mod's MODID. */
public final class QuintessenceTop {
    private QuintessenceTop() {}

    /**
     * Sends the request over NeoForge IMC; the supplier means a GetProbe instance is only created
     * when the message is consumed on the probe's side.
     */
    public static void enqueue() {
        InterModComms.sendTo("theoneprobe", "getTheOneProbe", GetProbe::new);
    }

    /** Handed to TOP over IMC; called with the probe API to register the providers. */
    static final class GetProbe implements Function<ITheOneProbe, Void> {
        @Override
        public Void apply(ITheOneProbe probe) {
            probe.registerProvider(new Altar());
            probe.registerEntityProvider(new Entities());
            Quintessence.LOG.info("Quintessence: The One Probe lines registered");
            // The Void result carries nothing, so null is the only value there is to return.
            return null;
        }
    }

    /**
     * Adds each component as its own probe line in list order; an empty list adds nothing.
     */
    private static void show(IProbeInfo info, List<Component> lines) {
        for (var line : lines) info.mcText(line);
    }

    static final class Altar implements IProbeInfoProvider {
        @Override
        public ResourceLocation getID() {
            return Quintessence.id("altar");
        }

        @Override
        public void addProbeInfo(ProbeMode mode, IProbeInfo info, Player player, Level level,
                                 BlockState state, IProbeHitData data) {
            // This provider is registered for all blocks rather than for one block class, so it
            // filters to the altar itself; the lines are built for the player doing the probing.
            if (state.getBlock() instanceof AwakeningAltarBlock) {
                show(info, CompatLines.altarLines(player));
            }
        }
    }

    static final class Entities implements IProbeInfoEntityProvider {
        @Override
        public String getID() {
            // The entity provider interface wants a String id, so the ResourceLocation is
            // flattened, e.g. to "quintessence:entities".
            return Quintessence.id("entities").toString();
        }

        @Override
        public void addProbeEntityInfo(ProbeMode mode, IProbeInfo info, Player player,
                                       Level level, Entity entity, IProbeHitEntityData data) {
            // Mob data is only gathered on the server level
            if (entity instanceof Mob && level instanceof ServerLevel server) {
                // Scratch tag: writeMobData fills it and mobLines reads it back immediately, so
                // TOP reuses the code that the WTHIT path splits across server and client.
                var out = new net.minecraft.nbt.CompoundTag();
                CompatLines.writeMobData(server, entity, out);
                show(info, CompatLines.mobLines(out));
            }
            // These are independent ifs, not else-ifs, so one entity can collect several groups; a
            // familiar that is also a LivingEntity shows familiar lines and then status lines.
            if (entity instanceof Familiar f) show(info, CompatLines.familiarLines(f));
            if (entity instanceof Pet p) show(info, CompatLines.petLines(p));
            if (entity instanceof LivingEntity living) show(info, CompatLines.statusLines(living));
        }
    }
}
