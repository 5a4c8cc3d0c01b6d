package org.peltevia.yicihuiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.signUp;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;

import android.view.View;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.yicihuiyou.activity.MainActivity;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.poetry.PoetryCommentLoader;
import org.peltevia.yicihuiyou.utils.UnreadPrefs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
