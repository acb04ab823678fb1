/*
 * Abstracts the platform for the configuration directory and a development-environment check.
 */
package com.tordebex.expviewer.platform;

import java.nio.file.Path;

public interface PlatformBridge {
    Path getConfigDir();
    boolean isDevelopmentEnvironment();
}
