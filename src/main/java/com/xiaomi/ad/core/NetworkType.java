package com.xiaomi.ad.core;

/**
 * 网络类型枚举类
 */
public enum NetworkType {
    /**
     * wifi网络
     */
    WIFI,
    /**
     * 2g网络
     */
    MN2G,
    /**
     * 3g网络
     */
    MN3G,
    /**
     * 4g网络
     */
    MN4G,
    /**
     * 无网络
     */
    NONE;
}
