/*
 * Turns a level plus fractional progress into total experience, using a three-piece quadratic for
 * the points needed to reach the start of the level.
 */
package com.tordebex.expviewer.version.v1_20_1;

import com.tordebex.expviewer.version.VersionBridge;

public final class VersionBridge1201 implements VersionBridge {
    @Override
    public int toTotalExperience(int level, float progress, int experienceToNextLevel) {
        // The span is clamped to at least 1 before scaling. For example, level 10, progress 0.5
        // and span 27 give 160 + round(13.5) = 174.
        return getLevelBaseXp(level) + Math.round(progress * Math.max(experienceToNextLevel, 1));
    }

    private static int getLevelBaseXp(int level) {
        if (level <= 16) {
            return level * level + 6 * level;
        } else if (level <= 31) {
            return (int)(2.5 * level * level - 40.5 * level + 360.0);
        }
        return (int)(4.5 * level * level - 162.5 * level + 2220.0);
    }
}
