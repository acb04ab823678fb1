// Stand-in for Minecraft's RenderLayer (class_1921): how a draw is rendered; a GUI texture layer
// binds the texture it is made for.
package net.minecraft;

public record class_1921(class_2960 texture) {
    public static class_1921 getGuiTextured(class_2960 texture) {
        return new class_1921(texture);
    }
}
