package org.peltevia.yicihuiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.signUp;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.yicihuiyou.activity.FragmentContainerActivity;
import org.peltevia.yicihuiyou.activity.MainActivity;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.fragments.AtMeCommentFragment;
import org.peltevia.yicihuiyou.poetry.PoetryCommentLoader;
import org.peltevia.yicihuiyou.utils.UnreadPrefs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The Mine tab, as two new users use it. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void commentsOnMyPoemAndRepliesToMeShowTheBadge() throws Exception {
        MyUser other = signUp("b");
        Poetry hers = poem(other, "hers");
        MyUser me = signUp("a");
        Poetry mine = poem(me, "mine");
        Comment myComment = post(hers, null, "mine on hers");

        ParseUser.logIn(other.getUsername(), "pw");
        post(mine, null, "hers on mine");
        post(hers, myComment, "reply to me");

        ParseUser.logIn(me.getUsername(), "pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = main.findViewById(R.id.tab_mine_unread);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(2, UnreadPrefs.getUnread());
    }

    @Test
    public void atMeListsRepliesToMePageByPageAndRepliesToTheirAuthor() throws Exception {
        MyUser me = repliesToMe(21);
        // As on another day: the poem is no longer in memory.
        System.gc();
        ParseUser.logIn(me.getUsername(), "pw");
        Bundle arg = new Bundle();
        arg.putString("fragmentName", AtMeCommentFragment.class.getName());
        arg.putParcelable("user", me);
        Activity atMe = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class).putExtras(arg)).setup().get();
        RecyclerView list = atMe.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 21);

        list.getChildAt(0).performClick();
        Activity reply = open(atMe);
        assertEquals(reply.getString(R.string.replay_comment, "b"),
                ((Toolbar) reply.findViewById(R.id.myToolbar)).getTitle().toString());
    }

    /** "b" replies to a comment of a new user "a" on a's poem; returns a. */
    private static MyUser repliesToMe(int replies) throws Exception {
        MyUser me = signUp("a");
        Comment myComment = post(poem(me, "mine"), null, "mine");
        signUp("b");
        for (int i = 0; i < replies; i++) post(myComment.getPoetry(), myComment, "reply " + i);
        return me;
    }

    /** The activity that this one started last, created as the system would. */
    private static Activity open(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Poetry poem(MyUser author, String content) throws Exception {
        Poetry poetry = new Poetry();
        poetry.setAuthor(author);
        poetry.setType("text");
        poetry.setContent(content);
        poetry.setStatus("");
        poetry.save();
        return poetry;
    }

    /** Comments as the current user, through the loader the comment screens post with. */
    private static Comment post(Poetry poetry, Comment replyTo, String content) throws Exception {
        AtomicReference<PoetryCommentLoader.PoetryCommentSavedEvent> saved = new AtomicReference<>();
        PoetryCommentLoader loader = new PoetryCommentLoader();
        loader.addObserver((o, event) -> saved.set((PoetryCommentLoader.PoetryCommentSavedEvent) event));
        loader.postComment(content, poetry, replyTo);
        waitUntil(() -> saved.get() != null);
        assertTrue(saved.get().saved);
        return saved.get().comment;
    }
}
