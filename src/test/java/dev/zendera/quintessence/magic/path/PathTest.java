/*
 * Exercises the path system from the outside: commands, the awakening altar, pick payloads, the
 * PathData codecs, death and health events, and direct calls into PathEvents, Sparks and
 * PathEffects. Most tests create their own named player, change state with run or block clicks,
 * and then assert on Paths.of, the last chat key, the inventory, attributes or mana. Each config
 * value a test changes is saved first and restored in a finally block, and the same goes for
 * sneaking, health and the forced spark chance. Awakening altars are placed at different z
 * positions along column X, so the altar tests do not share a block.
 */
package dev.zendera.quintessence.magic.path;

import static dev.zendera.quintessence.magic.ThrallAndCastSupport.lastKey;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendera.quintessence.Host;
import dev.zendera.quintessence.core.CoreSupport;
import dev.zendera.quintessence.core.QConfig;
import dev.zendera.quintessence.registry.QBlocks;
import dev.zendera.quintessence.registry.QItems;
import dev.zendera.quintessence.registry.QAttachments;
import dev.zendera.quintessence.registry.QDataComponents;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.magic.hex.Hexes;
import dev.zendera.quintessence.network.PathPickPayload;
import net.neoforged.neoforge.network.PacketDistributor;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.ClientBridge;
import org.junit.jupiter.api.Test;

/** The path commands, the awakening altar's stage rite and the saved path state. */
class PathTest {
    /**
     * Column on the x axis for this class's awakening altars, which sit at z 0, 40, 80 and 120.
     */
    private static final int X = 32_000;

