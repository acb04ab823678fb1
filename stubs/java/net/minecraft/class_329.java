// Stand-in for Minecraft's InGameHud (class_329): method_1753 draws the vanilla pieces the way the
// game calls them (status bars, mount health, the experience bar or a mount's jump bar, the level
// number, the held item tooltip); each piece is printed where it lands. The stand-in player rides
// nothing, so the experience bar is drawn and no mount piece.
package net.minecraft;

public class class_329 {
    private final class_310 client;

    public class_329(class_310 client) {
        this.client = client;
    }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        int x = client.method_22683().method_4486() / 2 - 91;
        method_1760(context);
        method_1741(context);
        renderExperienceBar(context, x);
        renderExperienceLevel(context, tickCounter);
        method_1749(context);
    }

    private void method_1760(class_332 context) {
        context.drawHudPiece("status_bars", width() / 2 - 91, height() - 39);
    }

    private void method_1741(class_332 context) {
        // Mount health: nothing to draw without a mount.
    }

    private void renderMountJumpBar(class_1316 mount, class_332 context, int x) {
        context.drawHudPiece("mount_jump_bar", x, height() - 29);
    }

    private void renderExperienceBar(class_332 context, int x) {
        context.drawHudPiece("experience_bar", x, height() - 29);
        int level = client.field_1724.field_7520;
        if (level > 0) {
            String text = Integer.toString(level);
            context.drawHudPiece("level \"" + text + "\"", (width() - client.field_1772.method_1727(text)) / 2, height() - 35);
        }
    }

    private void renderExperienceLevel(class_332 context, class_9779 tickCounter) {
        // The level number: the experience bar above has drawn it already.
    }

    private void method_1749(class_332 context) {
        context.drawHudPiece("held_item_tooltip", width() / 2, height() - 59);
    }


    private int width() {
        return client.method_22683().method_4486();
    }

    private int height() {
        return client.method_22683().method_4502();
    }
}
