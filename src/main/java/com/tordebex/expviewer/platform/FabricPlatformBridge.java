/*
 * Answers the platform questions, where config files go and whether the game runs in development,
 * by asking the running FabricLoader instance on each call.
 */
package com.tordebex.expviewer.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric implementation of the platform hooks, backed by FabricLoader.
 */
public final class FabricPlatformBridge implements PlatformBridge {
    @Override
    public Path getConfigDir() {
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }
}
