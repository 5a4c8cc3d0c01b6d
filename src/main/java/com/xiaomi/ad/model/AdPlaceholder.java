/*
 * Declares an enum with no constants, so it has no values.
 */
package com.xiaomi.ad.model;

public enum AdPlaceholder {
    ;
}
