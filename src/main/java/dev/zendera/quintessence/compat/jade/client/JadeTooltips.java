/*
 * Registers Jade tooltip providers that add Quintessence lines to entity and block tooltips.
 * register binds each singleton provider to a target class. When Jade builds a tooltip, it calls
 * appendTooltip on the matching providers, which fetch lines from CompatLines and push them in
 * order through addAll. Each provider reports its own uid from QuintessenceJade. Because Mob
 * extends LivingEntity, a mob can receive both the mob lines and the status lines.
 */
package dev.zendera.quintessence.compat.jade.client;

import dev.zendera.quintessence.compat.CompatLines;
import dev.zendera.quintessence.compat.jade.QuintessenceJade;
import dev.zendera.quintessence.magic.path.AwakeningAltarBlock;
import dev.zendera.quintessence.magic.world.Familiar;
import dev.zendera.quintessence.magic.world.Pet;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.config.IPluginConfig;

/** Регистрирует клиентские провайдеры подсказок Jade. */
public final class JadeTooltips {

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private JadeTooltips() {
    }

    /**
     * Класс фамильяра передаётся аргументом.
     */
    public static void register(IWailaClientRegistration registration, Class<Familiar> familiar) {
        registration.registerEntityComponent(Mobs.INSTANCE, Mob.class);
        registration.registerEntityComponent(StatusLines.INSTANCE, LivingEntity.class); // статусы — у всех живых
        // The familiar provider is bound to the class passed in by the caller, while every other
        // provider here uses a fixed class.
        registration.registerEntityComponent(Familiars.INSTANCE, familiar);
        registration.registerEntityComponent(Pets.INSTANCE, Pet.class);
        registration.registerBlockComponent(Altar.INSTANCE, AwakeningAltarBlock.class);
    }

    /**
     * Appends the lines in iteration order; an empty iterable adds nothing to the tooltip.
     */
    private static void addAll(ITooltip tooltip, Iterable<Component> lines) {
        lines.forEach(tooltip::add);
    }

    /** Живое существо: строки статусов. */
    enum StatusLines implements IEntityComponentProvider {
        INSTANCE;
        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            // The pattern check only passes living entities to CompatLines, matching the
            // LivingEntity target used at registration.
            if (accessor.getEntity() instanceof LivingEntity living) addAll(tooltip, CompatLines.statusLines(living));
        }
        @Override
        public ResourceLocation getUid() {
            return QuintessenceJade.STATUSES;
        }
    }

    enum Mobs implements IEntityComponentProvider {
        INSTANCE;
        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            // Unlike the other entity providers, this one reads the server-synced data tag rather
            // than the entity, and it applies no type check, so whatever CompatLines.mobLines
            // builds from that data is shown.
            addAll(tooltip, CompatLines.mobLines(accessor.getServerData()));
        }
        @Override
        public ResourceLocation getUid() {
            return QuintessenceJade.MOBS;
        }
    }

    enum Familiars implements IEntityComponentProvider {
        INSTANCE;
        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            // The registered class comes from the caller, so this instanceof check is what
            // guarantees that only Familiar instances reach familiarLines.
            if (accessor.getEntity() instanceof Familiar f) addAll(tooltip, CompatLines.familiarLines(f));
        }
        @Override
        public ResourceLocation getUid() {
            return QuintessenceJade.FAMILIAR;
        }
    }

    enum Pets implements IEntityComponentProvider {
        INSTANCE;
        @Override
        public void appendTooltip(ITooltip tooltip, EntityAccessor accessor, IPluginConfig config) {
            // Only Pet instances reach petLines; other entities add nothing.
            if (accessor.getEntity() instanceof Pet f) addAll(tooltip, CompatLines.petLines(f));
        }
        @Override
        public ResourceLocation getUid() {
            return QuintessenceJade.PET;
        }
    }

    enum Altar implements IBlockComponentProvider {
        INSTANCE;
        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            // Lines depend on the viewing player rather than on the block state or position.
            addAll(tooltip, CompatLines.altarLines(accessor.getPlayer()));
        }
        @Override
        public ResourceLocation getUid() {
            return QuintessenceJade.ALTAR;
        }
    }
}
