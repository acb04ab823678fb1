// Stand-in for Minecraft's Window (class_1041): its scaled size.
package net.minecraft;

public final class class_1041 {
    private final int scaledWidth;
    private final int scaledHeight;

    /**
     * Set once here; Minecraft's Window recomputes its scaled size whenever the framebuffer or
     * scale factor changes.
     */
    class_1041(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }
}
