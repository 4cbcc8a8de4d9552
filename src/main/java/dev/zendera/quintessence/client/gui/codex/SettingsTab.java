/*
 * Builds the codex tab that lists and edits the mod's options, and chooses among five pages:
 * settings, operator cheats, pocket, magnet and Iron's Spellbooks. Each option is a Row that
 * bundles a category, a translation id, a reader for its shown value, a click action, a drawing
 * kind and an optional Slide and reset action. The helper factories fill rows from client config
 * values or from server-side player switches. init rebuilds the row lists and the search box.
 * render draws the visible page, and the mouse and key handlers route input to the row under the
 * cursor. The static page, chosen categories, armed cheat and typed coordinates outlive a rebuild,
 * while the scroll offset, query, field being edited and slider being dragged belong to one
 * instance.
 */
package dev.zendera.quintessence.client.gui.codex;

import dev.zendera.quintessence.client.QKeys;
import dev.zendera.quintessence.client.gui.CodexButton;
import dev.zendera.quintessence.client.gui.CodexThemes;
import dev.zendera.quintessence.client.gui.Draw;
import dev.zendera.quintessence.compat.Mods;
import dev.zendera.quintessence.core.CheatCommands;
import dev.zendera.quintessence.core.QClientConfig;
import dev.zendera.quintessence.magic.PlayerSettings;
import dev.zendera.quintessence.network.PocketInfoPayload;
import dev.zendera.quintessence.network.SettingPayload;
import dev.zendera.quintessence.registry.QAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Settings tab with category navigation, search, keyboard number editing, and wheel/drag sliders.
 */
public class SettingsTab extends CodexTab {

    /**
     * Height of one row in pixels; the list layout, the hit tests and the wheel scroll step all
     * use ROW + 2, so a row takes 17 pixels.
     */
    private static final int ROW = 15;
    /**
     * Rows of the main settings page, rebuilt by init; the category reset button walks only this
     * list.
     */
    private List<Row> rows;
    /// Operator-only cheat rows, rebuilt on every init.
    private List<Row> cheats;
    /// Iron's Spellbooks integration rows.
    private List<Row> irons;
    /// Scroll offset of the row list.
    private int scroll;

    /// Page 0 = settings, 1 = cheats (operator only), 2 = pocket, 3 = magnet, 4 = Iron's Spellbooks.
    /// Static so it survives a GUI rebuild.
    private static int page;

    /// Pages with their own layout.
    private PocketPage pocket;
    private MagnetPage magnet;

    /// Confirm cheats: the first press arms the button for CONFIRM_MS, the second runs it.
    private static String armed;
    private static long armedAt;
    private static final long CONFIRM_MS = 3000;

    /// How a row is drawn and driven.
    private enum Kind { TOGGLE, CHOICE, SLIDER, BUTTON, NUMBER, TEXT }

    /// A draggable range value: `set` writes the value and `commit` saves it, so a drag can
    /// preview locally and save once on release.
    private record Slide(double min, double max, double step, DoubleSupplier get, DoubleConsumer set,
            DoubleFunction<String> text, Runnable commit) {}

    /// A drivable setting: how to read it for display and what a click does with direction +/-1.
    private record Row(String category, String id, Supplier<String> value, IntConsumer change, Kind kind,
            BooleanSupplier on, Slide slide, Runnable reset) {
        /**
         * Short form for plain button rows. Kind is BUTTON and the toggle state, slider and reset
         * are all null, so the category reset skips these rows and the BUTTON branch of control
         * draws them.
         */
        Row(String category, String id, Supplier<String> value, IntConsumer change) {
            this(category, id, value, change, Kind.BUTTON, null, null, null);
        }
    }

    @Override
    public String id() {
        return "settings";
    }

    @Override
    public ItemStack icon() {
        return new ItemStack(Items.COMPARATOR);
    }

    @Override
    protected void init() {
        // The three lists are built before buildSearch, because top() measures the help text of
        // the current page, and the search box is placed at that height.
        rows = build();
        cheats = buildCheats();
        irons = buildIrons();
        pocket = new PocketPage(this);
        magnet = new MagnetPage(this);
        // A slider drag from the earlier instance must not reach into the new rows. Clearing it
        // here makes mouseDragged and mouseReleased ignore input until a new left press on a
        // track.
        dragging = null;
        // buildSearch returns at once on the pocket and magnet pages, so those pages never get a
        // new box.
        buildSearch();
        // Only the page being opened is initialised; the other page object exists but stays idle
        // until a page button refreshes the screen.
        if (page == 2) pocket.init();
        if (page == 3) magnet.init();
    }

    private List<Row> shown() {
        // Pages 2 and 3 fall through to the cheat list here, but render, the click handler and the
        // scroll handler all return before they read the rows on those pages.
        return page == 0 ? rows : page == 4 ? irons : cheats;
    }

    /// Whether the local player has permission level 2, which the cheat page requires.
    private static boolean operator() {
        LocalPlayer p = Minecraft.getInstance().player;
        // Checked on each call rather than cached, so the cheat labels, colours and actions follow
        // a permission change while the screen is open.
        return p != null && p.hasPermissions(2);
    }

    private static Row cheat(String category, String id, String... commands) {
        // The label is read again on every draw. The click action checks the permission a second
        // time before it sends anything, so a stale label cannot run a command. Each command is
        // sent in the order given.
        return new Row(category, "cheat_" + id, () -> Component
                .translatable(operator() ? "quintessence.cheat.run" : "quintessence.cheat.needs_operator").getString(),
                d -> {
            LocalPlayer p = Minecraft.getInstance().player;
            // With no player or without permission level 2 the click does nothing, and no command
            // is sent.
            if (p == null || !operator()) return;
            // Commands go out one by one through the client connection, so a multi-command cheat
            // such as the path grants depends on the server running them in arrival order.
            for (String c : commands) p.connection.sendCommand(c);
        });
    }

    private static boolean isArmed(String id) {
        // id.equals(armed) is false while armed is null. The time window is measured from the
        // first press, so a press at time t arms the button until t + 3000 ms.
        return id.equals(armed) && System.currentTimeMillis() - armedAt < CONFIRM_MS;
    }

    /// A destructive cheat: the first press only arms (and labels) the button, the second press
    /// within CONFIRM_MS runs it.
    private static Row confirmCheat(String category, String id, String... commands) {
        // The armed id carries the same "cheat_" prefix as the row id, so isArmed(r.id()) in
        // control matches this button.
        String full = "cheat_" + id;
        return new Row(category, full, () -> Component.translatable(
                !operator() ? "quintessence.cheat.needs_operator"
                        : isArmed(full) ? "quintessence.cheat.confirm" : "quintessence.cheat.run").getString(),
                d -> {
            LocalPlayer p = Minecraft.getInstance().player;
            if (p == null || !operator()) return;
            // The first press, or any press after the window has run out, records this id and the
            // time and returns. An armed button can be replaced by arming another one, because
            // only one id is held.
            if (!isArmed(full)) {
                armed = full;
                armedAt = System.currentTimeMillis();
                return;
            }
            // armed is cleared before the commands run, so a third quick press starts a new arm
            // instead of running the cheat again.
            armed = null;
            for (String c : commands) p.connection.sendCommand(c);
        });
    }

    /// Iron's Spellbooks page: the unified toggle is a server setting, the bar layout lives in the
    /// client config.
    private List<Row> buildIrons() {
        List<Row> out = new ArrayList<>();
        // The unified switch is read from the player attachment and sent to the server. The bar
        // options are client config values saved locally.
        out.add(serverToggle("irons", "irons_unified", PlayerSettings.Setting.IRONS_UNIFIED));
        out.add(toggle("irons", "irons_hide_bar", QClientConfig.IRONS_HIDE_BAR_WHEN_MERGED));
        out.add(toggle("irons", "irons_bar_above", QClientConfig.IRONS_BAR_ABOVE_HEALTH));
        out.add(slider("irons", "irons_bar_x", QClientConfig.IRONS_BAR_X, -300, 300, 2));
        out.add(slider("irons", "irons_bar_y", QClientConfig.IRONS_BAR_Y, -100, 100, 1));
        return out;
    }

    /// The teleport destination, typed as the tp command takes it.
    private static String coordsText = "";
    private EditBox search;

