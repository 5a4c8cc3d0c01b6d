/*
 * Exercises MainActivity's Mine tab end to end against the Parse server. Users are created with
 * signUp, and poems and comments are saved directly or through PoetryCommentLoader. Each tab
 * action is clicked, and open then turns the intent it recorded into a real activity. Views are
 * read with text and texts, and waitUntil turns the main looper wherever data arrives
 * asynchronously. Unread badges rest on UnreadPrefs counters that the tests set and read. signUp
 * leaves the newest user logged in, so the order of signUp and logIn calls decides whose page each
 * test sees.
 */
package org.peltevia.yicihuiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.signUp;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.parse.ParseFile;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.yicihuiyou.activity.MainActivity;
import org.peltevia.yicihuiyou.activity.PublishActivity;
import org.peltevia.yicihuiyou.beans.Chat;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.event.EventNotifier;
import org.peltevia.yicihuiyou.poetry.PoetryCommentLoader;
import org.peltevia.yicihuiyou.poetry.UnreadCommentLoader;
import org.peltevia.yicihuiyou.utils.ChatManager;
import org.peltevia.yicihuiyou.utils.FavoriteManager;
import org.peltevia.yicihuiyou.utils.UnreadPrefs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The Mine tab, as two new users use it. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void myPageShowsMeAndPublishingAsksForANicknameFirst() throws Exception {
        // With an empty nickname, publishing must show a toast asking for one and start no
        // activity.
        MyUser me = signUp("");
        MainActivity main = mineTab().get();
        main.findViewById(R.id.publish).performClick();
        assertEquals(main.getString(R.string.set_user_name_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Sets the profile directly on the user and saves it; the tab is then rebuilt so it reads
        // the new values.
        me.setNickName("Li Bai");
        me.setAuthorCity("Chang'an");
        me.setUserDesc("wine and moon");
        // A 4x4 bitmap compressed as PNG gives real image bytes for the head icon.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        me.setHeadIcon(new ParseFile("head.png", png.toByteArray()));
        me.save();
        main = mineTab().get();
        assertEquals(Arrays.asList("Li Bai", "Chang'an", "wine and moon"),
                Arrays.asList(text(main, R.id.authorName), text(main, R.id.authorCity), text(main, R.id.authorDesc)));
        ImageView head = main.findViewById(R.id.authorHead);
        // The head image loads asynchronously through Glide; a GlideDrawable in the view shows the
        // load has finished.
        waitUntil(() -> head.getDrawable() instanceof GlideDrawable);
        main.findViewById(R.id.publish).performClick();
        assertEquals(PublishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentsOnMyPoemAndRepliesToMeShowTheBadgeUntilMyCommentsOpen() throws Exception {
        // Three comments are posted: a's comment on b's poem, then, as b, a comment on a's poem
        // and a reply to a's comment. Only the last two concern a, hence the unread count of 2.
        MyUser other = signUp("b");
        Poetry hers = poem(other, "hers");
        MyUser me = signUp("a");
        Poetry mine = poem(me, "mine");
        Comment myComment = post(hers, null, "mine on hers");
        // Switches the current user to b without signing up again.
        ParseUser.logIn(other.getUsername(), "pw");
        post(mine, null, "hers on mine");
        post(hers, myComment, "reply to me");

        ParseUser.logIn(me.getUsername(), "pw");
        MainActivity main = mineTab().get();
        View badge = main.findViewById(R.id.tab_mine_unread);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(2, UnreadPrefs.getUnread());

        main.findViewById(R.id.myComment).performClick();
        // The badge is hidden as soon as My comments is clicked, before the list has loaded.
        assertEquals(View.GONE, badge.getVisibility());
        Activity list = open(main);
        waitUntil(() -> texts(list, R.id.recyclerView, R.id.content).size() == 2);
        // Newest first: the reply, prefixed with "@a // " for the author it answers, comes before
        // the comment on a's poem.
        assertEquals(Arrays.asList("@a // reply to me", "hers on mine"), texts(list, R.id.recyclerView, R.id.content));
        // Each row also shows its poem: the reply sits under b's poem, the other comment under
        // a's.
        assertEquals(Arrays.asList("hers", "mine"), texts(list, R.id.recyclerView, R.id.poetryContent));
        // Seen: counted again, nothing is unread.
        AtomicReference<Integer> count = new AtomicReference<>();
        UnreadCommentLoader loader = new UnreadCommentLoader();
        // A fresh loader counts from the server and reports an UnreadCount to its observer; the
        // wait ends when one arrives.
        loader.addObserver((o, data) -> count.set(((UnreadCommentLoader.UnreadCount) data).count));
        loader.countUnread(me);
        waitUntil(() -> count.get() != null);
        assertEquals(0, (int) count.get());
    }

    @Test
    public void myCommentsWithNoneStopsLoading() throws Exception {
        // A user with no comments at all; the loading view must still be hidden once the empty
        // result comes back.
        signUp("a");
        MainActivity main = mineTab().get();
        main.findViewById(R.id.myComment).performClick();
        View loading = open(main).findViewById(R.id.loading);
        waitUntil(() -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void aCommentOnMyPoemWithNoAuthorShowsTheDefaultNick() throws Exception {
        MyUser me = signUp("a");
        // Saved directly, with no comment author set, so the row has no author nickname to show.
        Comment comment = new Comment();
        comment.setPoetry(poem(me, "mine"));
        comment.setPoetryAuthor(me);
        comment.setContent("no name");
        comment.setStatus("");
        comment.save();
        MainActivity main = mineTab().get();
        main.findViewById(R.id.myComment).performClick();
        Activity list = open(main);
        waitUntil(() -> texts(list, R.id.recyclerView, R.id.author).size() == 1);
        assertEquals(list.getString(R.string.default_nick_name), texts(list, R.id.recyclerView, R.id.author).get(0));
    }

    @Test
    public void atMeListsRepliesToMePageByPageAndRepliesToTheirAuthor() throws Exception {
        // 21 replies, one more than the 20 items the first page shows.
        MyUser me = repliesToMe(21);
        // As on another day: the poem is no longer in memory.
        System.gc();
        // Logs in as a again, since repliesToMe leaves b as the current user.
        ParseUser.logIn(me.getUsername(), "pw");
        MainActivity main = mineTab().get();
        main.findViewById(R.id.atMeComment).performClick();
        Activity atMe = open(main);
        RecyclerView list = atMe.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        // Scrolling far past the end makes the list load its next page, which brings the 21st
        // item.
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 21);

        list.getChildAt(0).performClick();
        Activity reply = open(atMe);
        // The reply screen's toolbar title names b, the author of the clicked reply.
        assertEquals(reply.getString(R.string.replay_comment, "b"),
                ((Toolbar) reply.findViewById(R.id.myToolbar)).getTitle().toString());
    }

    @Test
    public void myPoetryMyLikesAndMyChatsOpenWithMyLists() throws Exception {
        MyUser other = signUp("b");
        Poetry hers = poem(other, "hers");
        MyUser me = signUp("a");
        poem(me, "mine");
        // a likes b's poem by adding itself to the poem's likes and saving.
        hers.getLikes().add(me);
        hers.save();
        Chat chat = new Chat();
        chat.setFrom(other);
        chat.setTo(me);
        // The chat uses the same session id ChatManager computes for the pair.
        chat.setSession(ChatManager.getInstance().getSessionId(me, other));
        chat.setMsg("hi");
        chat.save();
        UnreadPrefs.setUnreadChat(0);
        accountChanged();
        // Reset to 0 and then waited for 1, so the sync for a's account has seen the chat before
        // the tab opens.
        waitUntil(() -> UnreadPrefs.getUnreadChat() == 1);

        MainActivity main = mineTab().get();
        main.findViewById(R.id.myPoetry).performClick();
        Activity poetry = open(main);
        // My poetry lists only a's own poem, in a list whose id is myPoetry, not recyclerView.
        waitUntil(() -> texts(poetry, R.id.myPoetry, R.id.poetryText).equals(Arrays.asList("mine")));
        main.findViewById(R.id.myLove).performClick();
        Activity likes = open(main);
        waitUntil(() -> texts(likes, R.id.recyclerView, R.id.content).equals(Arrays.asList("hers")));
        main.findViewById(R.id.myChat).performClick();
        // Opening My chats resets the unread-chat counter to 0 at once.
        assertEquals(0, UnreadPrefs.getUnreadChat());
        Activity chats = open(main);
        waitUntil(() -> texts(chats, R.id.recyclerView, R.id.lastMsg).equals(Arrays.asList("hi")));
    }

    @Test
    public void logOutThenLogInAsTheOtherUser() throws Exception {
        MyUser other = signUp("b");
        Poetry hers = poem(other, "hers");
        signUp("a");
        // Marks b's poem as a favourite so that clearing favourites on log out can be checked.
        FavoriteManager.getInstance().setFavorite(hers, true);
        AtomicBoolean dropped = new AtomicBoolean();
        // dropped ends true only if ChatManager's latest notification came while no user was
        // logged in.
        Observer chatObserver = (o, data) -> dropped.set(ParseUser.getCurrentUser() == null);
        ChatManager.getInstance().addObserver(chatObserver);
        // Set to 1 so the Mine tab shows its unread-chat marker before the log out.
        UnreadPrefs.setUnreadChat(1);
        ActivityController<MainActivity> controller = mineTab();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.unreadChat).getVisibility());

        main.findViewById(R.id.logOut).performClick();
        // Log out shows a progress dialog while it runs; the dialog closing marks the end.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil(() -> !progress.isShowing());
        // Removed from the shared ChatManager instance so that later tests do not run this
        // observer.
        ChatManager.getInstance().deleteObserver(chatObserver);
        assertNull(ParseUser.getCurrentUser());
        assertFalse(FavoriteManager.getInstance().isFavorite(hers.getObjectId()));
        assertTrue(dropped.get());
        // After log out, the recommend tab is selected, the name is empty and both unread-chat
        // markers are hidden.
        assertTrue(main.findViewById(R.id.tab_recommend).isSelected());
        assertEquals("", text(main, R.id.authorName));
        assertEquals(View.GONE, main.findViewById(R.id.unreadChat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tab_mine_unread_chat).getVisibility());

        main.findViewById(R.id.tab_mine).performClick();
        // Publishing while logged out leads to the login screen.
        main.findViewById(R.id.publish).performClick();
        Activity login = open(main);
        ((EditText) login.findViewById(R.id.userName)).setText(other.getUsername());
        ((EditText) login.findViewById(R.id.password)).setText("pw");
        login.findViewById(R.id.login).performClick();
        waitUntil(login::isFinishing);
        // Pausing and resuming MainActivity has it read the newly logged-in user, whose nickname
        // must then show.
        controller.pause().resume();
        assertEquals("b", text(main, R.id.authorName));
    }

    /** MainActivity on its Mine tab. */
    private static ActivityController<MainActivity> mineTab() throws InterruptedException {
        // setup creates, starts and resumes the activity; the tab click then builds the Mine page,
        // which is waited for by its authorName view.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_mine).performClick();
        waitUntil(() -> controller.get().findViewById(R.id.authorName) != null);
        return controller;
    }

    /** "b" replies to a comment of a new user "a" on a's poem; returns a. */
    private static MyUser repliesToMe(int replies) throws Exception {
        MyUser me = signUp("a");
        // a comments on a's own poem, then b signs up and stays logged in while posting every
        // reply.
        Comment myComment = post(poem(me, "mine"), null, "mine");
        signUp("b");
        // Each reply is on myComment's poem and answers myComment; replies = 21 posts "reply 0"
        // through "reply 20".
        for (int i = 0; i < replies; i++) post(myComment.getPoetry(), myComment, "reply " + i);
        return me;
    }

    /** The activity that this one started last, created as the system would. */
    private static Activity open(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent it returns, so each call opens the next
        // activity started from this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class name in the intent's component is turned back into an Activity class so it can
        // be built with the same intent.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the list's rows, top to bottom, in the TextView with this id. */
    private static List<String> texts(Activity activity, int listId, int id) {
        RecyclerView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every laid-out row is expected to hold this TextView; a row without it throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static Poetry poem(MyUser author, String content) throws Exception {
        Poetry poetry = new Poetry();
        poetry.setAuthor(author);
        poetry.setType("text");
        poetry.setContent(content);
        poetry.setStatus("");
        // A text poem with the given author and content and an empty status, saved to the server
        // before it is returned.
        poetry.save();
        return poetry;
    }

    /** Comments as the current user, through the loader the comment screens post with. */
    private static Comment post(Poetry poetry, Comment replyTo, String content) throws Exception {
        AtomicReference<PoetryCommentLoader.PoetryCommentSavedEvent> saved = new AtomicReference<>();
        PoetryCommentLoader loader = new PoetryCommentLoader();
        loader.addObserver((o, event) -> saved.set((PoetryCommentLoader.PoetryCommentSavedEvent) event));
        // Posting is asynchronous: the loader reports a PoetryCommentSavedEvent to its observer,
        // and the wait ends when one arrives.
        loader.postComment(content, poetry, replyTo);
        waitUntil(() -> saved.get() != null);
        // The save must have succeeded; the saved comment is returned so that later posts can
        // reply to it.
        assertTrue(saved.get().saved);
        return saved.get().comment;
    }

    /** What LoginActivity sends when the user changes: the chats are synced for the new one. */
    private static void accountChanged() {
        EventNotifier notifier = new EventNotifier();
        notifier.addObserver(ChatManager.getInstance());
        // ChatManager is the only observer added, so this publish reaches it alone.
        notifier.publish();
    }
}
