// Stand-in for Curios' ICuriosItemHandler: plain, written from this mod's calls.
package top.theillusivec4.curios.api.type.capability;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class ICuriosItemHandler {
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public Map<String, ICurioStacksHandler> getCurios() {
        return curios;
    }
}
