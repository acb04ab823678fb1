/*
 * Draws a textured region on a class_332 by reflection, so it works against whichever texture-draw
 * signatures the running class exposes. At class load it collects public void class_332 methods
 * whose parameters start with a class_2960, or with a Function followed by a class_2960. Each
 * public overload walks those candidates in order, asks a builder to lay out arguments for that
 * exact parameter list, and invokes the first one that fits. The z overload falls back to the
 * region overload, and the region overload throws when nothing fits. For Function-first signatures
 * the Function passed in is LAYER_FACTORY, which maps a class_2960 to an object via a static
 * method found on class_1921.
 */
package com.tordebex.expviewer.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Bridges texture-draw API differences (identifier + render-layer variants) between versions.
 */
public final class DrawContextCompat {
    /**
     * Fixed at class load and unmodifiable; its order is whatever getMethods returns, so when
     * several signatures could fit, the earlier one wins.
     */
    private static final List<Method> DRAW_TEXTURE_METHODS = expviewer$collectDrawTextureMethods();
    /**
     * Null when class_1921 cannot be loaded or has no static method taking a single class_2960 and
     * returning class_1921 or a subtype.
     */
    private static final Method RENDER_LAYER_FACTORY = expviewer$resolveRenderLayerFactory();
    /**
     * Never null itself, but applying it can yield null when RENDER_LAYER_FACTORY is null or its
     * reflective call fails.
     */
    private static final Function<class_2960, Object> LAYER_FACTORY = DrawContextCompat::expviewer$createRenderLayer;

    private DrawContextCompat() {
    }