    /**
     * Runs a command as the player and returns its result. The tests read 1 as accepted and 0 as
     * refused.
     */
    private static int run(ServerPlayer p, String command) {
        return Host.server().getCommands().performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    @Test
    void pathCommandsSetStageAndPointsAndGrantTheSpark() {
        ServerPlayer p = Host.player("PaCmds");
        assertEquals(1, run(p, "quintessence path set PaCmds technical"));
        assertEquals(ManaPath.TECHNICAL, Paths.of(p).path());
        run(p, "quintessence path stage PaCmds technical 2");
        assertEquals(2, Paths.of(p).stage(ManaPath.TECHNICAL));
        // a stage brings at least the points of its threshold
        int floor = Paths.thresholds(ManaPath.TECHNICAL).get(1);
        assertEquals(floor, Paths.of(p).points(ManaPath.TECHNICAL));
        // Adding 7 and then −100000 leaves 0, so points are held at zero rather than going
        // negative.
        run(p, "quintessence path points PaCmds 7");
        run(p, "quintessence path points PaCmds -100000");
        assertEquals(0, Paths.of(p).points(ManaPath.TECHNICAL));
        // An unknown path name is refused with 0, and the technical path stays set.
        assertEquals(0, run(p, "quintessence path set PaCmds nonsense"));
        assertEquals(ManaPath.TECHNICAL, Paths.of(p).path());
        assertFalse(Paths.of(p).spark());
        run(p, "quintessence spark grant PaCmds");
        assertTrue(Paths.of(p).spark());
    }

    /**
     * An aspect needs natural stage 2 and is set only once; after that, the chat-button form is
     * refused as well. A hybrid needs natural and blood at stage 4, and a second hybrid command is
     * refused after one is picked.
     */
    @Test
    void aspectAndHybridCommandsNeedTheirStages() {
        ServerPlayer p = Host.player("PaAspect");
        run(p, "quintessence path set PaAspect natural");
        assertEquals(0, run(p, "awakening aspect tide"));
        run(p, "quintessence path stage PaAspect natural 2");
        // An unknown aspect name is refused even once the stage allows aspects.
        assertEquals(0, run(p, "awakening aspect nothing"));
        assertEquals(1, run(p, "awakening aspect tide"));
        assertEquals(Aspect.TIDE, Paths.of(p).aspect());
        // set once: the chat button's form is refused now too
        assertEquals(0, run(p, "quintessence aspect choose ember"));

        assertEquals(0, run(p, "awakening hybrid rooted_blood"));
        run(p, "quintessence path stage PaAspect natural 4");
        run(p, "quintessence path stage PaAspect blood 4");
        assertEquals(1, run(p, "awakening hybrid rooted_blood"));
        assertEquals("quintessence.altar.hybrid_picked", lastKey(p));
        assertEquals(0, run(p, "awakening hybrid cyber_blood"));
    }

    /**
     * The stage rite has three gates: points first (not_ready), then star shards (no rite starts),
     * then the rite begins. With a one-second rite, 40 ticks end it at stage 1 with every shard
     * used up.
     */
    @Test
    void awakeningAltarRunsTheStageRite() {
        ServerPlayer p = Host.player("PaRite");
        ServerLevel level = p.serverLevel();
        BlockPos altar = new BlockPos(X, 64, 0);
        level.setBlock(altar, QBlocks.AWAKENING_ALTAR.get().defaultBlockState(), 3);
        p.teleportTo(X + 1.5, 64, 0.5);
        BlockHitResult hit = CoreSupport.hit(altar);
        run(p, "quintessence path set PaRite natural");
        level.getBlockState(altar).useWithoutItem(level, p, hit);
        assertEquals("quintessence.altar.not_ready", lastKey(p));
        // 100000 points is far past the first threshold, so only the missing shards stop the next
        // click.
        run(p, "quintessence path points PaRite 100000");
        level.getBlockState(altar).useWithoutItem(level, p, hit);
        assertFalse(Rites.running(p), "no star shards yet");
        p.getInventory().add(new ItemStack(QItems.STAR_SHARD.get(), 5));
        int seconds = QConfig.get(QConfig.PATH_RITE_SECONDS);
        QConfig.PATH_RITE_SECONDS.set(1);
        try {
            level.getBlockState(altar).useWithoutItem(level, p, hit);
            assertTrue(Rites.running(p));
            assertEquals("quintessence.altar.begin", lastKey(p));
            Host.tick(40);
            assertFalse(Rites.running(p));
            assertEquals(1, Paths.of(p).stage(ManaPath.NATURAL));
            assertFalse(p.getInventory().contains(new ItemStack(QItems.STAR_SHARD.get())));
        } finally {
            QConfig.PATH_RITE_SECONDS.set(seconds);
        }
    }

    /**
     * Fills every PathData field, saves it to NBT, parses it back and saves it again. Both tags
     * must be equal, so a field lost in either direction would show. The stream codec copy is
     * checked the same way, by encoding it to NBT.
     */
    @Test
    void pathStateSurvivesItsCodecAndTheWire() {
        Host.server();
        PathData d = new PathData();
        d.setPath(ManaPath.BLOOD);
        d.setStage(ManaPath.BLOOD, 3);
        d.setPoints(ManaPath.NATURAL, 42);
        d.addCount("fruit", 2);
        // The daily use count is keyed by the long argument: 4 uses recorded under 9 read back as
        // 4 under 9 and as 0 under 10.
        d.useToday("spell", 9L, 4);
        d.markOnce("first_rite");
        d.setAspect(Aspect.GALE);
        d.setHybrid(Hybrid.CYBER_BLOOD);
        d.setSpark(true);
        d.setLastDeath(1234L);
        d.setLowHealth(true);
        d.setVigilThisLife(true);
        d.setPenaltyUntil(99L);
        Tag saved = PathData.CODEC.encodeStart(NbtOps.INSTANCE, d).getOrThrow();
        PathData back = PathData.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow();
        assertEquals(saved, PathData.CODEC.encodeStart(NbtOps.INSTANCE, back).getOrThrow());
        assertEquals(4, back.usedToday("spell", 9L));
        assertEquals(0, back.usedToday("spell", 10L));
        assertTrue(back.hasMark("first_rite"));
        PathData wire = ClientBridge.roundTrip(PathData.STREAM_CODEC, d);
        assertEquals(saved, PathData.CODEC.encodeStart(NbtOps.INSTANCE, wire).getOrThrow());
        // a fresh state keeps its sentinels through a save
        PathData none = PathData.CODEC.parse(NbtOps.INSTANCE,
                PathData.CODEC.encodeStart(NbtOps.INSTANCE, new PathData()).getOrThrow()).getOrThrow();
        assertNull(none.path());
        assertEquals(Long.MIN_VALUE, none.penaltyUntil());
        assertEquals(Long.MIN_VALUE, none.lastDeath());
    }

    /**
     * The first pick, blood, is free and turns on the BLOOD_PACT setting. Switching to natural is
     * refused first for the missing Spark, then for missing essences, and the path stays blood.
     * With cost + 1 essences the switch goes through and exactly one essence is left.
     */
    @Test
    void theOfferScreensPickChoosesAPathFreeFirstThenForEssences() {
        ServerPlayer p = Host.player("PaPick"); // joined last: the client's player sends the pick
        PacketDistributor.sendToServer(new PathPickPayload("blood"));
        assertEquals(ManaPath.BLOOD, Paths.of(p).path());
        assertTrue(p.getData(QAttachments.SETTINGS).get(PlayerSettings.Setting.BLOOD_PACT));
        PacketDistributor.sendToServer(new PathPickPayload("natural"));
        assertEquals("quintessence.path.choose.needs_spark", lastKey(p));
        run(p, "quintessence spark grant PaPick");
        PacketDistributor.sendToServer(new PathPickPayload("natural"));
        assertEquals("quintessence.path.choose.needs_essence", lastKey(p));
        assertEquals(ManaPath.BLOOD, Paths.of(p).path());
        int cost = QConfig.get(QConfig.PATH_SWITCH_ESSENCES);
        p.getInventory().add(new ItemStack(QItems.ESSENCES.get(0).get(), cost + 1));
        PacketDistributor.sendToServer(new PathPickPayload("natural"));
        assertEquals(ManaPath.NATURAL, Paths.of(p).path());
        assertEquals(1, Paths.countEssences(p));
    }

    @Test
    void fruitAndEssenceOfferingsEarnNaturalPoints() {
        ServerPlayer p = Host.player("PaFruit");
        ItemStack fruit = new ItemStack(QItems.MANA_FRUIT.get(), 3);
        p.setItemInHand(InteractionHand.MAIN_HAND, fruit);
        // Without a path, eating fruit is refused with the no_use key. With natural set, one fruit
        // earns PATH_FRUIT_PP and the stack drops from 3 to 2.
        assertFalse(fruit.use(p.level(), p, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals("quintessence.fruit.no_use", lastKey(p));
        run(p, "quintessence path set PaFruit natural");
        int before = Paths.of(p).points(ManaPath.NATURAL);
        assertTrue(fruit.use(p.level(), p, InteractionHand.MAIN_HAND).getResult().consumesAction());
        fruit.getItem().finishUsingItem(fruit, p.level(), p);
        assertEquals(before + QConfig.get(QConfig.PATH_FRUIT_PP), Paths.of(p).points(ManaPath.NATURAL));
        assertEquals(2, fruit.getCount());

        // a level 1 essence offered at the altar
        BlockPos altar = new BlockPos(X, 64, 40);
        p.serverLevel().setBlock(altar, QBlocks.AWAKENING_ALTAR.get().defaultBlockState(), 3);
        // Two level-1 essences of kind index 1 are offered. One is taken, and the points rise by
        // the PATH_ESSENCE_PP list entry at index 1.
        ItemStack essence = new ItemStack(QItems.ESSENCES.get(1).get(), 2);
        essence.set(QDataComponents.ESSENCE_LEVEL.get(), 1);
        int mid = Paths.of(p).points(ManaPath.NATURAL);
        p.serverLevel().getBlockState(altar).useItemOn(essence, p.serverLevel(), p, InteractionHand.MAIN_HAND, CoreSupport.hit(altar));
        assertEquals(mid + QConfig.ints(QConfig.PATH_ESSENCE_PP).get(1), Paths.of(p).points(ManaPath.NATURAL));
        assertEquals(1, essence.getCount());
        // only essences of level 2 and up glint
        assertFalse(essence.getItem().isFoil(essence));
        essence.set(QDataComponents.ESSENCE_LEVEL.get(), 2);
        assertTrue(essence.getItem().isFoil(essence));
    }

    /**
     * A sneaking click at the altar with no essence asks for one. After two essences are added and
     * mana is filled, a second click clears the nemesis hex, keeps one essence and takes
     * HEX_CLEANSE_MANA within a tolerance of 1.
     */
    @Test
    void sneakingAtTheAltarCleansesHexesForAnEssenceAndMana() {
        ServerPlayer p = Host.player("PaCleanse");
        BlockPos altar = new BlockPos(X, 64, 80);
        p.serverLevel().setBlock(altar, QBlocks.AWAKENING_ALTAR.get().defaultBlockState(), 3);
        BlockHitResult hit = CoreSupport.hit(altar);
        Hexes.nemesisMark(p, 4003, "Grub", "quintessence:air");
        p.setShiftKeyDown(true);
        double base = QConfig.get(QConfig.MANA_BASE_MAX);
        // The maximum is raised, two ticks pass, and only then does the full command fill the
        // pool. The old maximum is restored in finally.
        QConfig.MANA_BASE_MAX.set(1000.0);
        try {
            p.serverLevel().getBlockState(altar).useWithoutItem(p.serverLevel(), p, hit);
            assertEquals("quintessence.altar.cleanse_essence", lastKey(p));
            p.getInventory().add(new ItemStack(QItems.ESSENCES.get(2).get(), 2));
            Host.tick(2);
            run(p, "quintessence mana PaCleanse full");
            float mana = QAttachments.mana(p).mana();
            p.serverLevel().getBlockState(altar).useWithoutItem(p.serverLevel(), p, hit);
            assertEquals("quintessence.altar.cleansed", lastKey(p));
            assertTrue(Hexes.of(p).isEmpty());
            assertEquals(1, Paths.countEssences(p));
            assertEquals(mana - QConfig.get(QConfig.HEX_CLEANSE_MANA), QAttachments.mana(p).mana(), 1.0);
        } finally {
            p.setShiftKeyDown(false);
            QConfig.MANA_BASE_MAX.set(base);
        }
    }

    /**
     * The path/max_mana modifier grows from stage 1 to stage 3. With PATH_ENABLED off, a refresh
     * removes it. Turning the system back on and refreshing again restores the stage-3 amount.
     */
    @Test
    void passivesFollowThePathStage() {
        ServerPlayer p = Host.player("PaPassive");
        var maxMana = p.getAttribute(dev.zendera.quintessence.registry.QAttributes.MAX_MANA);
        var id = dev.zendera.quintessence.core.Quintessence.id("path/max_mana");
        run(p, "quintessence path set PaPassive natural");
        run(p, "quintessence path stage PaPassive natural 1");
        double one = maxMana.getModifier(id).amount();
        run(p, "quintessence path stage PaPassive natural 3");
        double three = maxMana.getModifier(id).amount();
        assertTrue(three > one && one > 0, one + " " + three);
        // with the system off, every path modifier goes
        QConfig.PATH_ENABLED.set(false);
        try {
            Paths.refresh(p);
            assertNull(maxMana.getModifier(id));
        } finally {
            QConfig.PATH_ENABLED.set(true);
            Paths.refresh(p);
        }
        assertEquals(three, maxMana.getModifier(id).amount());
    }

    /**
     * Shows which deaths and recoveries the spark counters take in, and how the roll uses them.
     * Health going from 2 to 12 across two second() calls is one low-health recovery, and the
     * earned counts lift the chance above the all-zero chance.
     */
    @Test
    void sparkCountersFollowDeathsAndRecoveriesAndTheVigilRollUsesThem() {
        ServerPlayer p = Host.player("PaSpark");
        ServerPlayer rival = Host.player("PaSparkRival");
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(p, p.damageSources().generic()));
        assertEquals(1, Paths.of(p).count("deaths"));
        // a death inside the gap, and a PvP death, do not count
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(p, p.damageSources().generic()));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(p, p.damageSources().playerAttack(rival)));
        assertEquals(1, Paths.of(p).count("deaths"));
        // low health then back above 10 is one recovery
        p.setHealth(2F);
        PathEvents.second(p);
        p.setHealth(12F);
        PathEvents.second(p);
        assertEquals(1, Paths.of(p).count("lowhp"));
        double earned = Sparks.chance(Paths.of(p));
        assertTrue(earned > Sparks.chance(0, 0, 0, 0));
        // a lost roll adds pity, a won one grants the spark
        Sparks.forcedChance = 0.0;
        try {
            assertFalse(Sparks.roll(p, p.getRandom()));
            assertEquals(1, Paths.of(p).count("failed"));
            assertTrue(Sparks.chance(Paths.of(p)) > earned);
            Sparks.forcedChance = 1.0;
            assertTrue(Sparks.roll(p, p.getRandom()));
            assertTrue(Paths.of(p).spark());
        } finally {
            Sparks.forcedChance = null;
            p.setHealth(p.getMaxHealth());
        }
    }

