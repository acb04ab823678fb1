// Stand-in for Minecraft's experience bar update packet (class_2748): level and bar progress.
package net.minecraft;

public class class_2748 {
    private final float barProgress;
    private final int experienceLevel;

    public class_2748(float barProgress, int experienceLevel) {
        this.barProgress = barProgress;
        this.experienceLevel = experienceLevel;
    }

    public float getBarProgress() {
        return barProgress;
    }

    public int getExperienceLevel() {
        return experienceLevel;
    }
}
