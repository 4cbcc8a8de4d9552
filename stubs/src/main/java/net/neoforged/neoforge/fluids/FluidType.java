// Stand-in for NeoForge's FluidType: plain, written from this mod's calls.
package net.neoforged.neoforge.fluids;

public class FluidType {
    private final String descriptionId;
    private final int lightLevel;
    private final int density;
    private final int temperature;
    private final int viscosity;
    private final boolean canSwim;
    private final boolean canDrown;
    private final boolean canExtinguish;
    private final boolean canPushEntity;
    private final boolean supportsBoating;
    private final boolean canHydrate;
    private final float fallDistanceModifier;
    private final double motionScale;

    public FluidType(Properties p) {
        this.descriptionId = p.descriptionId;
        this.lightLevel = p.lightLevel;
        this.density = p.density;
        this.temperature = p.temperature;
        this.viscosity = p.viscosity;
        this.canSwim = p.canSwim;
        this.canDrown = p.canDrown;
        this.canExtinguish = p.canExtinguish;
        this.canPushEntity = p.canPushEntity;
        this.supportsBoating = p.supportsBoating;
        this.canHydrate = p.canHydrate;
        this.fallDistanceModifier = p.fallDistanceModifier;
        this.motionScale = p.motionScale;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public int getTemperature() {
        return temperature;
    }

    public static final class Properties {
        private String descriptionId;
        private int lightLevel;
        private int density = 1000;
        private int temperature = 300;
        private int viscosity = 1000;
        private boolean canSwim = true;
        private boolean canDrown = true;
        private boolean canExtinguish;
        private boolean canPushEntity = true;
        private boolean supportsBoating;
        private boolean canHydrate;
        private float fallDistanceModifier = 0.5F;
        private double motionScale = 0.014D;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            this.canSwim = canSwim;
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            this.canDrown = canDrown;
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            this.canExtinguish = canExtinguish;
            return this;
        }

        public Properties canPushEntity(boolean canPushEntity) {
            this.canPushEntity = canPushEntity;
            return this;
        }

        public Properties supportsBoating(boolean supportsBoating) {
            this.supportsBoating = supportsBoating;
            return this;
        }

        public Properties canHydrate(boolean canHydrate) {
            this.canHydrate = canHydrate;
            return this;
        }

        public Properties fallDistanceModifier(float fallDistanceModifier) {
            this.fallDistanceModifier = fallDistanceModifier;
            return this;
        }

        public Properties motionScale(double motionScale) {
            this.motionScale = motionScale;
            return this;
        }
    }
}
