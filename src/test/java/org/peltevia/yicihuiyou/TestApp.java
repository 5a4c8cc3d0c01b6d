package org.peltevia.yicihuiyou;

import com.parse.ParseReset;

/**
 * Robolectric uses this in place of App in tests: Parse's state is static and outlives a test's
 * application, so it is reset before App initializes it again.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ParseReset.destroy();
        super.onCreate();
    }
}