    private static Row coordsCheat(String category) {
        // Shows a translated hint while nothing has been typed. The click action does nothing,
        // because the TEXT branch of mouseClicked starts the edit instead.
        return new Row(category, "cheat_coords", () -> coordsText.isBlank()
                ? Component.translatable("quintessence.cheat.coords_hint").getString()
                : coordsText, d -> {}, Kind.TEXT, null, null, null);
    }

    private static void sendCoords() {
        LocalPlayer p = Minecraft.getInstance().player;
        String text = coordsText.trim();
        // An empty or blank entry, a missing player or a missing permission sends nothing. A
        // non-empty entry is sent even when the server may reject it.
        if (p == null || !operator() || text.isEmpty()) return;
        // The text is appended as typed, so "~ ~10 ~" becomes "tp @s ~ ~10 ~".
        p.connection.sendCommand("tp @s " + text);
    }

    /// Whether this world has the given dimension, so travel cheats only list places that exist.
    private static boolean hasLevel(ResourceKey<Level> key) {
        LocalPlayer p = Minecraft.getInstance().player;
        // Looks the key up in the set of level keys that the client connection knows for this
        // world.
        return p != null && p.connection.levels().contains(key);
    }

    /// The cheat page; kits and places come from CheatCommands.
    private List<Row> buildCheats() {
        List<Row> out = new ArrayList<>();
        // Player
        out.add(cheat("cheat_player", "creative", "gamemode creative"));
        out.add(cheat("cheat_player", "survival", "gamemode survival"));
        out.add(cheat("cheat_player", "heal", "effect give @s minecraft:instant_health 1 10",
                "effect give @s minecraft:saturation 1 10"));
        out.add(cheat("cheat_player", "mana", "quintessence mana @s set 100000"));
        out.add(cheat("cheat_player", "cooldowns", "quintessence cooldowns @s reset"));
        // Magic
        out.add(cheat("cheat_magic", "spells", "quintessence unlock @s spell all"));
        out.add(cheat("cheat_magic", "elements", "quintessence unlock @s element all"));
        out.add(cheat("cheat_magic", "focuses", "quintessence unlock @s focus all"));
        out.add(cheat("cheat_magic", "ap", "quintessence ap @s give 500"));
        // Paths
        out.add(cheat("cheat_paths", "spark", "quintessence spark grant @s"));
        out.add(cheat("cheat_paths", "natural", "quintessence spark grant @s",
                "quintessence path set @s natural", "quintessence path stage @s natural 4"));
        out.add(cheat("cheat_paths", "blood", "quintessence path set @s blood",
                "quintessence path stage @s blood 4"));
        out.add(cheat("cheat_paths", "technical", "quintessence path set @s technical",
                "quintessence path stage @s technical 4"));
        out.add(cheat("cheat_paths", "points", "quintessence path points @s 100"));
        // World
        out.add(cheat("cheat_world", "day", "time set day"));
        out.add(cheat("cheat_world", "night", "time set night"));
        out.add(cheat("cheat_world", "clear", "weather clear"));
        out.add(cheat("cheat_world", "rift", "quintessence rift open"));
        out.add(cheat("cheat_world", "rift_close", "quintessence rift close"));
        out.add(cheat("cheat_world", "rift_next", "quintessence rift next"));
        // Phenomena
        out.add(cheat("cheat_world", "aurora", "quintessence weather start aurora"));
        out.add(cheat("cheat_world", "firefly_night", "quintessence weather start firefly_night"));
        out.add(cheat("cheat_world", "phenomenon_stop", "quintessence weather stop"));
        out.add(cheat("cheat_world", "wellspring", "quintessence wellspring locate"));
        out.add(cheat("cheat_world", "dante", "quintessence pet dante"));
        out.add(cheat("cheat_world", "maciej", "quintessence pet maciej"));
        // Items
        for (String kit : CheatCommands.KITS) {
            out.add(cheat("cheat_items", "kit_" + kit, "quintessence give kit " + kit));
        }
        // Places, only those present here
        for (String place : CheatCommands.PLACES) {
            ResourceKey<Level> key = CheatCommands.dimension(place);
            // "death" is always listed. "spawn" only needs a known dimension key. Every other
            // place also needs that dimension to exist in this world. A place without a key is
            // skipped unless it is "death".
            if (place.equals("death") || (key != null && (place.equals("spawn") || hasLevel(key)))) {
                out.add(cheat("cheat_travel", "tp_" + place, "quintessence tp " + place));
            }
        }
        // The operator's own pocket, named the way the command expects.
        LocalPlayer me = Minecraft.getInstance().player;
        if (me != null) {
            // Uses the local profile name as the command argument, so the row is left out when no
            // player exists while init runs.
            out.add(cheat("cheat_travel", "tp_pocket", "quintessence pocket visit " + me.getGameProfile().getName()));
        }
        // A coordinate field: the tp is sent when the edit is committed.
        out.add(coordsCheat("cheat_travel"));
        // Mobs
        out.add(cheat("cheat_mobs", "michael", "quintessence pet michael"));
        out.add(cheat("cheat_mobs", "furras", "quintessence pet furras"));
        out.add(cheat("cheat_mobs", "dante", "quintessence pet dante"));
        out.add(cheat("cheat_mobs", "maciej", "quintessence pet maciej"));
        out.add(cheat("cheat_mobs", "nemesis", "quintessence nemesis create @s"));
        out.add(cheat("cheat_mobs", "merchant", "quintessence merchant summon"));
        out.add(confirmCheat("cheat_mobs", "clear_mobs", "quintessence clear mobs"));
        out.add(confirmCheat("cheat_mobs", "clear_thralls", "quintessence clear thralls"));
        // Progress
        out.add(cheat("cheat_progress", "advancements", "advancement grant @s from quintessence:root"));
        out.add(cheat("cheat_progress", "recipes", "recipe give @s *"));
        out.add(cheat("cheat_progress", "ap_big", "quintessence ap @s give 5000"));
        out.add(cheat("cheat_progress", "unlock_all", "quintessence unlock @s spell all",
                "quintessence unlock @s element all", "quintessence unlock @s focus all"));
        return out;
    }

    /// A row's translation key: cheat ids map to quintessence.cheat.*, settings to
    /// quintessence.setting.*.
    private static String nameKey(Row r) {
        // 6 is the length of "cheat_"; for example "cheat_heal" becomes "quintessence.cheat.heal",
        // while "mana_bar" becomes "quintessence.setting.mana_bar".
        return r.id().startsWith("cheat_") ? "quintessence.cheat." + r.id().substring(6)
                : "quintessence.setting." + r.id();
    }

    /// A heading: cheat categories are "cheat_player" and the key drops that to reach
    /// "quintessence.cheat.cat.player"; settings keep their own prefixed stem.
    private static String catKey(String category) {
        // "cheat_travel" becomes "quintessence.cheat.cat.travel"; a settings category such as
        // "hud" becomes "quintessence.setting.cat.hud".
        return category.startsWith("cheat_")
                ? "quintessence.cheat.cat." + category.substring(6)
                : "quintessence.setting.cat." + category;
    }

    private static String onOff(boolean value) {
        return Component.translatable(value ? "quintessence.setting.on" : "quintessence.setting.off").getString();
    }

    /// An enum value's translated name.
    private static <E extends Enum<E>> String enumName(E value) {
        return Component.translatable("quintessence.setting.value." + value.name().toLowerCase(Locale.ROOT))
                .getString();
    }

    private static void save(ModConfigSpec.ConfigValue<?> value) {
        value.save();
    }

    private static void flip(ModConfigSpec.BooleanValue v) {
        // Writes the inverse of the value it reads and saves at once, so each click persists on
        // its own.
        v.set(!QClientConfig.<Boolean>get(v));
        save(v);
    }

    private static <E extends Enum<E>> void cycle(ModConfigSpec.EnumValue<E> v, int dir) {
        // Reads the whole constant list from the enum class of the current value, so adding a
        // constant to the enum also adds it to the cycle.
        E[] all = v.get().getDeclaringClass().getEnumConstants();
        // floorMod wraps in both directions: with three constants, ordinal 0 and dir -1 give index
        // 2, and ordinal 2 and dir +1 give index 0.
        v.set(all[Math.floorMod(v.get().ordinal() + dir, all.length)]);
        save(v);
    }

