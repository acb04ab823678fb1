// Stand-in for Minecraft's Item (class_1792) and its registry: one item per id, numbered in the
// order the ids are first used.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1792 {
    private static final List<class_1792> REGISTRY = new ArrayList<>();

    private final String id;

    protected class_1792(String id) {
        this.id = id;
    }

    public static int method_7880(class_1792 item) {
        return REGISTRY.indexOf(item);
    }

    public static class_1792 byId(String id, boolean armor) {
        for (class_1792 item : REGISTRY) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        class_1792 item = armor ? new class_1738(id) : new class_1792(id);
        REGISTRY.add(item);
        return item;
    }
}
