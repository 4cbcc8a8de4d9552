// Stand-in for CraftTweaker's host part (StandInCraftTweaker): plain, written from this mod's calls.
package com.blamejared.crafttweaker.api;

import com.blamejared.crafttweaker.api.action.base.IAction;
import com.blamejared.crafttweaker.api.annotation.ZenRegister;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import java.util.ArrayList;
import java.util.Collection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModList;

import org.openzen.zencode.java.ZenCodeGlobals;
import org.openzen.zencode.java.ZenCodeType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import net.neoforged.fml.loading.StandInLoader;

public final class StandInCraftTweaker {
    private static final Logger LOG = LoggerFactory.getLogger("crafttweaker");

    /** Script type name (e.g. "mods.quintessence.Crushing") to its class. */
    public static final Map<String, Class<?>> TYPES = new LinkedHashMap<>();
    /** Script type name to its @ZenCodeType.Method methods, by script name. */
    public static final Map<String, Map<String, Method>> METHODS = new LinkedHashMap<>();
    /** Script globals (@ZenCodeGlobals.Global static fields) by name. */
    public static final Map<String, Object> GLOBALS = new LinkedHashMap<>();
    public static final List<IAction> ACTIONS = new ArrayList<>();
    public static final List<RecipeHolder<?>> RECIPES = new ArrayList<>();
    public static final List<Throwable> ERRORS = new ArrayList<>();

    private StandInCraftTweaker() {}

    /** When "crafttweaker" is named in stand-in.mods, registers every @ZenRegister class of the mod files. */
    public static void load() {
        if (!ModList.get().isLoaded("crafttweaker")) return;
        for (Collection<?> c : List.of(ACTIONS, RECIPES, ERRORS)) c.clear();
        TYPES.clear();
        METHODS.clear();
        GLOBALS.clear();
        for (Class<?> c : StandInLoader.annotated(ZenRegister.class)) {
            try {
                ZenCodeType.Name name = c.getAnnotation(ZenCodeType.Name.class);
                String type = name != null ? name.value() : c.getName();
                TYPES.put(type, c);
                Map<String, Method> methods = new LinkedHashMap<>();
                for (Method m : c.getDeclaredMethods()) {
                    ZenCodeType.Method zen = m.getAnnotation(ZenCodeType.Method.class);
                    if (zen != null) methods.put(zen.value().isEmpty() ? m.getName() : zen.value(), m);
                }
                METHODS.put(type, methods);
                for (Field f : c.getDeclaredFields()) {
                    ZenCodeGlobals.Global global = f.getAnnotation(ZenCodeGlobals.Global.class);
                    if (global != null && Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        GLOBALS.put(global.value().isEmpty() ? f.getName() : global.value(), f.get(null));
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                ERRORS.add(e);
                LOG.error("Registering {} for scripts failed", c.getName(), e);
            }
        }
    }

    /** Calls a script method of a registered type, as a script would (static, or on the given receiver). */
    public static Object call(String type, String method, Object receiver, Object... args) throws ReflectiveOperationException {
        Method m = METHODS.get(type).get(method);
        return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : receiver, args);
    }
}