    /**
     * Only identifier-first signatures with ten parameters ever receive z; every other layout the
     * builder accepts drops it.
     */
    public static void drawTexture(class_332 context, class_2960 texture, int x, int y, int z,
                                   float u, float v, int width, int height,
                                   int textureWidth, int textureHeight) {
        for (int i = 0; i < DRAW_TEXTURE_METHODS.size(); i++) {
            Method method = DRAW_TEXTURE_METHODS.get(i);
            // A null from the builder means this signature does not fit. An invoke that the method
            // refuses also moves on to the next candidate.
            Object[] args = expviewer$buildZArgs(method.getParameterTypes(), texture, x, y, z, u, v, width,
                    height, textureWidth, textureHeight);
            if (args == null) {
                continue;
            }
            if (expviewer$invoke(method, context, args)) {
                return;
            }
        }
        // When no candidate fits or accepts the call, it redraws through the region overload with
        // the region size set to the draw size and z dropped. A 16x16 draw at u=0, v=0 becomes a
        // 16x16 region read from the same texture size.
        drawTexture(context, texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /**
     * Unlike the z overload it has no further fallback: if no candidate both gets an argument
     * array and invokes without a reflective failure, an IllegalStateException is thrown.
     */
    public static void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height,
                                   float u, float v, int regionWidth, int regionHeight,
                                   int textureWidth, int textureHeight) {
        for (int i = 0; i < DRAW_TEXTURE_METHODS.size(); i++) {
            Method method = DRAW_TEXTURE_METHODS.get(i);
            Object[] args = expviewer$buildRegionArgs(method.getParameterTypes(), texture, x, y, width, height,
                    u, v, regionWidth, regionHeight, textureWidth, textureHeight);
            if (args == null) {
                continue;
            }
            if (expviewer$invoke(method, context, args)) {
                return;
            }
        }
        throw new IllegalStateException("No compatible drawTexture(region) method found");
    }

    /**
     * Filters only by shape (public, void, at least seven parameters, leading types), not by name.
     * Any method of that shape is a candidate, and the builders then enforce exact counts and
     * types.
     */
    private static List<Method> expviewer$collectDrawTextureMethods() {
        Method[] methods = class_332.class.getMethods();
        ArrayList<Method> out = new ArrayList<>();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isPublic(method.getModifiers())
                    && method.getReturnType() == void.class
                    && expviewer$isDrawTextureCandidate(params)) {
                out.add(method);
            }
        }
        return Collections.unmodifiableList(out);
    }

    private static boolean expviewer$isDrawTextureCandidate(Class<?>[] params) {
        // The seven-parameter minimum also guarantees that params[1] exists, which both builders
        // read once params[0] is Function.
        if (params.length < 7) {
            return false;
        }
        if (params[0] == class_2960.class) {
            return true;
        }
        return params[0] == Function.class
                && params.length > 1
                && params[1] == class_2960.class;
    }

    /**
     * Accepts four layouts. Identifier-first takes ten parameters with z or nine without it.
     * Function-first takes ten, or eleven with a trailing int that is given -1. Any other list
     * returns null, so the caller skips that method.
     */
    private static Object[] expviewer$buildZArgs(Class<?>[] params, class_2960 texture, int x, int y,
                                                 int z, float u, float v, int width, int height,
                                                 int textureWidth, int textureHeight) {
        if (params[0] == class_2960.class) {
            if (params.length == 10
                    && expviewer$match(params, 1, int.class, int.class, int.class, float.class,
                    float.class, int.class, int.class, int.class, int.class)) {
                return new Object[]{texture, x, y, z, u, v,
                        width, height, textureWidth, textureHeight};
            }
            if (params.length == 9
                    && expviewer$match(params, 1, int.class, int.class, float.class, float.class,
                    int.class, int.class, int.class, int.class)) {
                return new Object[]{texture, x, y, u, v,
                        width, height, textureWidth, textureHeight};
            }
            return null;
        }

        if (params[0] == Function.class && params[1] == class_2960.class) {
            if (params.length == 10
                    && expviewer$match(params, 2, int.class, int.class, float.class, float.class,
                    int.class, int.class, int.class, int.class)) {
                return new Object[]{LAYER_FACTORY, texture, x, y, u, v,
                        width, height, textureWidth, textureHeight};
            }
            if (params.length == 11
                    && expviewer$match(params, 2, int.class, int.class, float.class, float.class,
                    int.class, int.class, int.class, int.class, int.class)) {
                // The extra trailing int is filled with -1, the same value the region builder puts
                // in its matching slot.
                return new Object[]{LAYER_FACTORY, texture, x, y, u, v,
                        width, height, textureWidth, textureHeight, -1};
            }
        }
        return null;
    }

    /**
     * Accepts identifier-first with eleven parameters, carrying both draw size and region size,
     * and Function-first with twelve, or thirteen with a trailing -1. Shorter layouts carry only
     * one width and height, so they are used only when the region size equals the draw size. A
     * 32x32 draw of a 16x16 region therefore skips them and gets null unless a full layout exists.
     */
    private static Object[] expviewer$buildRegionArgs(Class<?>[] params, class_2960 texture, int x, int y,
                                                      int width, int height, float u, float v,
                                                      int regionWidth, int regionHeight,
                                                      int textureWidth, int textureHeight) {
        if (params[0] == class_2960.class) {
            if (params.length == 11
                    && expviewer$match(params, 1, int.class, int.class, int.class, int.class,
                    float.class, float.class, int.class, int.class, int.class, int.class)) {
                return new Object[]{texture, x, y, width, height, u, v, regionWidth, regionHeight,
                        textureWidth, textureHeight};
            }
            if (regionWidth == width && regionHeight == height
                    && params.length == 9
                    && expviewer$match(params, 1, int.class, int.class, float.class, float.class,
                    int.class, int.class, int.class, int.class)) {
                return new Object[]{texture, x, y, u, v, width, height, textureWidth, textureHeight};
            }
            return null;
        }

        if (params[0] == Function.class && params[1] == class_2960.class) {
            if (params.length == 12
                    && expviewer$match(params, 2, int.class, int.class, float.class, float.class,
                    int.class, int.class, int.class, int.class, int.class, int.class)) {
                return new Object[]{LAYER_FACTORY, texture, x, y, u, v, width, height,
                        regionWidth, regionHeight, textureWidth, textureHeight};
            }
            if (params.length == 13
                    && expviewer$match(params, 2, int.class, int.class, float.class, float.class,
                    int.class, int.class, int.class, int.class, int.class, int.class, int.class)) {
                return new Object[]{LAYER_FACTORY, texture, x, y, u, v, width, height,
                        regionWidth, regionHeight, textureWidth, textureHeight, -1};
            }

            if (regionWidth == width && regionHeight == height) {
                if (params.length == 10
                        && expviewer$match(params, 2, int.class, int.class, float.class, float.class,
                        int.class, int.class, int.class, int.class)) {
                    return new Object[]{LAYER_FACTORY, texture, x, y, u, v, width, height,
                            textureWidth, textureHeight};
                }
                if (params.length == 11
                        && expviewer$match(params, 2, int.class, int.class, float.class, float.class,
                        int.class, int.class, int.class, int.class, int.class)) {
                    return new Object[]{LAYER_FACTORY, texture, x, y, u, v, width, height,
                            textureWidth, textureHeight, -1};
                }
            }
        }

        return null;
    }

    /**
     * Needs the exact total length offset plus the tail, then compares each type by identity. With
     * offset 1 and nine tail types, only a ten-parameter list can match, and an Integer parameter
     * never matches int.class.
     */
    private static boolean expviewer$match(Class<?>[] params, int offset, Class<?>... expectedTail) {
        if (params.length != offset + expectedTail.length) {
            return false;
        }
        for (int i = 0; i < expectedTail.length; i++) {
            if (params[offset + i] != expectedTail[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean expviewer$invoke(Method method, class_332 context, Object[] args) {
        // Arguments are boxed in the array and unboxed by invoke. An exception thrown inside the
        // draw call arrives as InvocationTargetException and is passed on with its cause, so no
        // other candidate draws a second time.
        try {
            method.invoke(context, args);
            return true;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("drawTexture failed", e.getCause());
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            // Reached on IllegalAccessException or on an IllegalArgumentException from arguments
            // the method will not take. The false return lets the caller try its next candidate.
            return false;
        }
    }

    private static Method expviewer$resolveRenderLayerFactory() {
        try {
            // Looked up by its intermediary name. If the class is absent, the factory stays null
            // and the layer function yields null.
            Class<?> renderLayer = Class.forName("net.minecraft.class_1921");
            Method[] methods = renderLayer.getMethods();
            // Takes the first static method, in getMethods order, with one class_2960 parameter
            // and a return type assignable to class_1921; if none qualifies, the result is null,
            // just as when the class is missing.
            for (int i = 0; i < methods.length; i++) {
                Method method = methods[i];
                if (!Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 1
                        && params[0] == class_2960.class
                        && renderLayer.isAssignableFrom(method.getReturnType())) {
                    return method;
                }
            }
            return null;
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    /**
     * Runs each time the Function is applied. It returns null instead of throwing when no factory
     * was found or the reflective call fails.
     */
    private static Object expviewer$createRenderLayer(class_2960 texture) {
        if (RENDER_LAYER_FACTORY == null) {
            return null;
        }
        try {
            return RENDER_LAYER_FACTORY.invoke(null, texture);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
