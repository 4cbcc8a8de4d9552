// Stand-in for Curios' ICurioStacksHandler: plain, written from this mod's calls.
package top.theillusivec4.curios.api.type.inventory;

public class ICurioStacksHandler {
    private final IDynamicStackHandler stacks;

    public ICurioStacksHandler(int size) {
        this.stacks = new IDynamicStackHandler(size);
    }

    public IDynamicStackHandler getStacks() {
        return stacks;
    }
}
