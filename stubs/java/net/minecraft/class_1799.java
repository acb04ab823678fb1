// Stand-in for Minecraft's ItemStack (class_1799): an item with its damage and enchantments. Every
// item the stand-in client hands out is damageable.
package net.minecraft;

import java.util.Set;

public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, 0, Set.of());

    private final class_1792 item;
    private final int damage;
    private final Set<class_1887> enchantments;

    public class_1799(class_1792 item, int damage, Set<class_1887> enchantments) {
        this.item = item;
        this.damage = damage;
        this.enchantments = enchantments;
    }

    public boolean method_7960() {
        return item == null;
    }

    public boolean method_7963() {
        return item != null;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7919() {
        return damage;
    }

    public boolean hasEnchantment(class_1887 enchantment) {
        return enchantments.contains(enchantment);
    }
}
