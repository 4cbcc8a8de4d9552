/*
 * Declares the mod's per-holder data attachments and registers each one lazily through a single
 * DeferredRegister. Each entry combines a default supplier with three optional settings. The first
 * is saving through a Codec, sometimes wrapped in VersionedSerializer with a version number and a
 * migration map. The second is copying across player death, and the third is client sync, either
 * to the owner alone through the holder == to predicate or with no player filter. Entries without
 * serialize are not saved and fall back to their default after a reload. The mana helper at the
 * end reads MANA from a server player.
 */
package dev.zendera.quintessence.registry;

import com.mojang.serialization.Codec;

import dev.zendera.quintessence.magic.BloodDebt;
import dev.zendera.quintessence.magic.Knowledge;
import dev.zendera.quintessence.magic.ManaPool;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.dig.PlacedBlocks;
import dev.zendera.quintessence.magic.gate.FarPlaces;
import dev.zendera.quintessence.magic.hex.HexSet;
import dev.zendera.quintessence.magic.hints.SeenHints;
import dev.zendera.quintessence.magic.morph.MorphChoice;
import dev.zendera.quintessence.magic.morph.MorphPlayers;
import dev.zendera.quintessence.magic.morph.MorphState;
import dev.zendera.quintessence.magic.necro.NamedSouls;
import dev.zendera.quintessence.magic.necro.SleepingThralls;
import dev.zendera.quintessence.magic.necro.Souls;
import dev.zendera.quintessence.magic.necro.Thrall;
import dev.zendera.quintessence.magic.path.PathData;
import dev.zendera.quintessence.magic.permanent.PermanentState;
import dev.zendera.quintessence.magic.progress.Progress;
import dev.zendera.quintessence.magic.reactions.ElementAura;
import dev.zendera.quintessence.magic.spells.CastPose;
import dev.zendera.quintessence.magic.spells.CastState;
import dev.zendera.quintessence.magic.spells.Cooldowns;
import dev.zendera.quintessence.magic.spells.Debuts;
import dev.zendera.quintessence.magic.spells.FailureTips;
import dev.zendera.quintessence.magic.spells.FormulaClues;
import dev.zendera.quintessence.magic.spells.Grimoire;
import dev.zendera.quintessence.magic.spells.GrimoireSets;
import dev.zendera.quintessence.magic.spells.RuneKits;
import dev.zendera.quintessence.magic.spells.SpellLibrary;
import dev.zendera.quintessence.magic.taming.Roster;
import dev.zendera.quintessence.magic.taming.Tamed;
import dev.zendera.quintessence.magic.travel.AnchorList;

import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * All data attachments in one place.
 */
public final class QAttachments {

