package com.xiaomi.ad.update;

/**
 * A loaded plugin module: the class loader that holds its classes, and its version.
 */
public class PluginHandle {
    private final ClassLoader classLoader;
    private final int version;

    PluginHandle(ClassLoader classLoader, int version) {
        this.classLoader = classLoader;
        this.version = version;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public int getVersion() {
        return version;
    }
}
