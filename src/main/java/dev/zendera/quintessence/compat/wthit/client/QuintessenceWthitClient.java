/*
 * Client half of the WTHIT integration: registers body providers that turn CompatLines output into
 * tooltip lines for mobs, living entities, familiars, pets and the awakening altar. Mob lines come
 * only from the compound the common plugin stored under QuintessenceWthit.KEY, because that data
 * is gathered on the server. The other groups are computed here from the client-side entity or the
 * viewing player. An entity matching several registered classes receives the lines of every
 * matching provider.
 */
package dev.zendera.quintessence.compat.wthit.client;

import dev.zendera.quintessence.compat.CompatLines;
import dev.zendera.quintessence.compat.wthit.QuintessenceWthit;
import dev.zendera.quintessence.magic.path.AwakeningAltarBlock;
import dev.zendera.quintessence.magic.world.Familiar;
import dev.zendera.quintessence.magic.world.Pet;

import java.util.List;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IBlockComponentProvider;
import mcp.mobius.waila.api.IClientRegistrar;
import mcp.mobius.waila.api.IEntityAccessor;
import mcp.mobius.waila.api.IEntityComponentProvider;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.ITooltip;
import mcp.mobius.waila.api.IWailaClientPlugin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class QuintessenceWthitClient implements IWailaClientPlugin {
    @Override
    public void register(IClientRegistrar registrar) {
        registrar.body(Mobs.INSTANCE, Mob.class);     // before the status providers
        registrar.body(Statuses.INSTANCE, LivingEntity.class);
        registrar.body(Familiars.INSTANCE, Familiar.class);
        registrar.body(Pets.INSTANCE, Pet.class);
        registrar.body(Altar.INSTANCE, AwakeningAltarBlock.class);
    }

    /**
     * Appends in list order; an empty list leaves the tooltip unchanged.
     */
    private static void addAll(ITooltip tooltip, List<Component> lines) {
        lines.forEach(tooltip::addLine);
    }

    enum Mobs implements IEntityComponentProvider {
        INSTANCE;

        @Override
        public void appendBody(ITooltip tooltip, IEntityAccessor accessor, IPluginConfig config) {
            var raw = accessor.getData().raw();
            // 10 is the NBT compound tag type, so a missing key or a value of another type adds no
            // lines; the common side omits the key entirely when the blob would be empty.
            if (raw.contains(QuintessenceWthit.KEY, 10)) {
                addAll(tooltip, CompatLines.mobLines(raw.getCompound(QuintessenceWthit.KEY)));
            }
        }
    }

    enum Statuses implements IEntityComponentProvider {
        INSTANCE;

        @Override
        public void appendBody(ITooltip tooltip, IEntityAccessor accessor, IPluginConfig config) {
            // Already registered for LivingEntity; the pattern match just provides the typed
            // variable statusLines needs.
            if (accessor.getEntity() instanceof LivingEntity living) {
                addAll(tooltip, CompatLines.statusLines(living));
            }
        }
    }

    enum Familiars implements IEntityComponentProvider {
        INSTANCE;

        @Override
        public void appendBody(ITooltip tooltip, IEntityAccessor accessor, IPluginConfig config) {
            if (accessor.getEntity() instanceof Familiar f) addAll(tooltip, CompatLines.familiarLines(f));
        }
    }

    enum Pets implements IEntityComponentProvider {
        INSTANCE;

        @Override
        public void appendBody(ITooltip tooltip, IEntityAccessor accessor, IPluginConfig config) {
            if (accessor.getEntity() instanceof Pet p) addAll(tooltip, CompatLines.petLines(p));
        }
    }

    enum Altar implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendBody(ITooltip tooltip, IBlockAccessor accessor, IPluginConfig config) {
            // No block check here, unlike the TOP provider: registration against
            // AwakeningAltarBlock decides which blocks reach this method, and the lines are built
            // for the player viewing the tooltip.
            addAll(tooltip, CompatLines.altarLines(accessor.getPlayer()));
        }
    }
}