    /**
     * With natural and technical at stage 4, the first click asks for essences. Given 2 ×
     * HYBRID_ESSENCES, the rite sets LIVING_MACHINE, teaches construct and leaves half the
     * essences. Undoing takes two sneaking clicks: the first only asks, and the second removes the
     * hybrid, takes the remaining essences and sets a penalty end later than now.
     */
    @Test
    void hybridRiteSetsTheHybridTeachesItsSpellAndCanBeUndone() {
        ServerPlayer p = Host.player("PaHybrid");
        ServerLevel level = p.serverLevel();
        BlockPos altar = new BlockPos(X, 64, 120);
        level.setBlock(altar, QBlocks.AWAKENING_ALTAR.get().defaultBlockState(), 3);
        p.teleportTo(X + 1.5, 64, 120.5);
        BlockHitResult hit = CoreSupport.hit(altar);
        run(p, "quintessence path set PaHybrid natural");
        run(p, "quintessence path stage PaHybrid natural 4");
        run(p, "quintessence path stage PaHybrid technical 4");
        int essences = QConfig.get(QConfig.HYBRID_ESSENCES);
        int seconds = QConfig.get(QConfig.PATH_RITE_SECONDS);
        double base = QConfig.get(QConfig.MANA_BASE_MAX);
        QConfig.PATH_RITE_SECONDS.set(1);
        QConfig.MANA_BASE_MAX.set(1000.0);
        try {
            Host.tick(2);
            run(p, "quintessence mana PaHybrid full");
            level.getBlockState(altar).useWithoutItem(level, p, hit);
            assertEquals("quintessence.altar.hybrid_essence", lastKey(p));
            p.getInventory().add(new ItemStack(QItems.ESSENCES.get(3).get(), 2 * essences));
            // only living_machine fits natural + technical, so it is chosen without a prompt
            level.getBlockState(altar).useWithoutItem(level, p, hit);
            assertEquals("quintessence.altar.hybrid_begin", lastKey(p));
            Host.tick(40);
            assertEquals(Hybrid.LIVING_MACHINE, Paths.of(p).hybrid());
            assertTrue(p.getData(QAttachments.KNOWLEDGE).knowsSpell(dev.zendera.quintessence.core.Quintessence.id("construct")));
            assertEquals(essences, Paths.countEssences(p));
            // undo: with no hexes, a sneaking click asks, a second one confirms and pays
            p.setShiftKeyDown(true);
            level.getBlockState(altar).useWithoutItem(level, p, hit);
            assertEquals(Hybrid.LIVING_MACHINE, Paths.of(p).hybrid());
            level.getBlockState(altar).useWithoutItem(level, p, hit);
            assertNull(Paths.of(p).hybrid());
            assertEquals(0, Paths.countEssences(p));
            assertTrue(Paths.of(p).penaltyUntil() > level.getGameTime());
        } finally {
            p.setShiftKeyDown(false);
            QConfig.PATH_RITE_SECONDS.set(seconds);
            QConfig.MANA_BASE_MAX.set(base);
        }
    }

