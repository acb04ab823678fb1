// Stand-in for Minecraft's GameVersion (class_6489): its name, e.g. 1.21.1.
package net.minecraft;

public final class class_6489 {
    private final String name;

    class_6489(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
