// Stand-in for Minecraft's EnchantmentScreen (class_486).
package net.minecraft;

public class class_486 extends class_437 {
    public class_486() {
        super(class_2561.method_43470("Enchant"));
    }
}
