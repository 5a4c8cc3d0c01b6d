/*
 * Tracks the comments a user should see: comments on their poems that are not replies, plus
 * replies addressed to them. loadReplies pages through that set and stores the newest createdAt it
 * has seen in SharedPreferences. countUnread counts matches created after that stored time, so
 * each loadReplies call can move the unread count's baseline forward. postComment and likeComment
 * publish save and like events. All results reach observers through notifications from Parse
 * callbacks.
 */
package org.peltevia.yicihuiyou.poetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;

public class UnreadCommentLoader extends Observable {

    private static final String TAG = UnreadCommentLoader.class.getSimpleName();
    /**
     * The SharedPreferences file holds lastQuery as epoch milliseconds. A missing key reads as 0,
     * so before any load every matching comment counts as unread.
     */
    private static final String COMMENT_PREFS = "comment";
    private static final String LAST_QUERY_KEY = "lastQuery";
    /**
     * Read through App.context when the loader is created, so that context must already be set by
     * then.
     */
    private SharedPreferences prefs = App.context.getSharedPreferences(COMMENT_PREFS,Context.MODE_PRIVATE);
    private static final String UNREAD_COUNT_KEY = "unreadCount";

    public class ReplyPage {
        int page;

        public int getPage() {
            return page;
        }

        public ReplyPage setPage(int page) {
            this.page = page;
            return this;
        }

        public List<Comment> getComments() {
            return comments;
        }

        public ReplyPage setComments(List<Comment> comments) {
            this.comments = comments;
            return this;
        }

        private List<Comment> comments;
    }

    public class ReplyLikedEvent {

    }

    public class UnreadCount {

        /**
         * The count is boxed as an Integer. countUnread fills it from the callback's int.
         */
        public UnreadCount(Integer count) {
            this.count = count;
        }

        public Integer count;
    }

    public class ReplySavedEvent {

        public ReplySavedEvent(boolean saved, Comment comment) {
            this.saved = saved;
            this.comment = comment;
        }

        public final boolean saved;
        public final Comment comment;

    }



    public void loadReplies(final MyUser user, final int page) {
        ParseQuery<Comment> commentsOnPoems = ParseQuery.getQuery("Comment");
        // Finds comments on the user's poems through poetryAuthor. whereDoesNotExist drops
        // replies, so a reply to someone else under the user's poem is left out.
        commentsOnPoems.whereEqualTo("poetryAuthor",user);
        commentsOnPoems.whereDoesNotExist("replay");

        ParseQuery<Comment> repliesToUser = ParseQuery.getQuery("Comment");
        // Finds replies addressed to the user on any poem.
        repliesToUser.whereEqualTo("replay",user);

        List<ParseQuery<Comment>> queries = new ArrayList<ParseQuery<Comment>>();
        queries.add(commentsOnPoems);
        queries.add(repliesToUser);

        // or matches comments that meet either subquery. The include, order, status, limit and
        // skip below apply to the combined query.
        ParseQuery<Comment> query = ParseQuery.or(queries);
       query.include("author,replay,poetry");
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("status", "");
        query.setLimit(20);
        // Page 2 skips 40 rows and returns rows 41 to 60.
        query.setSkip(page * 20);
        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> comments, ParseException e) {
                // An empty page is published too (the list stops loading) and leaves the stored
                // time alone.
                if (e == null) {
                    setChanged();
                    notifyObservers(new ReplyPage().setComments(comments).setPage(page));
                    // remember the newest comment seen, for the unread count
                    Date lastQuery = new Date(prefs.getLong(LAST_QUERY_KEY,0));
                    // Results are sorted newest first, so the first comment is the newest on this
                    // page. On a later page it is older than the stored time, and the after check
                    // keeps that time from moving back. Example: with 1000 ms stored, a page
                    // starting at 5000 ms stores 5000, and a later page starting at 3000 ms
                    // changes nothing.
                    Date createdAt = comments.isEmpty() ? lastQuery : comments.get(0).getCreatedAt();
                    if (comments.size()>0 && createdAt.after(lastQuery)) {
                        //there are new comments since last time we queried
                        prefs.edit().putLong(LAST_QUERY_KEY,createdAt.getTime()).apply();
                    }
                }
            }
        });
    }

    public void countUnread(MyUser user) {
        ParseQuery<Comment> commentsOnPoems = ParseQuery.getQuery("Comment");
        commentsOnPoems.whereEqualTo("poetryAuthor",user);
        commentsOnPoems.whereDoesNotExist("replay");

        ParseQuery<Comment> repliesToUser = ParseQuery.getQuery("Comment");
        repliesToUser.whereEqualTo("replay",user);

        List<ParseQuery<Comment>> queries = new ArrayList<ParseQuery<Comment>>();
        queries.add(commentsOnPoems);
        queries.add(repliesToUser);

        ParseQuery<Comment> allReply = ParseQuery.or(queries);
        allReply.include("author,replay,poetry");
        allReply.addDescendingOrder("createdAt");
        allReply.whereEqualTo("status", "");
        // Counts only comments newer than the stored time. For example, with 5000 ms stored, a
        // comment at 5000 ms is not counted and one at 5001 ms is.
        allReply.whereGreaterThan("createdAt",new Date(prefs.getLong(LAST_QUERY_KEY,0)));
        // The count is published even when e is set, using whatever count the callback received.
        allReply.countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                setChanged();
                notifyObservers(new UnreadCount(count));
            }
        });


    }

    /**
     * poetryAuthor is not set here, so a comment posted through this method without a replay does
     * not match commentsOnPoems.
     */
    public void postComment(String content, Poetry poetry, Comment replyComment) {
        final Comment newComment = new Comment();
        newComment.setAuthor((MyUser) MyUser.getCurrentUser());
        if (replyComment != null && replyComment.getAuthor() != null) {
            newComment.setReplay(replyComment.getAuthor());
        }
        poetry.increment("comNum");
        newComment.setPoetry(poetry);
        newComment.setContent(content);
        newComment.setUp(0);
        newComment.setStatus("");
        // Publishes on success and failure alike, and saved reports which one happened.
        newComment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                setChanged();
                notifyObservers(new ReplySavedEvent(e == null, newComment));
            }
        });

    }

    /**
     * Notifies before the save starts so the raised count can show at once, and the save's outcome
     * is not reported.
     */
    public void likeComment(Comment comment) {
        comment.increment("up");
        setChanged();
        notifyObservers(new ReplyLikedEvent());
        comment.saveInBackground();
    }

}