    private static void step(ModConfigSpec.IntValue v, int dir, int by) {
        // Every integer step is held to -1000..1000, whatever the row's own slider range is.
        v.set(net.minecraft.util.Mth.clamp(QClientConfig.<Integer>get(v) + dir * by, -1000, 1000));
        save(v);
    }

    /// A server-side switch, read from the player attachment.
    private static boolean server(PlayerSettings.Setting s) {
        LocalPlayer p = Minecraft.getInstance().player;
        // Reads the synced player attachment; with no player every switch reads as off.
        return p != null && p.getData(QAttachments.SETTINGS).get(s);
    }

    private static void toggle(PlayerSettings.Setting s) {
        // Sends the opposite of the value the client reads now. The shown value changes only once
        // the attachment on the client changes.
        PacketDistributor.sendToServer(new SettingPayload(s.ordinal(), !server(s)));
    }

    private static Row toggle(String category, String id, ModConfigSpec.BooleanValue v) {
        // Both the label and the switch state read the same config value, so the text and the knob
        // always agree.
        return new Row(category, id, () -> onOff(QClientConfig.get(v)), d -> flip(v), Kind.TOGGLE,
                () -> QClientConfig.<Boolean>get(v), null, () -> {
            v.set(v.getDefault());
            save(v);
        });
    }

    private static <E extends Enum<E>> Row choice(String category, String id, ModConfigSpec.EnumValue<E> v) {
        // A left click passes +1 and a right click -1, so the two buttons walk the enum in
        // opposite directions through cycle.
        return new Row(category, id, () -> enumName(QClientConfig.get(v)), d -> cycle(v, d), Kind.CHOICE, null,
                null, () -> {
            v.set(v.getDefault());
            save(v);
        });
    }

    private static Row serverToggle(String category, String id, PlayerSettings.Setting s) {
        // Has no reset action, so the category reset leaves server switches alone.
        return new Row(category, id, () -> onOff(server(s)), d -> toggle(s), Kind.TOGGLE, () -> server(s), null, null);
    }

    private static Row slider(String category, String id, ModConfigSpec.IntValue v, int min, int max, int step) {
        // Clicks on slider rows go to the Slide, so this step action is not reached by the mouse.
        // During a drag, set changes the value and save runs only on release.
        return new Row(category, id, () -> String.valueOf(QClientConfig.<Integer>get(v)), d -> step(v, d, step),
                Kind.SLIDER, null, new Slide(min, max, step, () -> QClientConfig.<Integer>get(v),
                x -> v.set((int) Math.round(x)), x -> String.valueOf((int) Math.round(x)),
                () -> save(v)),
                () -> {
                    v.set(v.getDefault());
                    save(v);
                });
    }

    private static Row number(String category, String id, ModConfigSpec.IntValue v) {
        // Holding shift makes the minus and plus buttons move the value by 10 instead of 1. The
        // Slide range of -1000..1000 is what commitEdit clamps typed numbers to.
        return new Row(category, id, () -> String.valueOf(QClientConfig.<Integer>get(v)),
                d -> step(v, d, Screen.hasShiftDown() ? 10 : 1),
                Kind.NUMBER, null, new Slide(-1000, 1000, 1, () -> QClientConfig.<Integer>get(v),
                x -> v.set((int) Math.round(x)), x -> String.valueOf((int) Math.round(x)),
                () -> save(v)),
                () -> {
                    v.set(v.getDefault());
                    save(v);
                });
    }

