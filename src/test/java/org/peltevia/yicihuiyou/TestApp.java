package org.peltevia.yicihuiyou;

import com.parse.ParseReset;
import com.parse.ParseUser;

import org.peltevia.yicihuiyou.utils.ChatManager;

/**
 * Robolectric uses this in place of App in tests: Parse's state is static and outlives a test's
 * application, so it is reset before App initializes it again. The previous test's user logs out
 * first, which ends its LiveQuery subscription as the app's log out does.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        if (instance != null) {
            ParseUser.logOut();
            ChatManager.getInstance().update(null, new ChatManager.ReloadSignal());
        }
        ParseReset.destroy();
        super.onCreate();
    }
}
