// Stand-in for GeckoLib's GeoEntity: plain, written from this mod's calls.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