    private List<Row> build() {
        List<Row> out = new ArrayList<>();
        // Gameplay
        out.add(serverToggle("gameplay", "ally_protection", PlayerSettings.Setting.ALLY_PROTECTION));
        out.add(serverToggle("gameplay", "blood_pact", PlayerSettings.Setting.BLOOD_PACT));
        // A single row stands for five server switches; the shown value and the click both go
        // through familiarState and cycleFamiliar.
        out.add(new Row("gameplay", "familiar", SettingsTab::familiarName, SettingsTab::cycleFamiliar));
        // The label reads the STAFF_FLOAT attachment, and a click sends the FLOATING_STAFF switch
        // set to the opposite state.
        out.add(new Row("staff", "staff_back", () -> Component
                .translatable(floating() ? "quintessence.setting.value.floating"
                        : "quintessence.setting.value.attached").getString(),
                d -> PacketDistributor.sendToServer(new SettingPayload(
                        PlayerSettings.Setting.FLOATING_STAFF.ordinal(), !floating()))));
        // HUD
        out.add(choice("hud", "mana_bar", QClientConfig.MANA_BAR));
        out.add(choice("hud", "mana_style", QClientConfig.MANA_STYLE));
        out.add(slider("hud", "mana_bar_scale", QClientConfig.MANA_BAR_SCALE, 50, 200, 10));
        out.add(choice("hud", "notices", QClientConfig.NOTICES));
        out.add(slider("hud", "mana_bar_x", QClientConfig.MANA_BAR_X, -300, 300, 5));
        out.add(slider("hud", "mana_bar_y", QClientConfig.MANA_BAR_Y, -300, 300, 5));
        out.add(toggle("hud", "mana_numbers", QClientConfig.MANA_NUMBERS));
        out.add(toggle("hud", "center_level", QClientConfig.CENTER_LEVEL));
        out.add(choice("hud", "potential_shape", QClientConfig.POTENTIAL_SHAPE));
        out.add(toggle("hud", "weather_hud", QClientConfig.WEATHER_HUD));
        // The value text drops the "+" that CodexData.pct puts on it, so the row shows a plain
        // percentage.
        out.add(new Row("effects", "particle_density",
                () -> CodexData.pct(QClientConfig.particleDensity()).replace("+", ""), d -> {
            // A click moves along this fixed ladder instead of by the slider step. The current
            // value is first snapped to the nearest rung.
            double[] steps = {0.0, 0.25, 0.5, 0.75, 1.0, 1.5, 2.0};
            int at = 0;
            for (int i = 0; i < steps.length; i++) {
                // A strict comparison keeps the lower rung on a tie. For example, 0.6 snaps to 0.5
                // at index 2, and a left click then sets 0.75.
                if (Math.abs(steps[i] - QClientConfig.particleDensity()) < Math.abs(steps[at] - QClientConfig.particleDensity())) at = i;
            }
            // The index is clamped to the ladder, so clicking up from 2.0 or down from 0.0 writes
            // the same rung again.
            QClientConfig.PARTICLE_DENSITY.set(steps[net.minecraft.util.Mth.clamp(at + d, 0, steps.length - 1)]);
            save(QClientConfig.PARTICLE_DENSITY);
        }, Kind.SLIDER, null, new Slide(0, 2, 0.05, QClientConfig::particleDensity,
                x -> QClientConfig.PARTICLE_DENSITY.set(Math.round(x * 20) / 20.0),
                x -> Math.round(x * 100) + "%", () -> save(QClientConfig.PARTICLE_DENSITY)),
                () -> {
                    QClientConfig.PARTICLE_DENSITY.set(QClientConfig.PARTICLE_DENSITY.getDefault());
                    save(QClientConfig.PARTICLE_DENSITY);
                }));
        out.add(choice("effects", "effect_quality", QClientConfig.EFFECT_QUALITY));
        out.add(choice("effects", "effect_style", QClientConfig.EFFECT_STYLE));
        out.add(slider("effects", "others_strength", QClientConfig.FX_OTHERS_PERCENT, 10, 100, 10));
        out.add(toggle("effects", "friend_foe_tint", QClientConfig.FX_FRIEND_FOE_TINT));
        out.add(toggle("effects", "effect_shader_safe", QClientConfig.EFFECT_SHADER_SAFE));
        out.add(choice("effects", "preview", QClientConfig.PREVIEW));
        out.add(choice("effects", "poses", QClientConfig.POSES));
        out.add(toggle("effects", "flight_effects", QClientConfig.FLIGHT_EFFECTS));
        out.add(toggle("effects", "flight_motion", QClientConfig.FLIGHT_MOTION));
        out.add(toggle("effects", "rune_circles", QClientConfig.RUNE_CIRCLES));
        out.add(toggle("effects", "rune_circles_others", QClientConfig.RUNE_CIRCLES_OTHERS));
        out.add(toggle("effects", "status_icons", QClientConfig.STATUS_ICONS));
        out.add(choice("effects", "damage_numbers", QClientConfig.DAMAGE_NUMBERS));
        out.add(choice("effects", "health_bars", QClientConfig.HEALTH_BARS));
        out.add(toggle("effects", "health_bars_players", QClientConfig.HEALTH_BARS_PLAYERS));
        out.add(toggle("effects", "health_bar_numbers", QClientConfig.HEALTH_BAR_NUMBERS));
        out.add(toggle("effects", "health_bars_autohide", QClientConfig.HEALTH_BARS_AUTOHIDE));
        out.add(toggle("effects", "aura_others", QClientConfig.AURA_OTHERS));
        out.add(toggle("effects", "spell_looks", QClientConfig.SPELL_LOOKS));
        out.add(toggle("effects", "cast_choreo", QClientConfig.CAST_CHOREO));
        out.add(slider("effects", "cast_kick", QClientConfig.CAST_KICK, 0, 60, 5));
        out.add(toggle("effects", "protect_effects", QClientConfig.PROTECT_FX));
        out.add(toggle("effects", "hit_effects", QClientConfig.HIT_FX));
        out.add(toggle("effects", "field_effects", QClientConfig.FIELD_FX));
        out.add(toggle("effects", "caster_effects", QClientConfig.CASTER_FX));
        out.add(toggle("effects", "staff_glow", QClientConfig.STAFF_GLOW));
        out.add(toggle("effects", "world_answer", QClientConfig.WORLD_ANSWER));
        out.add(toggle("hud", "cast_bar", QClientConfig.CAST_BAR));
        out.add(toggle("hud", "reaction_feed", QClientConfig.REACTION_FEED));
        out.add(toggle("hud", "discovery_toasts", QClientConfig.DISCOVERY_TOASTS));
        out.add(toggle("hud", "next_step", QClientConfig.NEXT_STEP));
        out.add(toggle("hud", "key_hints", QClientConfig.KEY_HINTS));
        out.add(toggle("hud", "spell_strip", QClientConfig.SPELL_STRIP));
        out.add(toggle("effects", "reaction_callouts", QClientConfig.REACTION_CALLOUTS));
        out.add(toggle("hud", "element_marks", QClientConfig.ELEMENT_MARKS));
        // Screen effects, with flashes and shake switchable on their own.
        out.add(toggle("effects", "screen_effects", QClientConfig.SCREEN_EFFECTS));
        out.add(toggle("effects", "reduce_flashes", QClientConfig.REDUCE_FLASHES));
        out.add(toggle("effects", "screen_shake", QClientConfig.SCREEN_SHAKE));
        // Cozy mode
        out.add(toggle("cozy", "cozy", QClientConfig.COZY));
        out.add(slider("cozy", "cozy_volume", QClientConfig.COZY_VOLUME, 0, 100, 5));
        out.add(toggle("cozy", "cozy_only_resting", QClientConfig.COZY_ONLY_RESTING));
        out.add(toggle("cozy", "cozy_near_only", QClientConfig.COZY_NEAR_ONLY));
        out.add(toggle("cozy", "cozy_pocket", QClientConfig.COZY_POCKET));
        out.add(toggle("cozy", "cozy_particles", QClientConfig.COZY_PARTICLES));
        out.add(toggle("cozy", "cozy_firefly_night", QClientConfig.COZY_FIREFLY_NIGHT));
        out.add(toggle("cozy", "cozy_clock", QClientConfig.COZY_CLOCK));
        out.add(toggle("cozy", "cozy_window_outside", QClientConfig.COZY_WINDOW_OUTSIDE));
        out.add(toggle("cozy", "cozy_visitors", QClientConfig.COZY_VISITORS));
        out.add(choice("cozy", "cozy_visitor_rate", QClientConfig.COZY_VISITOR_RATE));
        out.add(toggle("gameplay", "hints", QClientConfig.HINTS));
        // Sounds
        out.add(slider("sounds", "sound_master", QClientConfig.SOUND_MASTER, 0, 200, 5));
        out.add(slider("sounds", "sound_codex", QClientConfig.SOUND_CODEX, 0, 200, 5));
        out.add(slider("sounds", "sound_spells", QClientConfig.SOUND_SPELLS, 0, 200, 5));
        out.add(toggle("sounds", "sound_feedback", QClientConfig.FEEDBACK));
        out.add(slider("sounds", "sound_feedback_volume", QClientConfig.SOUND_FEEDBACK, 0, 200, 5));
        out.add(toggle("sounds", "sound_ambience", QClientConfig.AMBIENCE));
        out.add(slider("sounds", "sound_ambience_volume", QClientConfig.SOUND_AMBIENCE, 0, 200, 5));
        out.add(slider("sounds", "sound_world", QClientConfig.SOUND_WORLD, 0, 200, 5));
        out.add(toggle("sounds", "weather_sounds", QClientConfig.WEATHER_SOUNDS));
        out.add(toggle("effects", "preview_cost", QClientConfig.PREVIEW_COST));
        // Codex theme and contrast, applied immediately.
        out.add(new Row("hud", "codex_theme", () -> themeName(QClientConfig.get(QClientConfig.CODEX_THEME)),
                SettingsTab::cycleTheme, Kind.CHOICE, null, null, () -> {
                    // The theme is applied right after it is saved, so the codex redraws in the
                    // new colours without a reopen.
                    QClientConfig.CODEX_THEME.set(QClientConfig.CODEX_THEME.getDefault());
                    save(QClientConfig.CODEX_THEME);
                    CodexThemes.apply();
                }));
        // Built by hand rather than through toggle(), because each flip and each reset must also
        // apply the theme again.
        out.add(new Row("hud", "codex_contrast",
                () -> onOff(QClientConfig.get(QClientConfig.CODEX_CONTRAST)),
                d -> {
                    flip(QClientConfig.CODEX_CONTRAST);
                    CodexThemes.apply();
                }, Kind.TOGGLE, () -> QClientConfig.<Boolean>get(QClientConfig.CODEX_CONTRAST), null, () -> {
                    QClientConfig.CODEX_CONTRAST.set(QClientConfig.CODEX_CONTRAST.getDefault());
                    save(QClientConfig.CODEX_CONTRAST);
                    CodexThemes.apply();
                }));
        out.add(choice("hud", "compare", QClientConfig.COMPARE));
        out.add(toggle("hud", "grimoire_wizard", QClientConfig.GRIMOIRE_WIZARD));
        out.add(toggle("hud", "grimoire_wizard_all", QClientConfig.GRIMOIRE_WIZARD_ALL));
        out.add(toggle("effects", "gate_animation", QClientConfig.GATE_ANIMATION));
        out.add(choice("effects", "gate_view", QClientConfig.GATE_VIEW));
        out.add(new Row("effects", "use_lodestone", () -> onOff(QClientConfig.useLodestone()),
                d -> flip(QClientConfig.USE_LODESTONE),
                Kind.TOGGLE, QClientConfig::useLodestone, null, () -> {
                    QClientConfig.USE_LODESTONE.set(QClientConfig.USE_LODESTONE.getDefault());
                    save(QClientConfig.USE_LODESTONE);
                }));
        // Codex
        out.add(number("codex", "codex_button_x", QClientConfig.CODEX_BUTTON_X));
        out.add(number("codex", "codex_button_y", QClientConfig.CODEX_BUTTON_Y));
        // Switches CodexButton into its own editing mode; the row has no reset and is skipped by
        // the category reset.
        out.add(new Row("codex", "codex_button_move", () -> Component.translatable("quintessence.setting.value.move").getString(), d -> CodexButton.startEditing()));
        // The click and the reset both return the two position values to their defaults. This lets
        // the category reset clear the position as well.
        out.add(new Row("codex", "codex_button_reset", () -> Component.translatable("quintessence.setting.reset").getString(), d -> {
            for (ModConfigSpec.IntValue v : java.util.List.of(QClientConfig.CODEX_BUTTON_X, QClientConfig.CODEX_BUTTON_Y)) {
                v.set(v.getDefault());
                save(v);
            }
        }, Kind.BUTTON, null, null, () -> {
            for (ModConfigSpec.IntValue v : java.util.List.of(QClientConfig.CODEX_BUTTON_X, QClientConfig.CODEX_BUTTON_Y)) {
                v.set(v.getDefault());
                save(v);
            }
        }));
        // Opens the vanilla key binding screen with this codex screen as its parent; the label
        // shows the bound key's translated name.
        out.add(new Row("codex", "codex_key", () -> QKeys.CODEX.getTranslatedKeyMessage().getString(), d -> mc.setScreen(new KeyBindsScreen(screen, mc.options))));
        // Weather
        out.add(toggle("weather", "weather_sky", QClientConfig.WEATHER_SKY));
        out.add(toggle("weather", "weather_fog", QClientConfig.WEATHER_FOG));
        return out;
    }

