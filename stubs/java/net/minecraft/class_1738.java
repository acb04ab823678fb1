// Stand-in for Minecraft's ArmorItem (class_1738): the item kind worn in the armor slots.
package net.minecraft;

public class class_1738 extends class_1792 {
    public class_1738(String id) {
        super(id);
    }
}
