// Stand-in for Minecraft's SliderWidget (class_357): a click sets the value (0..1) from where the
// mouse is along the slider, then the value is applied and the label updated.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    @Override
    protected void onClick(double mouseX) {
        field_22753 = Math.max(0.0D, Math.min(1.0D, (mouseX - (x + 4)) / (double) (width - 8)));
        method_25344();
        method_25346();
    }

    @Override
    protected String kind() {
        return "slider";
    }

    protected abstract void method_25346();

    protected abstract void method_25344();
}
