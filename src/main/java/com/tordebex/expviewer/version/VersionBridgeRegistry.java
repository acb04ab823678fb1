/*
 * Picks the VersionBridge implementation that matches the running game's version string. resolve
 * gets the string by reflection on the version object returned by class_155.method_16673 and sends
 * anything starting with "1.21" to the 1.21 bridge and every other string to the 1.20.1 bridge.
 * Both bridges are built once when the class loads and are shared by all callers.
 */
package com.tordebex.expviewer.version;

import com.tordebex.expviewer.version.v1_20_1.VersionBridge1201;
import com.tordebex.expviewer.version.v1_21_x.VersionBridge121x;

import net.minecraft.class_155;
import net.minecraft.class_6489;

public final class VersionBridgeRegistry {
    private static final VersionBridge DEFAULT_BRIDGE = new VersionBridge1201();
    private static final VersionBridge BRIDGE_121X = new VersionBridge121x();

    private VersionBridgeRegistry() {
    }

    public static VersionBridge resolve() {
        String version = expviewer$resolveVersionString();
        if (version.startsWith("1.21")) {
            return BRIDGE_121X;
        }
        if (version.startsWith("1.20")) {
            return DEFAULT_BRIDGE;
        }
        return DEFAULT_BRIDGE;
    }

    /**
     * Tries getName, getId, then getReleaseTarget in that order; the first one that returns a
     * non-empty String wins, and a method that is absent or fails to invoke is skipped.
     */
    private static String expviewer$resolveVersionString() {
        class_6489 version = class_155.method_16673();
        String[] candidates = new String[]{"getName", "getId", "getReleaseTarget"};
        for (String methodName : candidates) {
            try {
                Object value = version.getClass().getMethod(methodName).invoke(version);
                if (value instanceof String && !((String) value).isEmpty()) {
                    return (String) value;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // When no accessor qualifies, the object's toString result is used, which may match
        // neither prefix and so lead to the default bridge.
        return String.valueOf(version);
    }
}
