package com.tordebex.expviewer.version;

/**
 * Strategy for turning a level plus fractional progress into total experience, with one
 * implementation chosen per game version.
 */
public interface VersionBridge {
    /**
     * Converts level, progress and level span into total experience.
     *
     * @param level current level
     * @param progress progress towards the next level in [0,1]
     * @param experienceToNextLevel experience needed for the level->level+1 span
     * @return total experience
     */
    int toTotalExperience(int level, float progress, int experienceToNextLevel);
}
