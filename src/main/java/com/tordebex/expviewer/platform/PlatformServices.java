/*
 * Holds one FabricPlatformBridge created at class load and returns that same instance to every
 * caller.
 */
package com.tordebex.expviewer.platform;

public final class PlatformServices {
    private static final PlatformBridge BRIDGE = new FabricPlatformBridge();

    private PlatformServices() {
    }

    public static PlatformBridge get() {
        return BRIDGE;
    }
}
