// Stand-in for Fabric API's KeyBindingHelper: a key binding takes key presses from the moment it is
// created (see class_304), so registering hands it back as it is.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return keyBinding;
    }
}