    private static String themeName(String id) {
        return Component.translatable("quintessence.theme." + id).getString();
    }

    private static void cycleTheme(int dir) {
        List<String> choices = CodexThemes.choices();
        // A stored theme that is not in the choices gives index -1, which is raised to 0, so the
        // next step starts from the first theme.
        int at = Math.max(0, choices.indexOf(QClientConfig.get(QClientConfig.CODEX_THEME)));
        // Wraps with floorMod, so stepping back from the first theme reaches the last one.
        QClientConfig.CODEX_THEME.set(choices.get(Math.floorMod(at + dir, choices.size())));
        save(QClientConfig.CODEX_THEME);
        CodexThemes.apply();
    }

    private static boolean floating() {
        LocalPlayer p = Minecraft.getInstance().player;
        // Reads the staff attachment; with no player the staff reads as attached.
        return p != null && p.getData(QAttachments.STAFF_FLOAT);
    }

    /// The familiar toggles read back as one value: 0-4 for the chosen familiar, 5 when off.
    private static int familiarState() {
        // When the main familiar switch is off the state is 5, whatever the four choice switches
        // hold.
        if (!server(PlayerSettings.Setting.FAMILIAR)) return 5;
        // The four switches are checked in a fixed order, so if more than one is on the first one
        // found wins. With none on, the state is 0.
        return server(PlayerSettings.Setting.FURRAS) ? 4
                : server(PlayerSettings.Setting.MICHAEL) ? 3
                : server(PlayerSettings.Setting.MACIEJ) ? 2
                : server(PlayerSettings.Setting.DANTE) ? 1 : 0;
    }

    private static String familiarName() {
        return Component.translatable("quintessence.setting.value.familiar_" + familiarState()).getString();
    }

    /// Steps the familiar choice and sends every toggle it is made of.
    private static void cycleFamiliar(int dir) {
        // Six states in a ring: from 5 (off), +1 gives 0, and from 0, -1 gives 5.
        int next = Math.floorMod(familiarState() + dir, 6);
        // Five payloads go out on each click, one per switch. The main switch is on for every
        // state but 5, and at most one choice switch is set true.
        PacketDistributor.sendToServer(new SettingPayload(
                PlayerSettings.Setting.FAMILIAR.ordinal(), next != 5));
        PacketDistributor.sendToServer(new SettingPayload(PlayerSettings.Setting.DANTE.ordinal(), next == 1));
        PacketDistributor.sendToServer(new SettingPayload(PlayerSettings.Setting.MACIEJ.ordinal(), next == 2));
        PacketDistributor.sendToServer(new SettingPayload(PlayerSettings.Setting.MICHAEL.ordinal(), next == 3));
        PacketDistributor.sendToServer(new SettingPayload(PlayerSettings.Setting.FURRAS.ordinal(), next == 4));
    }

    /// Opens this tab on the given page, clamped to the known pages.
    public static void showPage(int index) {
        // Any index outside 0..4 is pulled to the nearest end; a hidden page can still be set
        // here, and render only steps back from page 1.
        page = net.minecraft.util.Mth.clamp(index, 0, 4);
    }

    /// Opens the settings page on a given category.
    public static void showCategory(String category) {
        page = 0;
        // Writes the settings slot of chosen; category() falls back to the first category if this
        // name matches none of the rows.
        chosen[0] = category;
    }

    /// Hands pocket info from the server to the pocket page.
    public static void receivePocket(PocketInfoPayload payload) {
        PocketPage.receive(payload);
    }

    /// Translation keys used by the settings page.
    public static List<String> keys() {
        // Collects the keys that this list names directly. Categories, rows and values that are
        // left out of it still resolve through nameKey and catKey at draw time.
        List<String> out = new ArrayList<>(List.of(
                "quintessence.setting.on", "quintessence.setting.off", "quintessence.codex.settings_help",
                "quintessence.setting.search", "quintessence.setting.reset", "quintessence.setting.reset.desc",
                "quintessence.setting.no_results"));
        for (String c : List.of("gameplay", "staff", "hud", "effects", "sounds", "cozy", "weather", "pocket",
                "codex", "irons")) {
            out.add("quintessence.setting.cat." + c);
        }
        // Each listed row adds two keys, the name and its ".desc" text; the tooltip and the search
        // read both.
        for (String r : List.of("ally_protection", "blood_pact", "familiar", "staff_back", "mana_bar",
                "mana_bar_x", "mana_bar_y",
                "mana_numbers", "center_level", "potential_shape", "weather_hud", "particle_density",
                "effect_quality", "effect_style", "others_strength", "friend_foe_tint", "effect_shader_safe",
                "gate_animation", "use_lodestone", "weather_sky", "weather_fog", "weather_sounds", "sound_master",
                "sound_codex", "sound_spells", "sound_feedback_volume", "sound_ambience_volume", "sound_world",
                "codex_button_x", "codex_button_y", "codex_button_move", "codex_button_reset", "codex_key",
                "irons_unified", "irons_hide_bar", "irons_bar_above", "irons_bar_x", "irons_bar_y")) {
            out.add("quintessence.setting." + r);
            out.add("quintessence.setting." + r + ".desc");
        }
        for (String v : List.of("move", "auto", "above_hunger", "hunger_row", "orb", "square", "floating",
                "attached", "low", "medium", "high", "glow", "lodestone", "vanilla", "familiar_0", "familiar_1",
                "familiar_2", "familiar_3")) {
            out.add("quintessence.setting.value." + v);
        }
        return out;
    }

    private String query = "";
    /// The chosen category per list page (settings, cheats, Iron's), kept across rebuilds.
    private static final String[] chosen = new String[3];
    private Slide dragging;
    /**
     * Width kept free on the right of the help text for the page buttons; five buttons at 62
     * pixels each take 310.
     */
    private static final int PAGE_BUTTONS = 314;

    private static int chosenIndex() {
        // Page 0 uses slot 0, page 4 uses slot 2, and every other page shares slot 1.
        return page == 0 ? 0 : page == 4 ? 2 : 1;
    }

    /**
     * A list entry at pixel offset y from the list top; a null row marks a category heading that
     * is shown only while searching.
     */
    private record Line(Row row, String category, int y) {}

    /// The categories of the shown rows, in order.
    private List<String> categories() {
        List<String> out = new ArrayList<>();
        for (Row r : shown()) {
            // Categories keep the order in which rows first name them, so the pane lists
            // "gameplay" before "staff" on the settings page.
            if (!out.contains(r.category())) out.add(r.category());
        }
        return out;
    }

    private String category() {
        List<String> all = categories();
        String c = chosen[chosenIndex()];
        // A stored category that is missing from the current list, for example one left over from
        // another page, falls back to the first category. An empty list gives "".
        return c != null && all.contains(c) ? c : (all.isEmpty() ? "" : all.get(0));
    }

    private boolean matches(Row r) {
        // With no query nothing matches; lines never calls this then, because it filters by
        // category instead.
        if (query.isBlank()) return false;
        String q = query.toLowerCase(Locale.ROOT);
        // Matching ignores case and checks the translated name and the description for the query
        // as a substring, so it searches the text the player sees in the current language.
        return Component.translatable(nameKey(r)).getString().toLowerCase(Locale.ROOT).contains(q)
                || Component.translatable(nameKey(r) + ".desc").getString().toLowerCase(Locale.ROOT).contains(q);
    }

