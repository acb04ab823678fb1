// Stand-in for Minecraft's Enchantments: the enchantments the stand-in client can put on an item.
package net.minecraft.enchantment;

import net.minecraft.class_1887;

public final class Enchantments {
    public static final class_1887 MENDING = new class_1887();

    private Enchantments() {
    }
}
