// Stand-in for JEI's IFocusGroup: plain, written from this mod's calls.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