    /// The rows to list: the chosen category, or every match while searching.
    private List<Line> lines() {
        List<Line> out = new ArrayList<>();
        // While searching, rows from every category of the page are tested and the chosen category
        // is ignored.
        boolean searching = !query.isBlank();
        String cat = "";
        String chosenCat = category();
        int y = 0;
        for (Row r : shown()) {
            // Outside a search, only rows of the chosen category pass and no headings are added.
            if (searching ? !matches(r) : !r.category().equals(chosenCat)) continue;
            // A heading is added whenever the category changes from the previous match. Headings
            // follow list order, so a category whose rows are split in the list gets a heading for
            // each run.
            if (searching && !r.category().equals(cat)) {
                cat = r.category();
                out.add(new Line(null, cat, y));
                // A heading takes 14 pixels and a row takes 17. Two matches under one heading
                // therefore sit at offsets 14 and 31.
                y += 14;
            }
            out.add(new Line(r, r.category(), y));
            // The next offset adds ROW + 2 so that rows keep a two-pixel gap.
            y += ROW + 2;
        }
        return out;
    }

    private int listHeight() {
        List<Line> l = lines();
        // The bottom of the last entry. With entries at 0, 17 and 34 the height is 51. Both the
        // last row and a heading are given a full row's height.
        return l.isEmpty() ? 0 : l.get(l.size() - 1).y() + ROW + 2;
    }

    /// Top of the list area, below the wrapped help text.
    private int top() {
        // The help text wraps to the width left of the page buttons; a longer translation pushes
        // the search box and the list further down.
        return y + 8 + Draw.wrappedHeight(font, helpText(), w - 12 - PAGE_BUTTONS);
    }

    private int listX() {
        // The list starts right of the 100-pixel category pane plus an 8-pixel gap.
        return x + 100 + 8;
    }

    /// Whether a page exists at all here. Cheats are operator only, and the irons page only exists
    /// when Iron's Spellbooks does.
    private static boolean pageVisible(int i) {
        // Page 4 depends only on the mod being loaded, not on permission.
        if (i == 4) return Mods.loaded("irons_spellbooks");
        return i != 1 || operator();
    }

    private static List<Integer> visiblePages() {
        List<Integer> out = new ArrayList<>();
        // Lists indices 0..4 in order; the pocket and magnet pages are always present and settings
        // is always first.
        for (int i = 0; i < 5; i++) if (pageVisible(i)) out.add(i);
        return out;
    }

    private int pageButtonX(int slot, int count) {
        // Buttons are packed against the right edge, 60 wide with a 2-pixel gap. With three pages,
        // slot 0 starts at x + w - 184 and slot 2 at x + w - 60.
        return x + w - count * 62 + 2 + slot * 62;
    }

    /**
     * Indexed by page number, not by slot, so the label follows the page whichever slot it lands
     * in.
     */
    private static final String[] PAGE_KEYS = {
            "quintessence.codex.tab.settings", "quintessence.codex.tab.cheats",
            "quintessence.setting.cat.pocket", "quintessence.setting.cat.magnet",
            "quintessence.setting.cat.irons" };

    /**
     * The number or text row that gets typed characters; null when no field is being edited.
     */
    private Row editing;

    private static Component helpText() {
        // Page 3 is the final fallback, so any page outside 0, 1, 2 and 4 shows the magnet help
        // text.
        return Component.translatable(page == 0 ? "quintessence.codex.settings_help"
                : page == 1 ? "quintessence.codex.cheats_help"
                : page == 2 ? "quintessence.pocket.ui.closed"
                : page == 4 ? "quintessence.irons.page_help" : "quintessence.magnet.page_help");
    }

    private void buildSearch() {
        // The pocket and magnet pages have no search box, so search can stay null or hold the box
        // from an earlier page. The click handler checks for null.
        if (page == 2 || page == 3) return;
        // The box sits at the top of the category pane; the category list starts 18 pixels below
        // top() to leave room for it.
        search = new EditBox(font, x + 4, top(), 96, 14,
                Component.translatable("quintessence.setting.search"));
        search.setHint(Component.translatable("quintessence.setting.search").withColor(0xFF7D7195));
        search.setMaxLength(30);
        // The box is filled from query, so a rebuild keeps the current search text.
        search.setValue(query);
        // Each edit resets the scroll so that the first match is in view.
        search.setResponder(text -> {
            query = text;
            scroll = 0;
        });
        screen.add(search);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The help text is drawn before the page check, so every page shows its own help line.
        Draw.panel(g, x, y, w, h);
        Draw.wrapped(g, font, helpText(), x + 6, y + 4, w - 12 - PAGE_BUTTONS, 0xFFB0A4C6);

        // Cheats are operator only, but the page can outlive the permission: fall back to settings
        // rather than show buttons that do nothing.
        if (page == 1 && !operator()) {
            // Leaving the cheat page clears the search, the scroll and any edit, so nothing from
            // the cheat list carries over to the settings list.
            page = 0;
            scroll = 0;
            query = "";
            editing = null;
        }
        // Only visible pages get buttons, packed without gaps.
        List<Integer> pages = visiblePages();
        // Buttons are laid out by slot among the visible pages, and the same slots are used in
        // mouseClicked to map a click back to a page.
        for (int slot = 0; slot < pages.size(); slot++) {
            int i = pages.get(slot);
            int bx = pageButtonX(slot, pages.size());
            int by = y + 3;
            boolean sel = i == page;
            boolean hover = Draw.in(mx, my, bx, by, 60, 14);
            // Hover and selection use the same fill; only the gold frame and gold label mark the
            // selected page.
            Draw.panel(g, bx, by, 60, 14, sel ? Draw.PANEL_HI : (hover ? Draw.PANEL_HI : Draw.PANEL), sel ? Draw.GOLD : Draw.FRAME);
            g.drawCenteredString(font, Component.translatable(PAGE_KEYS[i]), bx + 30, by + 3,
                    sel ? Draw.GOLD : 0xFFEDE6F7);
        }

        // The pocket and magnet pages draw themselves and skip the category pane and the row list.
        if (page == 2) { pocket.render(g, mx, my); return; }
        if (page == 3) { magnet.render(g, mx, my); return; }

        renderSide(g, mx, my);
        int top = top();
        // The visible list height, from the list top to 4 pixels above the panel bottom.
        int viewH = y + h - top - 4;
        int lx = listX();
        int rw = x + w - 6 - lx;
        // The scroll is clamped once per frame. Wheel input can overshoot, and the clamp pulls it
        // back. A list shorter than the view is held at 0.
        scroll = Mth.clamp(scroll, 0, Math.max(0, listHeight() - viewH));

        // A faint separator between the category pane and the list.
        g.fill(x + 100 + 3, top, x + 100 + 4, y + h - 4, Draw.alpha(Draw.FRAME, 140));

        List<Line> lines = lines();
        if (lines.isEmpty()) {
            g.drawString(font, Component.translatable("quintessence.setting.no_results"), lx + 4, top + 4, 0xFFB0A4C6, false);
        }

        // Clips drawing to the list area so rows that are partly scrolled out are cut at its
        // edges.
        g.enableScissor(lx - 2, top, x + w - 2, top + viewH);
        for (Line l : lines) {
            int ly = top + l.y() - scroll;
            // Skips entries entirely above or below the view; the ones at the edges are still
            // drawn and clipped.
            if (ly + ROW + 2 < top || ly > top + viewH) continue;
            if (l.row() == null) {
                g.drawString(font, Component.translatable(catKey(l.category())), lx + 2, ly + 3, Draw.GOLD, false);
                g.fill(lx, ly + 12, lx + rw, ly + 13, Draw.alpha(Draw.FRAME, 160));
                continue;
            }
            // Hover also requires the cursor to be inside the view, so a row scrolled under the
            // clip edge does not react.
            boolean hover = Draw.in(mx, my, lx, ly, rw, ROW + 1) && my >= top && my < top + viewH;
            if (hover) g.fill(lx, ly, lx + rw, ly + ROW + 2 - 1, Draw.alpha(Draw.FRAME, 60));
            g.drawString(font, Component.translatable(nameKey(l.row())), lx + 6, ly + 4, 0xFFEDE6F7, false);
            // The control takes the right 96 pixels of the row, ending 4 pixels before the row's
            // right edge.
            control(g, l.row(), lx + rw - RIGHT - 4, ly + 1, hover, mx, my);
            if (hover) {
                tooltip(List.of(Component.translatable(nameKey(l.row())).withColor(Draw.GOLD),
                        Component.translatable(nameKey(l.row()) + ".desc")));
            }
        }
        g.disableScissor();
    }

