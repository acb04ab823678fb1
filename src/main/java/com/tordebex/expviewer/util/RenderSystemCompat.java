/*
 * Calls RenderSystem blend and shader-color methods through Method objects looked up once at class
 * load. Each lookup is null when that signature is absent, so a missing method turns its call into
 * a silent no-op. setShaderColor prefers the four-float signature and otherwise packs the floats
 * into one ARGB int for the single-int signature. Reflective failures are swallowed throughout, so
 * callers never see an exception from these wrappers.
 */
package com.tordebex.expviewer.util;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;

/**
 * Compatibility wrapper for RenderSystem API differences across versions.
 */
public final class RenderSystemCompat {
    /**
     * Only public methods with no parameters are matched, because lookup passes an empty parameter
     * list.
     */
    private static final Method ENABLE_BLEND = expviewer$resolve("enableBlend");
    private static final Method DEFAULT_BLEND_FUNC = expviewer$resolve("defaultBlendFunc");
    private static final Method DISABLE_BLEND = expviewer$resolve("disableBlend");
    private static final Method SET_SHADER_COLOR_FLOATS = expviewer$resolveSetShaderColorFloats();
    private static final Method SET_SHADER_COLOR_INT = expviewer$resolveSetShaderColorInt();

    private RenderSystemCompat() {
    }

    public static void enableBlend() {
        expviewer$invoke(ENABLE_BLEND);
    }

    public static void defaultBlendFunc() {
        expviewer$invoke(DEFAULT_BLEND_FUNC);
    }

    public static void disableBlend() {
        expviewer$invoke(DISABLE_BLEND);
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        if (SET_SHADER_COLOR_FLOATS != null) {
            try {
                SET_SHADER_COLOR_FLOATS.invoke(null, red, green, blue, alpha);
                return;
            } catch (ReflectiveOperationException ignored) {
                // fall through and try ARGB int signature
            }
        }

        // Reached when the four-float signature is missing or its call failed reflectively.
        if (SET_SHADER_COLOR_INT != null) {
            // Packs alpha, red, green and blue into the high to low bytes. Red 1.0, green 0.5,
            // blue 0.0 and alpha 1.0 give 255, 128, 0 and 255, that is 0xFFFF8000. The sign bit
            // that alpha sets does not change the packed bits.
            int argb = (expviewer$toByte(alpha) << 24)
                    | (expviewer$toByte(red) << 16)
                    | (expviewer$toByte(green) << 8)
                    | expviewer$toByte(blue);
            try {
                SET_SHADER_COLOR_INT.invoke(null, argb);
            } catch (ReflectiveOperationException ignored) {
                // no-op
            }
        }
    }

    private static Method expviewer$resolve(String name) {
        try {
            return RenderSystem.class.getMethod(name);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static Method expviewer$resolveSetShaderColorFloats() {
        try {
            return RenderSystem.class.getMethod("setShaderColor",
                    float.class, float.class, float.class, float.class);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static Method expviewer$resolveSetShaderColorInt() {
        try {
            return RenderSystem.class.getMethod("setShaderColor", int.class);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    private static int expviewer$toByte(float value) {
        // Clamps to 0..1 before scaling, so -0.2 gives 0 and 1.3 gives 255. A NaN input rounds to
        // 0.
        return Math.max(0, Math.min(255, Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F)));
    }

    /**
     * Invokes a static no-arg method with a null receiver. An exception thrown inside it arrives
     * as InvocationTargetException and is swallowed like any other reflective failure.
     */
    private static void expviewer$invoke(Method method) {
        if (method == null) {
            return;
        }
        try {
            method.invoke(null);
        } catch (ReflectiveOperationException ignored) {
            // no-op
        }
    }
}
