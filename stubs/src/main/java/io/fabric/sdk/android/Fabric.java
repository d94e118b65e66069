// Stand-in for Fabric (crash reporting can't be had here): starts each kit once.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Fabric {
    private static final Set<Class<?>> started = new HashSet<>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (started.add(kit.getClass())) {
                kit.onStart(context.getApplicationContext());
            }
        }
        return new Fabric();
    }
}
