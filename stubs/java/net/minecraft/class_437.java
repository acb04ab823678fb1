// Stand-in for Minecraft's Screen (class_437): sized and given the client on opening, then
// method_25426 adds its widgets; renders its widgets; routes a click to the widget under the mouse.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> widgets = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        widgets.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void method_41843() {
        widgets.clear();
        method_25426();
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 widget : widgets) {
            widget.render(context);
        }
    }

    /**
     * renderBackground in its 1.20.1 form: draws the dimmed backdrop, which render does not draw.
     */
    public void method_25420(class_332 context) {
        context.drawHudPiece("background", 0, 0);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void mouseClicked(double mouseX, double mouseY) {
        for (class_339 widget : List.copyOf(widgets)) {
            if (widget.field_22763 && widget.isMouseOver(mouseX, mouseY)) {
                widget.onClick(mouseX);
                return;
            }
        }
    }

    public String describe() {
        return getClass().getSimpleName() + ": " + field_22785.getString();
    }

    public List<class_339> widgets() {
        return widgets;
    }
}