    /**
     * Blood spells earn nothing while the path is natural, and nothing below a blood share of 0.5.
     * At 0.5 they earn BLOODP_SPELL_PP. After 200 more full-blood casts the total stops at
     * BLOODP_SPELL_DAILY.
     */
    @Test
    void bloodSpellsEarnBloodPointsUpToTheDailyCapAndOnlyOnTheirPath() {
        ServerPlayer p = Host.player("PaBlood");
        run(p, "quintessence path set PaBlood natural");
        PathEvents.onBloodSpell(p, 1F);
        assertEquals(0, Paths.of(p).points(ManaPath.BLOOD));
        run(p, "quintessence path set PaBlood blood");
        PathEvents.onBloodSpell(p, 0.4F); // less than half in blood earns nothing
        assertEquals(0, Paths.of(p).points(ManaPath.BLOOD));
        PathEvents.onBloodSpell(p, 0.5F);
        assertEquals(QConfig.get(QConfig.BLOODP_SPELL_PP), Paths.of(p).points(ManaPath.BLOOD));
        for (int i = 0; i < 200; i++) PathEvents.onBloodSpell(p, 1F);
        assertEquals(QConfig.get(QConfig.BLOODP_SPELL_DAILY), Paths.of(p).points(ManaPath.BLOOD));
    }