    /// The category pane: the sections of the current page, plus reset for settings.
    private void renderSide(GuiGraphics g, int mx, int my) {
        // Categories start 18 pixels below top(), below the 14-pixel search box, and each takes
        // ROW pixels.
        int cy = top() + 18;
        String current = category();
        boolean searching = !query.isBlank();
        for (String c : categories()) {
            // No category is marked while searching, since the list then spans all of them.
            boolean sel = c.equals(current) && !searching;
            boolean hover = Draw.in(mx, my, x + 4, cy, 96, 14);
            if (sel || hover) {
                g.fill(x + 4, cy, x + 100, cy + ROW - 1, Draw.alpha(sel ? Draw.FRAME_HI : Draw.FRAME, sel ? 70 : 50));
            }
            if (sel) g.fill(x + 4, cy, x + 6, cy + ROW - 1, Draw.GOLD);
            g.drawString(font, Component.translatable(catKey(c)), x + 10, cy + 3,
                    sel ? Draw.GOLD : 0xFFEDE6F7, false);
            cy += ROW;
        }
        // The reset button is drawn only on the settings page, pinned 20 pixels above the panel
        // bottom, matching the hit box in mouseClicked.
        if (page == 0) {
            int by = y + h - 20;
            boolean hover = Draw.in(mx, my, x + 4, by, 96, 14);
            Draw.panel(g, x + 4, by, 96, 14, hover ? Draw.PANEL_HI : Draw.PANEL, Draw.FRAME);
            g.drawCenteredString(font, Component.translatable("quintessence.setting.reset"), x + 4 + 48, by + 3, 0xFFB0A4C6);
            if (hover) tooltip(Component.translatable("quintessence.setting.reset.desc"));
        }
    }

    /**
     * Width of the control area on the right of each row; control and the hit tests in
     * mouseClicked both assume it.
     */
    private static final int RIGHT = 96;

    private void control(GuiGraphics g, Row r, int cx, int cy, boolean hover, int mx, int my) {
        // The control height; each control is laid out from cx across the RIGHT-wide area and
        // aligned to its right edge.
        int ch = 14;
        switch (r.kind()) {
            case TOGGLE -> {
                boolean on = r.on().getAsBoolean();
                int sw = 26;
                // The switch sits flush with the right edge, and its text is drawn to the left of
                // it.
                int sx = cx + RIGHT - sw;
                Draw.panel(g, sx, cy + 1, sw, ch - 2, on ? 0xFF1E4A38 : Draw.PANEL, on ? 0xFF7FE3B0 : Draw.FRAME);
                // The 7-pixel knob sits at the right end when on and at the left end when off.
                int kx = on ? sx + sw - 9 : sx + 2;
                g.fill(kx, cy + 3, kx + 7, cy + ch - 3, on ? 0xFF7FE3B0 : 0xFFB0A4C6);
                String t = r.value().get();
                g.drawString(font, t, sx - 4 - font.width(t), cy + 3, on ? 0xFF7FE3B0 : 0xFFB0A4C6, false);
            }
            case SLIDER -> {
                Slide sl = r.slide();
                int tw = 62;
                int tx = cx + RIGHT - tw;
                // The fraction of the range that the value has reached, held to 0..1. For example,
                // 100 on a 0..200 range gives 0.5, which fills 31 of the 62 track pixels.
                double f = Mth.clamp((sl.get().getAsDouble() - sl.min()) / (sl.max() - sl.min()), 0, 1);
                g.fill(tx, cy + ch / 2 - 1, tx + tw, cy + ch / 2 + 1, Draw.alpha(Draw.FRAME, 220));
                g.fill(tx, cy + ch / 2 - 1, tx + (int) (tw * f), cy + ch / 2 + 1, Draw.GOLD);
                // The knob is centred on the filled end. It shows the hover colour while it is
                // being dragged or while the cursor is near the track.
                int kx = tx + (int) (tw * f) - 2;
                g.fill(kx, cy + 2, kx + 5, cy + ch - 1, dragging == sl || (hover && Draw.in(mx, my, tx - 3, cy, tw + 6, ch)) ? Draw.FRAME_HI : 0xFFEDE6F7);
                String t = sl.text().apply(sl.get().getAsDouble());
                g.drawString(font, t, tx - 5 - font.width(t), cy + 3, 0xFF7FE3B0, false);
            }
            case NUMBER -> {
                // A 14-pixel minus button, a 38-pixel field starting at +16 and a 14-pixel plus
                // button at +56 make 70 pixels. mouseClicked uses the same offsets.
                int bx = cx + RIGHT - 70;
                boolean edit = editing == r;
                Draw.panel(g, bx, cy, 14, ch, hover && Draw.in(mx, my, bx, cy, 14, ch) ? Draw.PANEL_HI : Draw.PANEL, Draw.FRAME);
                g.drawCenteredString(font, "-", bx + 7, cy + 3, 0xFFEDE6F7);
                Draw.panel(g, bx + 16, cy, 38, ch, edit ? Draw.PANEL_HI : Draw.PANEL, edit ? Draw.GOLD : Draw.FRAME);
                // While editing, the typed text is shown with a cursor that blinks every 500 ms,
                // in place of the stored value.
                String t = edit ? editText + (System.currentTimeMillis() / 500 % 2 == 0 ? "_" : " ")
                        : r.value().get();
                g.drawCenteredString(font, t, bx + 35, cy + 3, edit ? 0xFFEDE6F7 : 0xFF7FE3B0);
                Draw.panel(g, bx + 56, cy, 14, ch, hover && Draw.in(mx, my, bx + 56, cy, 14, ch) ? Draw.PANEL_HI : Draw.PANEL, Draw.FRAME);
                g.drawCenteredString(font, "+", bx + 63, cy + 3, 0xFFEDE6F7);
            }
            case TEXT -> {
                int bw = 136;
                // The field is 136 pixels wide and is aligned to the control's right edge.
                int bx = cx + RIGHT - bw;
                boolean edit = editing == r;
                Draw.panel(g, bx, cy, bw, ch, edit ? Draw.PANEL_HI : Draw.PANEL, edit ? Draw.GOLD : Draw.FRAME);
                String t = edit ? editText + (System.currentTimeMillis() / 500 % 2 == 0 ? "_" : " ")
                        : r.value().get();
                // Cut to the field's width.
                g.drawString(font, font.plainSubstrByWidth(t, bw - 6), bx + 3, cy + 3,
                        edit ? 0xFFEDE6F7 : (coordsText.isBlank() ? 0xFFB0A4C6 : 0xFF7FE3B0), false);
            }
            default -> {
                String v = r.value().get();
                boolean cheat = page == 1;
                // The button grows with its label but is never narrower than 70 pixels; the cheat
                // labels come from translations and can differ in width.
                int bw = Math.max(70, font.width(v) + 22);
                int bx = cx + RIGHT - bw;
                Draw.panel(g, bx, cy, bw, ch, hover ? Draw.PANEL_HI : Draw.PANEL, Draw.FRAME);
                // A cheat button turns red without operator rights or while it waits for its second press.
                int colour = !cheat || (operator() && !isArmed(r.id())) ? 0xFF7FE3B0 : 0xFFE06C6C;
                g.drawCenteredString(font, v, bx + bw / 2, cy + 3, colour);
                if (r.kind() == Kind.CHOICE) {
                    // The arrows tell a click "next" from "previous" without spending a word.
                    g.drawString(font, "<", bx + 3, cy + 3, 0xFFB0A4C6, false);
                    g.drawString(font, ">", bx + bw - 3 - font.width(">"), cy + 3, 0xFFB0A4C6, false);
                }
            }
        }
    }

