// Stand-in for GeckoLib's GeoBone: plain, written from this mod's calls.
package software.bernie.geckolib.cache.object;

/**
 * Keeps only a name and X/Y rotation, unlike GeckoLib's fuller bone.
 */
public class GeoBone {
    private final String name;
    private float rotX;
    private float rotY;

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public float getRotX() {
        return rotX;
    }

    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }
}
