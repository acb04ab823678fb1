// Stand-in for Minecraft's Enchantments (class_1893): the enchantments the stand-in client can put on
// an item.
package net.minecraft;

public final class class_1893 {
    public static final class_1887 field_9101 = new class_1887();

    private class_1893() {
    }
}
