/*
 * Defines the resource keys for the mod's data-driven registries, each named through
 * Quintessence.id. The register method adds each key to NeoForge's NewRegistry event with its
 * codec, so entries are loaded from datapack files rather than from code. Passing the same codec
 * as the network codec also makes every one of these registries sync its contents to clients.
 */
package dev.zendera.quintessence.registry;

import dev.zendera.quintessence.core.Quintessence;
import dev.zendera.quintessence.magic.bonus.Rule;
import dev.zendera.quintessence.magic.elements.Element;
import dev.zendera.quintessence.magic.forge.Fusion;
import dev.zendera.quintessence.magic.forge.Upgrade;
import dev.zendera.quintessence.magic.necro.ThrallDef;
import dev.zendera.quintessence.magic.progress.BuildDef;
import dev.zendera.quintessence.magic.progress.ChallengeDef;
import dev.zendera.quintessence.magic.progress.PerkCard;
import dev.zendera.quintessence.magic.progress.TitleDef;
import dev.zendera.quintessence.magic.reactions.Reaction;
import dev.zendera.quintessence.magic.runes.Rune;
import dev.zendera.quintessence.magic.spells.SpellDef;
import dev.zendera.quintessence.magic.staff.StaffMaterial;
import dev.zendera.quintessence.magic.travel.Destination;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

public final class QDatapackRegistries {
    private QDatapackRegistries() {
    }

    /**
     * createRegistryKey only builds the key. The registry does not exist until register adds it to
     * the event, so lookups with these keys depend on that call having run.
     */
    public static final ResourceKey<Registry<Element>> ELEMENT =
            ResourceKey.createRegistryKey(Quintessence.id("element"));
    public static final ResourceKey<Registry<SpellDef>> SPELL =
            ResourceKey.createRegistryKey(Quintessence.id("spell"));
    public static final ResourceKey<Registry<Reaction>> REACTION =
            ResourceKey.createRegistryKey(Quintessence.id("reaction"));
    public static final ResourceKey<Registry<ChallengeDef>> CHALLENGE =
            ResourceKey.createRegistryKey(Quintessence.id("challenge"));
    public static final ResourceKey<Registry<TitleDef>> TITLE =
            ResourceKey.createRegistryKey(Quintessence.id("title"));
    public static final ResourceKey<Registry<PerkCard>> PERK_CARD =
            ResourceKey.createRegistryKey(Quintessence.id("perk_card"));
    public static final ResourceKey<Registry<BuildDef>> BUILD =
            ResourceKey.createRegistryKey(Quintessence.id("build"));
    // The staff materials.
    public static final ResourceKey<Registry<StaffMaterial>> STAFF_MATERIAL =
            ResourceKey.createRegistryKey(Quintessence.id("staff_material"));

    // Runes.
    public static final ResourceKey<Registry<Rune>> RUNE =
            ResourceKey.createRegistryKey(Quintessence.id("rune"));

    // Thrall kinds.
    public static final ResourceKey<Registry<ThrallDef>> THRALL =
            ResourceKey.createRegistryKey(Quintessence.id("thrall"));

    // Forge fusions.
    public static final ResourceKey<Registry<Fusion>> FUSION =
            ResourceKey.createRegistryKey(Quintessence.id("fusion"));

    // Forge upgrades.
    public static final ResourceKey<Registry<Upgrade>> UPGRADE =
            ResourceKey.createRegistryKey(Quintessence.id("upgrade"));

    /** Travel destinations. */
    public static final ResourceKey<Registry<Destination>> DESTINATION =
            ResourceKey.createRegistryKey(Quintessence.id("destination"));

    /** Conditions, each defined as a {@link Rule}. */
    public static final ResourceKey<Registry<Rule>> CONDITION = ResourceKey.createRegistryKey(Quintessence.id("condition"));

    /**
     * This is meant to run as the handler for DataPackRegistryEvent.NewRegistry, once per game
     * start. Each of the fourteen keys declared above is registered exactly once here, so a new
     * key needs a matching line or its registry will never exist.
     */
    public static void register(DataPackRegistryEvent.NewRegistry event) {
        // The first codec decodes entries from datapack JSON, and the second serialises them for
        // client sync. Using one codec for both keeps the client's copy in the same shape as the
        // server's.
        event.dataPackRegistry(ELEMENT, Element.CODEC, Element.CODEC);
        event.dataPackRegistry(SPELL, SpellDef.CODEC, SpellDef.CODEC);
        event.dataPackRegistry(REACTION, Reaction.CODEC, Reaction.CODEC);
        event.dataPackRegistry(CHALLENGE, ChallengeDef.CODEC, ChallengeDef.CODEC);
        event.dataPackRegistry(TITLE, TitleDef.CODEC, TitleDef.CODEC);
        event.dataPackRegistry(PERK_CARD, PerkCard.CODEC, PerkCard.CODEC);
        event.dataPackRegistry(BUILD, BuildDef.CODEC, BuildDef.CODEC);
        event.dataPackRegistry(STAFF_MATERIAL, StaffMaterial.CODEC, StaffMaterial.CODEC);
        event.dataPackRegistry(RUNE, Rune.CODEC, Rune.CODEC);
        event.dataPackRegistry(THRALL, ThrallDef.CODEC, ThrallDef.CODEC);
        event.dataPackRegistry(FUSION, Fusion.CODEC, Fusion.CODEC);
        event.dataPackRegistry(UPGRADE, Upgrade.CODEC, Upgrade.CODEC);
        // Condition entries are decoded as Rule values, so a condition file has to match
        // Rule.CODEC rather than a codec of its own.
        event.dataPackRegistry(CONDITION, Rule.CODEC, Rule.CODEC);
        // Destination is registered last, although its key is declared before CONDITION; nothing
        // in this method depends on that order.
        event.dataPackRegistry(DESTINATION, Destination.CODEC, Destination.CODEC);
    }
}
