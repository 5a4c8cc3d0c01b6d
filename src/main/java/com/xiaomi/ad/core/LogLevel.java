/*
 * Ranks log severities by an integer: ERROR 0, WARN 1, INFO 2, DEBUG 3, VERBOSE 4, with ALL at
 * 1000 so it ranks above every other level. fromValue maps an int back to its constant.
 */
package com.xiaomi.ad.core;

/**
 * 日志级别枚举类。
 */
public enum LogLevel {
    /**
     * 错误
     */
    ERROR(0),
    /**
     * 警告
     */
    WARN(1),
    /**
     * 信息
     */
    INFO(2),
    /**
     * 调试信息
     */
    DEBUG(3),
    /**
     * 详细
     */
    VERBOSE(4),

    /**
     * 打印所有日志
     */
    ALL(1000);

    private int level = 0;

    private LogLevel(int level) {
        this.level = level;
    }

    public static LogLevel fromValue(int val) {
        // Any value other than 0–4 or 1000, such as 5 or -1, falls back to INFO.
        LogLevel infoLevel = INFO;
        switch (val) {
            case 0:
                infoLevel = ERROR;
                break;
            case 1:
                infoLevel = WARN;
                break;
            case 2:
                infoLevel = INFO;
                break;
            case 3:
                infoLevel = DEBUG;
                break;
            case 4:
                infoLevel = VERBOSE;
                break;
            case 1000:
                infoLevel = ALL;
                break;
        }
        return infoLevel;
    }

    public int getLevel() {
        return level;
    }
}
