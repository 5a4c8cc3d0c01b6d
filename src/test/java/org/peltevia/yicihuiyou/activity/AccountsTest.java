/*
 * Covers sign-up and login through LoginActivity, the gate that sends logged-out users to it,
 * profile editing in UserInfoActivity, and the about dialog. submit builds a fresh LoginActivity,
 * fills both fields and clicks one button. waitForToast polls until the latest toast matches a
 * string resource. Results the server holds are checked by querying Parse directly for the saved
 * user.
 */
package org.peltevia.yicihuiyou.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.TestSupport;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.dialog.AboutDialog;
import org.peltevia.yicihuiyou.utils.FavoriteManager;
import org.peltevia.yicihuiyou.utils.LoginUtils;
import org.peltevia.yicihuiyou.utils.UnreadPrefs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static LoginActivity submit(String name, String password, int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The button id picks the action, R.id.login or R.id.signUp, so one helper serves both.
        login.findViewById(button).performClick();
        return login;
    }

    private static void waitForToast(int message) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // The resource text is resolved once, then compared with the latest toast on every looper
        // turn.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpThenLogInAgainAndMessagesForWhatWentWrong() throws Exception {
        String name = "u" + System.nanoTime();
        // An empty password is rejected with the empty-name-or-password message.
        submit(name, "", R.id.login);
        waitForToast(R.string.empty_user_name_or_password);

        UnreadPrefs.setUnreadChat(0);
        LoginActivity login = submit(name, "secret", R.id.signUp);
        // A successful sign-up finishes the login screen and leaves the new user current.
        waitUntil(login::isFinishing);
        String id = ParseUser.getCurrentUser().getObjectId();
        assertEquals(name, ParseQuery.getQuery(MyUser.class).get(id).getUsername());
        // A poem liked by this user is saved so that the later login can be checked to restore it
        // as a favourite.
        Poetry liked = new Poetry();
        liked.getLikes().add(ParseUser.getCurrentUser());
        liked.save();

        // The sign-up's chat sync ends (it sets the unread flag) before this user leaves.
        waitUntil(() -> UnreadPrefs.getUnreadChat() == 1);
        ParseUser.logOut();
        // Favourites are cleared by hand after the bare logOut, so the final wait shows that the
        // login itself reloads them from the server.
        FavoriteManager.getInstance().clear();
        // The same name again is refused as taken.
        submit(name, "other", R.id.signUp);
        waitForToast(R.string.user_name_taken);
        login = submit(name, "wrong", R.id.login);
        waitForToast(R.string.wrong_user_name_or_password);
        // A wrong password shows its message and leaves the login screen open.
        assertFalse(login.isFinishing());

        login = submit(name, "secret", R.id.login);
        waitUntil(login::isFinishing);
        // Logging in with the right password restores the same object id as the sign-up.
        assertEquals(id, ParseUser.getCurrentUser().getObjectId());
        waitUntil(() -> FavoriteManager.getInstance().isFavorite(liked.getObjectId()));
    }

    @Test
    public void loginGateOpensLoginOnlyWhileLoggedOut() throws Exception {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no user logged in, startLoginIfNeeded returns true and starts LoginActivity.
        assertTrue(LoginUtils.startLoginIfNeeded(host));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // UserInfoActivity finishes itself at once and sends the user to login instead.
        assertTrue(info.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        TestSupport.signUp("gate");
        // Once a user is logged in, the gate returns false and starts nothing.
        assertFalse(LoginUtils.startLoginIfNeeded(host));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void editTheProfileAndReadItBackFromTheServer() throws Exception {
        MyUser user = TestSupport.signUp("old");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        EditText nick = (EditText) info.findViewById(R.id.nickName);
        // The profile screen is filled in from the logged-in user's nickname.
        assertEquals("old", nick.getText().toString());
        nick.setText("new");
        ((EditText) info.findViewById(R.id.authorCity)).setText("Hangzhou");
        ((EditText) info.findViewById(R.id.userDesc)).setText("poet");

        File png = File.createTempFile("head", ".png");
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        // These bytes are uploaded as they are and compared back byte for byte after the save.
        Files.write(png.toPath(), image);
        info.findViewById(R.id.headIcon).performClick();
        // Clicking the head icon starts a picker for result with ACTION_GET_CONTENT.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the picked file's URI back as the picker's result.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        info.findViewById(R.id.save).performClick();
        waitUntil(info::isFinishing);

        MyUser saved = ParseQuery.getQuery(MyUser.class).get(user.getObjectId());
        assertEquals("new", saved.getNickName());
        assertEquals("Hangzhou", saved.getAuthorCity());
        assertEquals("poet", saved.getUserDesc());
        // The head icon on the server holds exactly the picked file's bytes.
        assertArrayEquals(image, saved.getHeadIcon().getData());
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        AboutDialog about = new AboutDialog(host);
        about.show();
        assertTrue(about.isShowing());
        assertEquals(host.getString(R.string.app_name), ((TextView) about.findViewById(
                android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The message is the about_version string formatted with "1.0".
        assertEquals(host.getString(R.string.about_version, "1.0"),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
    }
}
