package com.example.createtickcontroller.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Whether Iris is rendering its shadow pass, read through Iris's public API by reflection. Without
 * Iris this is always false.
 */
public final class IrisShadowCompat {
    /**
     * Resolved only once; after that, resolve never retries.
     */
    private static int state = 0; // 0=not tried, 1=ready, -1=unavailable
    private static Object api;
    private static MethodHandle isRenderingShadowPass;

    private IrisShadowCompat() {}

    public static boolean isShadowPass() {
        if (!resolve()) return false;
        try {
            return (boolean) isRenderingShadowPass.invoke(api);
        } catch (Throwable t) {
            // A failing call disables the check for the rest of the session, and it reads as false
            // from then on.
            state = -1;
            return false;
        }
    }

    private static boolean resolve() {
        if (state != 0) return state == 1;
        try {
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            // A public lookup is enough because only public API members are used.
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            api = lookup.findStatic(apiClass, "getInstance", MethodType.methodType(apiClass)).invoke();
            isRenderingShadowPass = lookup.findVirtual(apiClass, "isRenderingShadowPass",
                    MethodType.methodType(boolean.class));
            state = 1;
        } catch (Throwable t) {
            state = -1; // Iris not installed, or its API changed
        }
        return state == 1;
    }
}
