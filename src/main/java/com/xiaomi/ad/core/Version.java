/*
 * Holds a three-part major.minor.patch version. It can parse one from dotted text, compares parts
 * in major, minor, patch order, and prints back the same dotted form.
 */
package com.xiaomi.ad.core;

/**
 * 一个Version，包含major、minor、patch三级版本号。
 */
public class Version implements Comparable {
    public static final Version ZERO = new Version();
    private int major = 0;
    private int minor = 0;
    private int patch = 0;

    @Override
    public int compareTo(Object o) {
        // The argument is cast without a check, so passing anything other than a Version throws
        // ClassCastException.
        return compareVersion((Version) o);
    }

    public Version() {
    }

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * 从“major.minor.patch”格式的字符串解析版本号。
     *
     * @param version 版本字符串
     */
    public Version(String version) {
        // Parsing stops at the first bad part and keeps the parts already set. "1.2" gives 1.2.0,
        // "1.x.3" gives 1.0.0, and null gives 0.0.0. Parts beyond the third are ignored.
        try {
            String[] parts = version.split("\\.");
            this.major = Integer.parseInt(parts[0]);
            this.minor = Integer.parseInt(parts[1]);
            this.patch = Integer.parseInt(parts[2]);
        } catch (Exception e) {

        }
    }

    public boolean isSameMajorMinor(Version other) {
        if (other == null)
            return false;
        if (this.major == other.major) {
            if (this.minor == other.minor) {
                return true;
            }
        }
        return false;
    }

    /**
     * 比较两个版本号的大小。
     *
     * @param version 对比版本
     * @return 0 版本相同。integer <0 版本号小于比较版本。>0 版本号大于比较版本。
     */
    public int compareVersion(Version version) {
        // Null counts as the smaller side, so any version compares as greater than null.
        if (version == null) {
            return 1;
        }
        if (this.major != version.major) {
            // Only the sign matters to callers. For example, 2.0.0 against 1.9.9 returns 1, and
            // 1.2.3 against 1.2.5 returns -2.
            return (this.major - version.major);
        } else if (this.minor != version.minor) {
            return (this.minor - version.minor);
        } else {
            return (this.patch - version.patch);
        }
    }

    @Override
    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }
}
