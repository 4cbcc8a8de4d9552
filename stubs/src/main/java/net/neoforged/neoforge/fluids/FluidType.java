// Stand-in for NeoForge's FluidType: plain, written from this mod's calls.
package net.neoforged.neoforge.fluids;

/** A fluid's kind; nothing here reads its properties, so they are taken and not kept. */
public class FluidType {
    /**
     * The properties passed in are dropped, and their setters below only return this; NeoForge's
     * FluidType keeps these values and reports them through getters such as getDensity.
     */
    public FluidType(Properties p) {
    }

    public static final class Properties {
        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            return this;
        }

        public Properties density(int density) {
            return this;
        }

        public Properties viscosity(int viscosity) {
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            return this;
        }

        public Properties canPushEntity(boolean canPushEntity) {
            return this;
        }

        public Properties supportsBoating(boolean supportsBoating) {
            return this;
        }

        public Properties canHydrate(boolean canHydrate) {
            return this;
        }

        public Properties fallDistanceModifier(float fallDistanceModifier) {
            return this;
        }
    }
}
