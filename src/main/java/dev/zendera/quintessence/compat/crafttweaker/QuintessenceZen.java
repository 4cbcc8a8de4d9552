/*
 * Gives CraftTweaker scripts static functions under mods.quintessence.Quintessence for a server
 * player's mana, known spells and elements, ap value and stats, and for building scrolls and
 * casting. Each method passes its arguments unchanged to the ScriptApi method of the same name and
 * returns its result. Only scroll converts anything: it wraps the vanilla stack that ScriptApi
 * returns in a CraftTweaker IItemStack. The class holds no state.
 */
package dev.zendera.quintessence.compat.crafttweaker;

import com.blamejared.crafttweaker.api.annotation.ZenRegister;
import com.blamejared.crafttweaker.api.item.IItemStack;

import dev.zendera.quintessence.compat.script.ScriptApi;

import net.minecraft.server.level.ServerPlayer;

import org.openzen.zencode.java.ZenCodeType;

@ZenRegister
@ZenCodeType.Name("mods.quintessence.Quintessence")
public class QuintessenceZen {

    /**
     * Only static methods are used, so no instance is ever made.
     */
    private QuintessenceZen() {}

    @ZenCodeType.Method
    public static float mana(ServerPlayer player) { return ScriptApi.mana(player); }

    @ZenCodeType.Method
    public static float maxMana(ServerPlayer player) { return ScriptApi.maxMana(player); }

    @ZenCodeType.Method
    public static void setMana(ServerPlayer player, float amount) { ScriptApi.setMana(player, amount); }

    @ZenCodeType.Method
    public static void addMana(ServerPlayer player, float amount) { ScriptApi.addMana(player, amount); }

    @ZenCodeType.Method
    public static boolean knowsSpell(ServerPlayer player, String spell) { return ScriptApi.knowsSpell(player, spell); }

    @ZenCodeType.Method
    public static boolean knowsElement(ServerPlayer player, String element) { return ScriptApi.knowsElement(player, element); }

    @ZenCodeType.Method
    public static boolean learnSpell(ServerPlayer player, String spell) { return ScriptApi.learnSpell(player, spell); }

    @ZenCodeType.Method
    public static boolean learnElement(ServerPlayer player, String element) { return ScriptApi.learnElement(player, element); }

    @ZenCodeType.Method
    public static boolean forgetSpell(ServerPlayer player, String spell) { return ScriptApi.forgetSpell(player, spell); }

    @ZenCodeType.Method
    public static int ap(ServerPlayer player) { return ScriptApi.ap(player); }

    @ZenCodeType.Method
    public static void giveAp(ServerPlayer player, int amount) { ScriptApi.giveAp(player, amount); }

    @ZenCodeType.Method
    public static long stat(ServerPlayer player, String key) { return ScriptApi.stat(player, key); }

    @ZenCodeType.Method
    public static IItemStack scroll(String kind, String id, int tier) {
        // ScriptApi.scroll builds the vanilla stack from kind, id and tier; IItemStack.of turns it
        // into the type scripts handle.
        return IItemStack.of(ScriptApi.scroll(kind, id, tier));
    }

    @ZenCodeType.Method
    public static String cast(ServerPlayer player, int slot) { return ScriptApi.cast(player, slot); }
}
