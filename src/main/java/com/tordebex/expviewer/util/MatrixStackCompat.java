/*
 * Applies push, pop, translate and scale to the object returned by class_332.method_51448, looking
 * up public methods by name on every call. This lets the same calls work whichever names and arity
 * that object's class offers. Push and pop try two names in order; translate and scale try three
 * floats and then two, dropping z. Failed lookups or calls are ignored, and a null stack does
 * nothing.
 */
package com.tordebex.expviewer.util;

import java.lang.reflect.Method;

import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

/**
 * Compatibility wrapper for GUI matrix operations across API variants.
 */
public final class MatrixStackCompat {
    private MatrixStackCompat() {
    }

    public static void push(class_332 context) {
        expviewer$invokeNoArgs(context.method_51448(), "push", "pushMatrix");
    }

    public static void pop(class_332 context) {
        expviewer$invokeNoArgs(context.method_51448(), "pop", "popMatrix");
    }

    public static void translate(class_332 context, float x, float y, float z) {
        Matrix3x2fStack stack = context.method_51448();
        // If no three-float method is found or its call fails, the two-float retry drops z. Its
        // result is ignored, so a stack with neither shape is left unchanged.
        if (expviewer$invokeFloats(stack, "translate", x, y, z)) {
            return;
        }
        expviewer$invokeFloats(stack, "translate", x, y);
    }

    public static void scale(class_332 context, float x, float y, float z) {
        Matrix3x2fStack stack = context.method_51448();
        if (expviewer$invokeFloats(stack, "scale", x, y, z)) {
            return;
        }
        expviewer$invokeFloats(stack, "scale", x, y);
    }

    private static void expviewer$invokeNoArgs(Object target, String... names) {
        if (target == null) {
            return;
        }

        // Uses the runtime class of the stack, not its declared type. A name that resolves but
        // whose call throws also falls through to the next name, so the first name that both
        // resolves and runs is the one applied.
        Class<?> cls = target.getClass();
        for (int i = 0; i < names.length; i++) {
            try {
                Method method = cls.getMethod(names[i]);
                method.invoke(target);
                return;
            } catch (ReflectiveOperationException ignored) {
                // try next
            }
        }
    }

    private static boolean expviewer$invokeFloats(Object target, String methodName, float... values) {
        if (target == null) {
            return false;
        }

        Class<?> cls = target.getClass();
        // Builds a float.class parameter list matching the value count, so (2f, 3f, 1f) looks up
        // name(float, float, float). The values are boxed into Float here and unboxed by invoke.
        Class<?>[] paramTypes = new Class<?>[values.length];
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            paramTypes[i] = float.class;
            args[i] = values[i];
        }

        try {
            Method method = cls.getMethod(methodName, paramTypes);
            method.invoke(target, args);
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