    /**
     * The entries are bound under the "quintessence" namespace. Every Supplier below resolves only
     * after this register has run during registry setup, so calling get() earlier fails.
     */
    public static final DeferredRegister<AttachmentType<?>> REGISTER =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "quintessence");

    /**
     * This instance is kept as a public field, not built inline, so the same versioned serializer
     * can be referenced outside the MANA registration. It is passed version 1 and an empty
     * migration map.
     */
    public static final VersionedSerializer<ManaPool> MANA_SERIALIZER =
            new VersionedSerializer<>("mana", ManaPool.CODEC, 1, Map.of(), ManaPool::new);

    /**
     * ManaPool::new gives each holder its own fresh pool. In every chain, serialize comes before
     * copyOnDeath because copying on death works through the serializer. The sync predicate holder
     * == to sends the data only to the player who owns it.
     */
    public static final Supplier<AttachmentType<ManaPool>> MANA =
            REGISTER.register("mana", () -> AttachmentType.builder(ManaPool::new)
                    .serialize(MANA_SERIALIZER)
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, ManaPool.STREAM_CODEC)
                    .build());

    /**
     * This is versioned at 1 with no migrations, is kept across death, and is synced to the owning
     * player only.
     */
    public static final Supplier<AttachmentType<Knowledge>> KNOWLEDGE =
            REGISTER.register("knowledge", () -> AttachmentType.builder(Knowledge::new)
                    .serialize(new VersionedSerializer<>("knowledge", Knowledge.CODEC, 1, Map.of(), Knowledge::new))
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, Knowledge.STREAM_CODEC)
                    .build());

    /**
     * This follows the same pattern as KNOWLEDGE: versioned at 1, copied on death, and visible
     * only to the owner's client.
     */
    public static final Supplier<AttachmentType<FormulaClues>> FORMULA_CLUES =
            REGISTER.register("formula_clues", () -> AttachmentType.builder(FormulaClues::new)
                    .serialize(new VersionedSerializer<>("formula_clues", FormulaClues.CODEC, 1, Map.of(), FormulaClues::new))
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, FormulaClues.STREAM_CODEC)
                    .build());

    /**
     * This is saved with a plain codec and copied on death, but it has no sync, so the client
     * never receives it.
     */
    public static final Supplier<AttachmentType<SeenHints>> HINTS_SEEN =
            REGISTER.register("hints_seen", () -> AttachmentType.builder(SeenHints::new)
                    .serialize(SeenHints.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * This uses a plain codec with no version wrapper, so any change to GrimoireSets.CODEC
     * directly affects existing saves. It syncs to the owner only.
     */
    public static final Supplier<AttachmentType<GrimoireSets>> GRIMOIRE_SETS =
            REGISTER.register("grimoire_sets", () -> AttachmentType.builder(GrimoireSets::new)
                    .serialize(GrimoireSets.CODEC)
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, GrimoireSets.STREAM_CODEC)
                    .build());

    /**
     * This is kept only on the server, since it is saved and copied on death but never synced.
     */
    public static final Supplier<AttachmentType<FailureTips>> FAILURE_TIPS =
            REGISTER.register("failure_tips", () -> AttachmentType.builder(FailureTips::new)
                    .serialize(FailureTips.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * Like FAILURE_TIPS, this is saved and survives death but is never sent to clients.
     */
    public static final Supplier<AttachmentType<Debuts>> DEBUTS =
            REGISTER.register("debuts", () -> AttachmentType.builder(Debuts::new)
                    .serialize(Debuts.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * This is unversioned and owner-synced. Its format depends entirely on RuneKits.CODEC.
     */
    public static final Supplier<AttachmentType<RuneKits>> RUNE_KITS =
            REGISTER.register("rune_kits", () -> AttachmentType.builder(RuneKits::new)
                    .serialize(RuneKits.CODEC)
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, RuneKits.STREAM_CODEC)
                    .build());

    // === grimoire (version 2, with migrations) ===
    public static final Supplier<AttachmentType<Grimoire>> GRIMOIRE =
            REGISTER.register("grimoire", () -> AttachmentType.builder(Grimoire::new)
                    .serialize(new VersionedSerializer<>("grimoire", Grimoire.CODEC, 2, Grimoire.MIGRATIONS, Grimoire::new))
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, Grimoire.STREAM_CODEC)
                    .build());

    /**
     * This is versioned at 1, kept across death, and synced to the owner only.
     */
    public static final Supplier<AttachmentType<PlayerSettings>> SETTINGS =
            REGISTER.register("settings", () -> AttachmentType.builder(PlayerSettings::new)
                    .serialize(new VersionedSerializer<>("settings", PlayerSettings.CODEC, 1, Map.of(), PlayerSettings::new))
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, PlayerSettings.STREAM_CODEC)
                    .build());

    /**
     * This is versioned at 1, survives death, and is sent only to the owning client.
     */
    public static final Supplier<AttachmentType<PermanentState>> PERMANENT =
            REGISTER.register("permanent", () -> AttachmentType.builder(PermanentState::new)
                    .serialize(new VersionedSerializer<>("permanent", PermanentState.CODEC, 1, Map.of(), PermanentState::new))
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, PermanentState.STREAM_CODEC)
                    .build());

    /**
     * There is no copyOnDeath here, so after a death the player respawns with a fresh BloodDebt.
     * The value is still saved across reloads and synced to the owner.
     */
    public static final Supplier<AttachmentType<BloodDebt>> BLOOD_DEBT =
            REGISTER.register("blood_debt", () -> AttachmentType.builder(BloodDebt::new)
                    .serialize(new VersionedSerializer<>("blood_debt", BloodDebt.CODEC, 1, Map.of(), BloodDebt::new))
                    .sync((holder, to) -> holder == to, BloodDebt.STREAM_CODEC)
                    .build());

    /**
     * This is versioned at 1, copied on death, and synced to the owner only.
     */
    public static final Supplier<AttachmentType<Progress>> PROGRESS =
            REGISTER.register("progress", () -> AttachmentType.builder(Progress::new)
                    .serialize(new VersionedSerializer<>("progress", Progress.CODEC, 1, Map.of(), Progress::new))
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, Progress.STREAM_CODEC)
                    .build());

    /**
     * This is versioned at 1, copied on death, and synced to the owner only.
     */
    public static final Supplier<AttachmentType<PathData>> PATHS =
            REGISTER.register("paths", () -> AttachmentType.builder(PathData::new)
                    .serialize(new VersionedSerializer<>("paths", PathData.CODEC, 1, Map.of(), PathData::new))
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, PathData.STREAM_CODEC)
                    .build());

    // Not synced to clients.
    public static final Supplier<AttachmentType<AnchorList>> ANCHORS =
            REGISTER.register("anchors", () -> AttachmentType.builder(AnchorList::new)
                    .serialize(new VersionedSerializer<>("anchors", AnchorList.CODEC, 1, Map.of(), AnchorList::new))
                    .copyOnDeath()
                    .build());

    // === spell library ===
    public static final Supplier<AttachmentType<SpellLibrary>> LIBRARY =
            REGISTER.register("library", () -> AttachmentType.builder(() -> SpellLibrary.EMPTY)
                    .serialize(SpellLibrary.CODEC)
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, SpellLibrary.STREAM_CODEC)
                    .build());

    /**
     * Every holder without its own value shares the one FarPlaces.EMPTY object. Changes must
     * therefore store a new value rather than alter that object, or all such holders would see the
     * change.
     */
    public static final Supplier<AttachmentType<FarPlaces>> FAR_PLACES =
            REGISTER.register("far_places", () -> AttachmentType.builder(() -> FarPlaces.EMPTY)
                    .serialize(FarPlaces.CODEC)
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, FarPlaces.STREAM_CODEC)
                    .build());

    /**
     * This is saved and copied on death, so it persists through respawn and relog. It is synced to
     * the owner only.
     */
    public static final Supplier<AttachmentType<Cooldowns>> COOLDOWNS =
            REGISTER.register("cooldowns", () -> AttachmentType.builder(Cooldowns::new)
                    .serialize(new VersionedSerializer<>("cooldowns", Cooldowns.CODEC, 1, Map.of(), Cooldowns::new))
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, Cooldowns.STREAM_CODEC)
                    .build());

    /**
     * This has only sync and no serializer, so it is never saved and returns to IDLE after a
     * reload. With no predicate, it is sent without a player filter, so other players' clients can
     * receive it as well.
     */
    public static final Supplier<AttachmentType<CastPose>> CAST_POSE =
            REGISTER.register("cast_pose", () -> AttachmentType.builder(() -> CastPose.IDLE)
                    .sync(CastPose.STREAM_CODEC)
                    .build());

    /**
     * This is sync-only like CAST_POSE. It is not saved and is reset to the shared IDLE value
     * whenever the holder's data is rebuilt.
     */
    public static final Supplier<AttachmentType<CastState>> CAST =
            REGISTER.register("cast", () -> AttachmentType.builder(() -> CastState.IDLE)
                    .sync(CastState.STREAM_CODEC)
                    .build());

    /** Bitmask, synced as a var-int. */
    public static final Supplier<AttachmentType<Integer>> AURA_MASK =
            REGISTER.register("aura_mask", () -> AttachmentType.builder(() -> 0)
                    .sync(ByteBufCodecs.VAR_INT)
                    .build());

    /**
     * This is not saved, so it starts at 0 again after a reload or respawn. It is synced as a
     * var-long without a player filter.
     */
    public static final Supplier<AttachmentType<Long>> STAFF_DRAWN =
            REGISTER.register("staff_drawn", () -> AttachmentType.builder(() -> 0L)
                    .sync(ByteBufCodecs.VAR_LONG)
                    .build());

    /**
     * This is one of the few primitive attachments that is saved. Codec.BOOL persists it, it
     * survives death, and it is synced without a player filter.
     */
    public static final Supplier<AttachmentType<Boolean>> STAFF_FLOAT =
            REGISTER.register("staff_float", () -> AttachmentType.builder(() -> false)
                    .serialize(Codec.BOOL)
                    .copyOnDeath()
                    .sync(ByteBufCodecs.BOOL)
                    .build());

    /**
     * This is sync-only like STAFF_DRAWN. It defaults to 0 and is never written to disk, so it is
     * lost on reload.
     */
    public static final Supplier<AttachmentType<Long>> FRAIL_UNTIL =
            REGISTER.register("frail_until", () -> AttachmentType.builder(() -> 0L)
                    .sync(ByteBufCodecs.VAR_LONG)
                    .build());

    /**
     * This has a shared EMPTY default and is saved and copied on death. Unlike the owner-only
     * entries, its sync has no predicate, so it is not restricted to the owner.
     */
    public static final Supplier<AttachmentType<Souls>> SOULS =
            REGISTER.register("souls", () -> AttachmentType.builder(() -> Souls.EMPTY)
                    .serialize(Souls.CODEC)
                    .copyOnDeath()
                    .sync(Souls.STREAM_CODEC)
                    .build());

    /**
     * This has the same setup as SOULS: a shared EMPTY default, saved, kept on death, and synced
     * without a player filter.
     */
    public static final Supplier<AttachmentType<NamedSouls>> NAMED_SOULS =
            REGISTER.register("named_souls", () -> AttachmentType.builder(() -> NamedSouls.EMPTY)
                    .serialize(NamedSouls.CODEC)
                    .copyOnDeath()
                    .sync(NamedSouls.STREAM_CODEC)
                    .build());

    /**
     * This has the same setup as SOULS, with a shared EMPTY default that must not be changed in
     * place.
     */
    public static final Supplier<AttachmentType<SleepingThralls>> SLEEPING =
            REGISTER.register("sleeping_thralls", () -> AttachmentType.builder(() -> SleepingThralls.EMPTY)
                    .serialize(SleepingThralls.CODEC)
                    .copyOnDeath()
                    .sync(SleepingThralls.STREAM_CODEC)
                    .build());

    /** Taming bond — not copied on death. */
    public static final Supplier<AttachmentType<Tamed>> TAMED =
            REGISTER.register("tamed", () -> AttachmentType.builder(() -> new Tamed(0f, 0L))
                    .serialize(Tamed.CODEC)
                    .sync(Tamed.STREAM_CODEC)
                    .build());

    /**
     * The second argument to serialize makes an empty PlacedBlocks be skipped when saving, so
     * holders that never used this attachment write nothing. It is neither synced nor copied on
     * death.
     */
    public static final Supplier<AttachmentType<PlacedBlocks>> PLACED_BLOCKS =
            REGISTER.register("placed_blocks", () -> AttachmentType.builder(PlacedBlocks::new)
                    .serialize(PlacedBlocks.CODEC, p -> !p.isEmpty())
                    .build());

    /**
     * This is sync-only and sent without a player filter. It is not saved, so it returns to
     * MorphState.NONE after a reload.
     */
    public static final Supplier<AttachmentType<MorphState>> MORPH =
            REGISTER.register("morph", () -> AttachmentType.builder(() -> MorphState.NONE)
                    .sync(MorphState.STREAM_CODEC)
                    .build());

    /** The chosen form — synced to the owner only. */
    public static final Supplier<AttachmentType<MorphChoice>> MORPH_CHOICE =
            REGISTER.register("morph_choice", () -> AttachmentType.builder(() -> MorphChoice.NONE)
                    .serialize(MorphChoice.CODEC)
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, MorphChoice.STREAM_CODEC)
                    .build());

    /**
     * This is saved, kept across death, and synced only to the owning player.
     */
    public static final Supplier<AttachmentType<MorphPlayers>> MORPH_PLAYERS =
            REGISTER.register("morph_players", () -> AttachmentType.builder(() -> MorphPlayers.NONE)
                    .serialize(MorphPlayers.CODEC)
                    .copyOnDeath()
                    .sync((holder, to) -> holder == to, MorphPlayers.STREAM_CODEC)
                    .build());

    /**
     * This is saved, copied on death, and synced without a player filter.
     */
    public static final Supplier<AttachmentType<Roster>> TAMED_ROSTER =
            REGISTER.register("tamed_roster", () -> AttachmentType.builder(() -> Roster.EMPTY)
                    .serialize(Roster.CODEC)
                    .copyOnDeath()
                    .sync(Roster.STREAM_CODEC)
                    .build());

    /**
     * The default is a Thrall record built from fixed field values. The attachment is saved and
     * synced without a filter but is not copied on death.
     */
    public static final Supplier<AttachmentType<Thrall>> THRALL =
            REGISTER.register("thrall", () -> AttachmentType.builder(() -> new Thrall(
                            new UUID(0L, 0L), "", 0L, 0, false, 1f))
                    .serialize(Thrall.CODEC)
                    .sync(Thrall.STREAM_CODEC)
                    .build());

    // === the bag ===
    public static final Supplier<AttachmentType<ItemContainerContents>> BAG =
            REGISTER.register("bag", () -> AttachmentType.builder(
                            () -> ItemContainerContents.EMPTY)
                    .serialize(ItemContainerContents.CODEC)
                    .copyOnDeath()
                    .build());

    // === hexes (on death only the permanent ones are kept) ===
    public static final Supplier<AttachmentType<HexSet>> HEXES =
            REGISTER.register("hexes", () -> AttachmentType.builder(() -> HexSet.EMPTY)
                    .serialize(HexSet.CODEC)
                    .copyOnDeath()
                    .copyHandler((set, holder, provider) -> set.permanentOnly())
                    .sync(HexSet.STREAM_CODEC)
                    .build());

    /**
     * ElementAura::new gives each holder its own instance. It is synced without a filter but never
     * saved, so it is empty again after a reload.
     */
    public static final Supplier<AttachmentType<ElementAura>> AURA =
            REGISTER.register("aura", () -> AttachmentType.builder(ElementAura::new)
                    .sync(ElementAura.STREAM_CODEC)
                    .build());

    /**
     * The private constructor means the class cannot be instantiated; it only holds static
     * registrations.
     */
    private QAttachments() {
    }

    /**
     * This is a shortcut for reading the MANA attachment on the server side.
     */
    public static ManaPool mana(ServerPlayer player) {
        // getData returns the stored pool. If the player has none yet, it attaches a new ManaPool
        // from the default supplier and returns that, so the result is never missing.
        return player.getData(MANA);
    }
}
