// Stand-in for CraftTweaker's CraftTweakerAPI: plain, written from this mod's calls.
package com.blamejared.crafttweaker.api;

import com.blamejared.crafttweaker.api.action.base.IAction;

public final class CraftTweakerAPI {
    private CraftTweakerAPI() {}

    public static void apply(IAction action) {
        StandInCraftTweaker.ACTIONS.add(action);
        action.apply();
    }
}
