/*
 * Holds one level-up particle as immutable values: spawn position, horizontal drift, rise
 * distance, pixel size, spawn time, start delay, lifetime and peak alpha.
 */
package com.tordebex.expviewer.xp;

public final class LevelUpParticle {
    public final float spawnX;
    public final float spawnY;
    public final float driftX;
    public final float riseDistance;
    public final int size;
    public final long spawnTimeMs;
    public final int delayMs;
    public final int lifetimeMs;
    public final float maxAlpha;

    /**
     * Stores the arguments exactly as given, without validation or clamping, so callers must pass
     * consistent times, sizes and alpha.
     */
    public LevelUpParticle(float spawnX, float spawnY, float driftX, float riseDistance, int size, long spawnTimeMs, int delayMs, int lifetimeMs, float maxAlpha) {
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.driftX = driftX;
        this.riseDistance = riseDistance;
        this.size = size;
        this.spawnTimeMs = spawnTimeMs;
        this.delayMs = delayMs;
        this.lifetimeMs = lifetimeMs;
        this.maxAlpha = maxAlpha;
    }
}
