/*
 * Stand-in for the plugin.app.core plugin library: keeps the context and package name it was
 * started with until released. No plugin is loaded.
 */
package plugin.app.core;

import android.content.Context;

public class PluginManager {

    private static PluginManager instance;

    private final Context context;
    private final String packageName;

    private PluginManager(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    public static void init(Context context, String packageName) {
        instance = new PluginManager(context.getApplicationContext(), packageName);
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PluginManager.init has not been called");
        }
        return instance;
    }

    public void release() {
        instance = null;
    }
}
