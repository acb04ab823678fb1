/*
 * Holds one static HUD-hidden flag shared across the client. It is volatile, so a write on one
 * thread is seen by reads on other threads.
 */
package com.tordebex.expviewer;

public final class ExpViewerRuntimeState {
    private static volatile boolean expviewer$hudHidden = false;

    private ExpViewerRuntimeState() {
    }

    public static boolean isHudHidden() {
        return expviewer$hudHidden;
    }

    public static void setHudHidden(boolean hidden) {
        expviewer$hudHidden = hidden;
    }

    public static void toggleHudHidden() {
        expviewer$hudHidden = !expviewer$hudHidden;
    }
}
