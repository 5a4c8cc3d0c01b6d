package org.peltevia.yicihuiyou;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.peltevia.yicihuiyou.beans.MyUser;

import java.util.function.BooleanSupplier;

/** Shared by the tests: waiting for the app's asynchronous work, and fresh users on the server. */
public final class TestSupport {

    /** Runs the main looper until the condition holds; Parse's callbacks arrive on it. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Signs up a new user with a unique name (password "pw") and leaves it logged in. */
    public static MyUser signUp(String nickName) throws Exception {
        MyUser user = new MyUser();
        user.setUsername(nickName + System.nanoTime());
        user.setPassword("pw");
        user.setNickName(nickName);
        user.signUp();
        return user;
    }
}
