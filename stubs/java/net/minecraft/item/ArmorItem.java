// Stand-in for Minecraft's ArmorItem: the item kind worn in the armor slots.
package net.minecraft.item;

import net.minecraft.class_1792;

public class ArmorItem extends class_1792 {
    public ArmorItem(String id) {
        super(id);
    }
}
