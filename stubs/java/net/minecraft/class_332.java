// Stand-in for Minecraft's DrawContext (class_332): nothing is rendered; every draw is printed as one
// line, at the place where it lands on screen after the JOML matrix stack. Texture draws take the
// render layer from a factory, as from 1.21.2 on, print the texture that layer binds, and report the
// alpha of RenderSystem's shader colour.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;
import java.util.function.Function;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = place(x, y);
        System.out.printf(Locale.ROOT, "[draw] text \"%s\" %d %d #%08X%n", text, Math.round(at.x), Math.round(at.y), color);
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        method_51433(textRenderer, text.getString(), x, y, color, true);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        String string = text.getString();
        method_51433(textRenderer, string, centerX - textRenderer.method_1727(string) / 2, y, color, true);
    }

    public void method_25293(Function<class_2960, class_1921> layers, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        class_1921 layer = layers.apply(texture);
        Vector2f at = place(x, y);
        Vector2f end = place(x + width, y + height);
        System.out.printf(Locale.ROOT, "[draw] texture %s %d %d %d %d uv %d %d region %d %d of %d %d alpha %.2f%n",
                layer.texture(), Math.round(at.x), Math.round(at.y), Math.round(end.x - at.x), Math.round(end.y - at.y),
                Math.round(u), Math.round(v), regionWidth, regionHeight, textureWidth, textureHeight,
                RenderSystem.getShaderColor()[3]);
    }

    void drawWidget(String kind, class_2561 label, int x, int y, int width, int height) {
        Vector2f at = place(x, y);
        System.out.printf(Locale.ROOT, "[draw] widget %s \"%s\" %d %d %d %d%n", kind, label.getString(),
                Math.round(at.x), Math.round(at.y), width, height);
    }

    void drawHudPiece(String piece, int x, int y) {
        Vector2f at = place(x, y);
        System.out.printf(Locale.ROOT, "[draw] vanilla %s %d %d%n", piece, Math.round(at.x), Math.round(at.y));
    }

    private Vector2f place(int x, int y) {
        return matrices.transformPosition(new Vector2f(x, y));
    }
}
