/*
 * Robolectric tests that drive the comment screens hosted in FragmentContainerActivity against a
 * Parse backend: the full comment list, the paged comment list and the add-comment screen. Each
 * test seeds a poem and its comments through poemWithComments, then opens a fragment by passing
 * its class name and the poem as intent extras. It waits with waitUntil for asynchronous loads
 * before asserting on RecyclerView rows, toasts, started activities and objects queried back from
 * the server. The signed-up user stays current across helpers, so the order of signUp and logOut
 * calls decides who authors each comment.
 */
package org.peltevia.yicihuiyou.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.signUp;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.activity.FragmentContainerActivity;
import org.peltevia.yicihuiyou.activity.LoginActivity;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** A poem by a new user "ann", with comments by her; the user stays logged in. */
    private static Poetry poemWithComments(int count) throws Exception {
        // signUp leaves ann as the current user, so later Parse calls in the test run as her until
        // another signUp or logOut.
        MyUser ann = signUp("ann");
        Poetry poetry = new Poetry();
        poetry.setAuthor(ann);
        poetry.setType("text");
        poetry.setContent("title\nline");
        poetry.setStatus("");
        // The poem is saved first so that each comment's poetry pointer refers to an object that
        // already has an id.
        poetry.save();
        List<Comment> comments = new ArrayList<>();
        // With count 0 no comment is built, which gives the poem used for the empty state.
        for (int i = 0; i < count; i++) {
            Comment comment = new Comment();
            comment.setAuthor(ann);
            comment.setPoetry(poetry);
            comment.setContent("c" + i);
            comment.setStatus("");
            comments.add(comment);
        }
        ParseObject.saveAll(comments);
        return poetry;
    }

    /**
     * Builds the extras FragmentContainerActivity reads: "fragmentName" holds the fragment's class
     * name and "poetry" holds the poem as a Parcelable.
     */
    private static Activity open(Class<?> fragment, Poetry poetry) {
        Bundle args = new Bundle();
        args.putString("fragmentName", fragment.getName());
        args.putParcelable("poetry", poetry);
        return open(new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class).putExtras(args));
    }

    private static Activity open(Intent intent) {
        // setup() runs create, start and resume, so the fragment's views exist when the activity
        // is returned.
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity activity, int count) throws InterruptedException {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Waits for exactly count items and at least one laid-out row, so callers can then look up
        // view holders of visible rows.
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int position, int id) {
        // The position must be bound to a view holder, or findViewHolderForAdapterPosition returns
        // null and this line throws; an id of 0 returns the whole row.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Activity publish(Activity add, String content) {
        ((EditText) add.findViewById(R.id.content)).setText(content);
        ((ActionMenuView) add.findViewById(R.id.action_menu_view)).getMenu().performIdentifierAction(R.id.action_publish, 0);
        return add;
    }

    private static Comment saved(Poetry poetry, String content) throws Exception {
        // Includes the author and replay pointers so that getAuthor and getReplay return fetched
        // users; getFirst throws if no comment matches.
        return ParseQuery.getQuery(Comment.class).include("author,replay")
                .whereEqualTo("poetry", poetry).whereEqualTo("content", content).getFirst();
    }

    @Test
    public void commentsPageByPageAllAtOnceAndTheEmptyState() throws Exception {
        // 21 comments is one more than the paged list's first page of 20 expected below, so
        // reaching 21 there needs a second load.
        Poetry busy = poemWithComments(21);
        Poetry quiet = poemWithComments(0);

        Activity none = open(AllCommentListFragment.class, quiet);
        waitUntil(() -> none.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.noCommentContainer).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.commentList).getVisibility());

        list(open(AllCommentListFragment.class, busy), 21);
        Activity paged = open(PoetryCommentFragment.class, busy);
        // Scrolling far past the end requests the next page; the second list() call then waits for
        // the count to grow from 20 to 21.
        list(paged, 20).scrollBy(0, 100000);
        list(paged, 21);

        // Once logged out, the add-comment button is expected to open LoginActivity instead of the
        // add screen.
        ParseUser.logOut();
        paged.findViewById(R.id.addComment1).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(paged).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyCommentRefusedGoodOneSavedShownOnTopAndCounted() throws Exception {
        Poetry poetry = poemWithComments(1);
        // bob becomes the current user, so the new comment must carry bob as author while the poem
        // stays ann's.
        MyUser bob = signUp("bob");
        Activity paged = open(PoetryCommentFragment.class, poetry);
        Activity all = open(AllCommentListFragment.class, poetry);
        // Both lists are loaded before publishing, so their later count of 2 shows that they
        // picked up the new comment without being reopened.
        list(paged, 1);
        list(all, 1);

        paged.findViewById(R.id.addComment1).performClick();
        // The intent started by the add-comment button is launched as its own activity; publishing
        // empty text should only show a toast and leave the screen open.
        Activity add = publish(open(shadowOf(paged).getNextStartedActivity()), "");
        assertEquals(add.getString(R.string.empty_comment_not_allow), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        waitUntil(publish(add, "mine")::isFinishing);
        assertEquals(add.getString(R.string.add_comment_success), ShadowToast.getTextOfLatestToast());
        // The new comment is expected at position 0 in both lists, above ann's older one.
        assertEquals("mine", text(row(list(paged, 2), 0, R.id.content)));
        assertEquals("mine", text(row(list(all, 2), 0, R.id.content)));
        assertEquals(bob.getObjectId(), saved(poetry, "mine").getAuthor().getObjectId());
        // Expected 1 because only the comment published through the add screen is counted; the
        // seeded comment was saved directly with saveAll.
        assertEquals(1, ParseQuery.getQuery(Poetry.class).get(poetry.getObjectId()).getComNum());
    }

    @Test
    public void aCommentOnAnotherPoemStaysOutOfThisPoemsLists() throws Exception {
        Poetry other = poemWithComments(0);
        Poetry poetry = poemWithComments(1);
        RecyclerView paged = list(open(PoetryCommentFragment.class, poetry), 1);
        RecyclerView all = list(open(AllCommentListFragment.class, poetry), 1);
        waitUntil(publish(open(AddCommentFragment.class, other), "elsewhere")::isFinishing);
        // Publishing on another poem while both lists of this poem are open must leave each of
        // them at one item.
        assertEquals(1, paged.getAdapter().getItemCount());
        assertEquals(1, all.getAdapter().getItemCount());
    }

    @Test
    public void aCommentWithNoAuthorShowsTheDefaultNickAndATapAsTheListRedrawsIsDropped() throws Exception {
        Poetry poetry = poemWithComments(1);
        // No author is set, so its row is expected to fall back to the default nickname.
        Comment anonymous = new Comment();
        anonymous.setPoetry(poetry);
        anonymous.setContent("no name");
        anonymous.setStatus("");
        anonymous.save();
        Activity paged = open(PoetryCommentFragment.class, poetry);
        RecyclerView list = list(paged, 2);
        assertEquals(paged.getString(R.string.default_nick_name), text(row(list, 0, R.id.author)));

        // Row 1 is ann's comment; tapping its like button and then the row itself at once is
        // expected to start no reply screen.
        View row = row(list, 1, 0);
        row.findViewById(R.id.up).performClick();
        row.performClick();
        assertNull(shadowOf(paged).getNextStartedActivity());
    }

    @Test
    public void commentTheServerRefusesKeepsTheScreenOpen() throws Exception {
        Poetry poetry = poemWithComments(0);
        // The ACL keeps the poem read-only for everyone except its author; with bob signed in, the
        // test expects the save to fail, the failure toast to appear and no comment to be stored.
        ParseACL acl = new ParseACL(poetry.getAuthor());
        acl.setPublicReadAccess(true);
        poetry.setACL(acl);
        poetry.save();
        signUp("bob");
        Activity add = open(AddCommentFragment.class, poetry);
        String failed = add.getString(R.string.add_comment_failed);
        publish(add, "mine");
        // The failure arrives asynchronously, so the latest toast is polled instead of read once.
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(0, ParseQuery.getQuery(Comment.class).whereEqualTo("poetry", poetry).count());
    }

    @Test
    public void replyIsTitledWithTheNickAndSavedAsAReplayToThatUser() throws Exception {
        Poetry poetry = poemWithComments(1);
        signUp("bob");
        Activity paged = open(PoetryCommentFragment.class, poetry);
        // Tapping ann's comment opens the add screen as a reply, whose toolbar title is formatted
        // with her nickname.
        row(list(paged, 1), 0, 0).performClick();
        Activity add = open(shadowOf(paged).getNextStartedActivity());
        assertEquals(add.getString(R.string.replay_comment, "ann"),
                ((Toolbar) add.findViewById(R.id.myToolbar)).getTitle().toString());

        waitUntil(publish(add, "hi ann")::isFinishing);
        // The reply's replay pointer must be ann, who wrote the comment that was tapped.
        assertEquals(poetry.getAuthor().getObjectId(), saved(poetry, "hi ann").getReplay().getObjectId());
        // The list prefixes the reply with "@ann // " before the typed text.
        assertEquals("@ann // hi ann", text(row(list(paged, 2), 0, R.id.content)));
    }

    @Test
    public void likingACommentRaisesItsCountOnScreenAndOnTheServer() throws Exception {
        Poetry poetry = poemWithComments(1);
        signUp("bob");
        RecyclerView all = list(open(AllCommentListFragment.class, poetry), 1);
        // The like count starts at "0"; the tap must first update the row text and then the server
        // value, and both are polled.
        assertEquals("0", text(row(all, 0, R.id.upText)));
        row(all, 0, R.id.up).performClick();
        waitUntil(() -> "1".equals(text(row(all, 0, R.id.upText))));
        Comment comment = saved(poetry, "c0");
        waitUntil(() -> {
            try {
                return ParseQuery.getQuery(Comment.class).get(comment.getObjectId()).getUp() == 1;
            } catch (Exception e) {
                // The lambda cannot throw the checked exception, so a failed query is rethrown as
                // an unchecked AssertionError.
                throw new AssertionError(e);
            }
        });
    }
}
