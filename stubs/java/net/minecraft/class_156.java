// Stand-in for Minecraft's Util (class_156): the measuring clock, which only the stand-in client's
// "wait" command moves, so that runs repeat exactly.
package net.minecraft;

public final class class_156 {
    private static long clockMs;

    private class_156() {
    }

    public static long method_658() {
        return clockMs;
    }

    public static void advanceClock(long ms) {
        clockMs += ms;
    }
}
