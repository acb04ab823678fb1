/*
 * Turns a level plus fractional progress into total experience, using the same three-piece
 * quadratic for the points at the start of the level.
 */
package com.tordebex.expviewer.version.v1_21_x;

import com.tordebex.expviewer.version.VersionBridge;

public final class VersionBridge121x implements VersionBridge {
    @Override
    public int toTotalExperience(int level, float progress, int experienceToNextLevel) {
        // Level 20 falls in the middle band: 1000 - 810 + 360 = 550. With progress 0.25 and span
        // 42, round(10.5) = 11, so the total is 561.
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