    /**
     * Stone at stage 2 takes a 10-point zombie hit as less than 10 health and some lost mana. Gale
     * gets Speed from a posted SpellCastEvent.Post, and gains the free jump only from stage 3.
     */
    @Test
    void stoneAspectPaysPartOfAHitFromManaAndGaleQuickensAfterACast() {
        ServerPlayer stone = Host.player("PaStone");
        run(stone, "quintessence path set PaStone natural");
        run(stone, "quintessence path stage PaStone natural 2");
        run(stone, "awakening aspect stone");
        var zombie = net.minecraft.world.entity.EntityType.ZOMBIE.create(stone.serverLevel());
        zombie.moveTo(stone.getX() + 2, stone.getY(), stone.getZ(), 0, 0);
        stone.serverLevel().addFreshEntity(zombie);
        double base = QConfig.get(QConfig.MANA_BASE_MAX);
        QConfig.MANA_BASE_MAX.set(1000.0);
        try {
            Host.tick(2);
            run(stone, "quintessence mana PaStone full");
            float mana = QAttachments.mana(stone).mana();
            float hp = stone.getHealth();
            stone.hurt(stone.damageSources().mobAttack(zombie), 10F);
            assertTrue(hp - stone.getHealth() < 10F, "lost " + (hp - stone.getHealth()));
            assertTrue(QAttachments.mana(stone).mana() < mana);
        } finally {
            QConfig.MANA_BASE_MAX.set(base);
            stone.setHealth(stone.getMaxHealth());
            zombie.discard();
        }

        ServerPlayer gale = Host.player("PaGale");
        run(gale, "quintessence path set PaGale natural");
        run(gale, "quintessence path stage PaGale natural 2");
        run(gale, "awakening aspect gale");
        assertFalse(PathEffects.freeJump(gale));
        // the cast the casting code reports
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new dev.zendera.quintessence.api.event.SpellCastEvent.Post(
                gale, dev.zendera.quintessence.core.Quintessence.id("anchor"), dev.zendera.quintessence.core.Quintessence.id("aether"), 0, 15F));
        assertTrue(gale.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED));
        run(gale, "quintessence path stage PaGale natural 3");
        assertTrue(PathEffects.freeJump(gale));
    }

    /**
     * Without a hybrid, the cast reports a key containing no_hybrid and gives no Speed. With
     * CYBER_BLOOD and 3 debt, the cast clears the debt and gives Speed and Haste with amplifier 1.
     */
    @Test
    void overdriveNeedsItsHybridAndTurnsBloodDebtIntoSpeed() {
        ServerPlayer p = Host.player("PaOverdrive");
        assertTrue(dev.zendera.quintessence.magic.ThrallAndCastSupport.cast(p, "quintessence:overdrive").stream()
                .anyMatch(k -> k.contains("no_hybrid")));
        assertFalse(p.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED));
        run(p, "quintessence path set PaOverdrive blood");
        run(p, "quintessence path stage PaOverdrive blood 4");
        run(p, "quintessence path stage PaOverdrive technical 4");
        Paths.of(p).setHybrid(Hybrid.CYBER_BLOOD);
        var debt = p.getData(QAttachments.BLOOD_DEBT);
        debt.add(3F);
        dev.zendera.quintessence.magic.ThrallAndCastSupport.cast(p, "quintessence:overdrive");
        assertEquals(0F, p.getData(QAttachments.BLOOD_DEBT).debt());
        assertTrue(p.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED));
        assertEquals(1, p.getEffect(net.minecraft.world.effect.MobEffects.DIG_SPEED).getAmplifier());
    }

    /**
     * At technical stage 1, a second() with a full pool leaves the slot-5 cell at 10. At stage 2,
     * the same call moves floor(TECH_CELL_REFILL) into the cell and takes exactly that from the
     * pool; a refill of 25.7, for example, moves 25.
     */
    @Test
    void technicalStageTwoPoursAFullPoolIntoCells() {
        ServerPlayer p = Host.player("PaCells");
        run(p, "quintessence path set PaCells technical");
        run(p, "quintessence path stage PaCells technical 1");
        // a partly filled cell (empty ones are never refilled)
        p.getInventory().setItem(5, dev.zendera.quintessence.magic.infusion.ManaCellItem.sealed(
                dev.zendera.quintessence.magic.infusion.ManaCellItem.Kind.BASIC, 10));
        double base = QConfig.get(QConfig.MANA_BASE_MAX);
        QConfig.MANA_BASE_MAX.set(1000.0);
        try {
            Host.tick(2);
            run(p, "quintessence mana PaCells full");
            PathEvents.second(p);
            assertEquals(10, dev.zendera.quintessence.magic.infusion.ManaCellItem.mana(p.getInventory().getItem(5)));
            run(p, "quintessence path stage PaCells technical 2");
            run(p, "quintessence mana PaCells full");
            float before = QAttachments.mana(p).mana();
            PathEvents.second(p);
            int put = dev.zendera.quintessence.magic.infusion.ManaCellItem.mana(p.getInventory().getItem(5)) - 10;
            assertEquals((int) Math.floor(QConfig.get(QConfig.TECH_CELL_REFILL)), put);
            assertEquals(before - put, QAttachments.mana(p).mana(), 1e-3);
        } finally {
            QConfig.MANA_BASE_MAX.set(base);
        }
    }
}
