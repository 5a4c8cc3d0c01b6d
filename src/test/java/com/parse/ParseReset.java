package com.parse;

/** Gives the tests Parse's own reset, so that each test's App initializes Parse afresh. */
public final class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }
}
