// Stand-in for CraftTweaker's IAction: plain, written from this mod's calls.
package com.blamejared.crafttweaker.api.action.base;

public interface IAction {
    void apply();

    String describe();
}