    private Row rowAt(double mx, double my) {
        int top = top();
        int viewH = y + h - top - 4;
        int lx = listX();
        // Points outside the list view or right of the rows return null; the category pane and the
        // scissored margins never hit a row.
        if (my < top || my >= top + viewH || mx < lx || mx > x + w - 6) return null;
        for (Line l : lines()) {
            // Only rows can be hit, not headings. The 16-pixel band matches the hover fill drawn
            // in render.
            if (l.row() != null && my >= top + l.y() - scroll && my < top + l.y() - scroll + ROW + 2 - 1) {
                return l.row();
            }
        }
        return null;
    }

    private int trackX() {
        // The same position as the track that control draws: the panel's right edge less 6, less
        // the 4-pixel row margin, less the 62-pixel track.
        return x + w - 6 - 4 - 62;
    }

    /// Writes a slider from an x position on its track, snapped to its step.
    private void setSlider(Slide sl, double mx) {
        // The handle's fraction is measured from the track start, so positions left or right of
        // the track give the minimum or the maximum.
        double f = Mth.clamp((mx - trackX()) / 62.0, 0, 1);
        double v = sl.min() + f * (sl.max() - sl.min());
        // Snaps to the step. For example, on 50..200 with step 10, a point halfway along gives
        // 125, then 12.5 rounds up to 13, so the value becomes 130.
        v = Math.round(v / sl.step()) * sl.step();
        sl.set().accept(Mth.clamp(v, sl.min(), sl.max()));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Page buttons are tested first and on every page, so they work even while the pocket or
        // magnet page owns the rest of the input.
        List<Integer> pages = visiblePages();
        for (int slot = 0; slot < pages.size(); slot++) {
            if (Draw.in(mx, my, pageButtonX(slot, pages.size()), y + 3, 60, 14)) {
                int i = pages.get(slot);
                // Clicking the current page only consumes the click. Switching pages clears the
                // per-page state and refreshes the screen, which runs init again for the new page.
                if (page != i) {
                    page = i;
                    scroll = 0;
                    query = "";
                    editing = null;
                    screen.refresh();
                }
                return true;
            }
        }
        // The pocket and magnet pages take all other clicks, and their result is returned as is.
        if (page == 2) return pocket.click(mx, my, button);
        if (page == 3) return magnet.click(mx, my, button);
        // Category list
        int cy = top() + 18;
        // The hit boxes match the rows that renderSide draws, starting 18 pixels below top() with
        // ROW pixels each.
        for (String c : categories()) {
            if (Draw.in(mx, my, x + 4, cy, 96, 14)) {
                chosen[chosenIndex()] = c;
                query = "";
                if (search != null) search.setValue("");
                scroll = 0;
                return true;
            }
            cy += ROW;
        }
        if (page == 0 && Draw.in(mx, my, x + 4, y + h - 20, 96, 14)) {
            String cat = category();
            // Resets only the rows of the selected category. Rows without a reset action, such as
            // server switches and plain buttons, are skipped.
            for (Row r : rows) if (r.category().equals(cat) && r.reset() != null) r.reset().run();
            return true;
        }
        // Found before the edit check so a click on the field being edited keeps the edit open.
        Row r = rowAt(mx, my);
        // Any click away from the edited row commits it, including a click on an empty area or
        // with a button that is otherwise ignored.
        if (editing != null && editing != r) commitEdit();
        // Only the left and right buttons drive rows; buttons above 1 fall through to the screen.
        if (r == null || button > 1) return false;
        if (r.kind() == Kind.NUMBER) {
            // The same 70-pixel group that control draws at the right end of the row.
            int bx = x + w - 6 - 4 - 70;
            if (mx >= bx && mx < bx + 14) r.change().accept(-1);
            else if (mx >= bx + 56 && mx < bx + 70) r.change().accept(1);
            else if (mx >= bx + 16 && mx < bx + 54 && editing != r) {
                editing = r;
                // The field starts from the current value, so typing appends to it. Backspace is
                // needed to replace it.
                editText = r.value().get();
            }
            return true;
        }
        if (r.kind() == Kind.TEXT) {
            if (editing != r) {
                editing = r;
                // Starts from the stored coordinates, so an earlier entry can be changed and sent
                // again.
                editText = coordsText;
            }
            return true;
        }
        if (r.kind() == Kind.SLIDER) {
            // Only a left click on or near the track moves the handle.
            if (button == 0 && mx >= trackX() - 4) {
                // The drag is recorded before the first write, so mouseDragged keeps moving this
                // slider and mouseReleased saves it once.
                dragging = r.slide();
                setSlider(r.slide(), mx);
            }
            return true;
        }
        // Right click steps back, left click steps forward; toggles and cheats ignore the
        // direction.
        r.change().accept(button == 1 ? -1 : 1);
        return true;
    }

    /// Text typed into the number or coordinate field being edited.
    private String editText = "";

    private void commitEdit() {
        Row r = editing;
        // The field is cleared before the value is written, so a failure below still ends the
        // edit.
        editing = null;
        if (r == null) return;
        if (r.kind() == Kind.TEXT) {
            // The text is kept as typed, even when it is not a valid position yet.
            coordsText = editText.trim();
            // Committing the field also sends the tp, so an empty entry only clears the stored
            // text.
            sendCoords();
            return;
        }
        try {
            // A typed "-" alone or an empty field fails to parse and leaves the value unchanged.
            // "1500" is clamped to 1000 on the NUMBER range, then written and saved.
            int v = Mth.clamp(Integer.parseInt(editText.trim()), (int) r.slide().min(), (int) r.slide().max());
            r.slide().set().accept(v);
            r.slide().commit().run();
        } catch (NumberFormatException ignored) {}
    }

    @Override
    public boolean typing() {
        // While a field is open, the screen is told that keys belong to this tab.
        return editing != null;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Characters are taken only while editing; otherwise they go to the search box or the
        // screen.
        if (editing == null) return false;
        if (editing.kind() == Kind.TEXT) {
            // A position is several numbers plus the spaces and tilde the command takes between
            // them, so the filter is on what can appear in one, not on a single value's shape.
            if (Character.isDigit(c) || c == '-' || c == '~' || c == '.' || c == ' ') {
                // Caps the entry at 40 characters; characters that fail the filter are dropped but
                // still consumed.
                if (editText.length() < 40) editText = editText + c;
            }
            return true;
        }
        // At most four digits, not counting the minus sign, so the widest entry is "-9999", which
        // commitEdit then clamps.
        if (Character.isDigit(c) && editText.replace("-", "").length() < 4) {
            editText = editText + c;
        } else if (c == '-' && editText.isEmpty()) {
            // A minus sign is accepted only as the first character.
            editText = "-";
        }
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (editing == null) return false;
        switch (key) {
            // Three key codes commit the edit, the same path that a click elsewhere takes.
            case 257, 335, 258 -> commitEdit();
            // This code drops the edit without writing, so the stored value and the coordinates
            // keep what they held.
            case 256 -> editing = null;
            case 259 -> {
                // Removes the last character; on an empty field this does nothing.
                if (!editText.isEmpty()) editText = editText.substring(0, editText.length() - 1);
            }
            default -> {}
        }
        // Every key is consumed while editing, so typing cannot also trigger the screen's own key
        // actions.
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging == null) return false;
        // Every drag event goes to the recorded slider, whichever button moves, and the value is
        // only previewed until the release.
        setSlider(dragging, mx);
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (dragging == null) return false;
        // Saves the last position once, after a drag that may have written many values.
        dragging.commit().run();
        // Cleared after the save, so a later release without a press returns false.
        dragging = null;
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (page == 2) return pocket.scrolled(mx, my, sy);
        if (page == 3) return magnet.scrolled(mx, my, sy);
        Row r = rowAt(mx, my);
        // The wheel over a slider row changes the value instead of scrolling the list.
        if (r != null && r.kind() == Kind.SLIDER) {
            Slide sl = r.slide();
            // One step per wheel event, whatever its size, held to the slider's range and saved at
            // once.
            sl.set().accept(Mth.clamp(
                    sl.get().getAsDouble() + (sy > 0 ? 1 : -1) * sl.step(), sl.min(), sl.max()));
            sl.commit().run();
            return true;
        }
        // Scrolls 17 pixels per wheel unit; going past either end is corrected by the clamp in the
        // next render.
        scroll -= (int) (sy * (ROW + 2));
        return true;
    }
}
