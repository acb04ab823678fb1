// Stand-in for Minecraft's SharedConstants (class_155): the running game version.
package net.minecraft;

public final class class_155 {
    private static final class_6489 GAME_VERSION = new class_6489("1.21.1");

    private class_155() {
    }

    public static class_6489 method_16673() {
        return GAME_VERSION;
    }
}
