// Stand-in for Minecraft's ClickableWidget (class_339): position, size, label and the active flag.
package net.minecraft;

public abstract class class_339 {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    public boolean field_22763 = true;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_25368() {
        return width;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    protected abstract void onClick(double mouseX);

    protected abstract String kind();

    /**
     * Only the bounds are tested here, while Minecraft's isMouseOver also requires the widget to
     * be active and visible.
     */
    boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    void render(class_332 context) {
        context.drawWidget(kind(), message, x, y, width, height);
    }

    public String describe() {
        return String.format("%s \"%s\" %d %d %d %d %s", kind(), message.getString(), x, y, width, height,
                field_22763 ? "active" : "inactive");
    }
}
