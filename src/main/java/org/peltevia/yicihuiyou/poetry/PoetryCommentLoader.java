/*
 * Loads a poem's comments with an empty status, newest first, with author and replay included,
 * either twenty per page or all at once. It also posts and likes comments. Each successful load is
 * published as a PoetryCommentPage, and loadAll labels its result page 0. postComment also records
 * the poem's author on the new comment, which the unread-comment queries match on. Save results
 * are always published with a success flag, while likes notify before their save starts.
 */
package org.peltevia.yicihuiyou.poetry;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;
import java.util.Observable;

import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;

public class PoetryCommentLoader extends Observable {


    /**
     * Pairs the page number with its comments so observers can place each delivery.
     */
    public class PoetryCommentPage {
        int page;

        public int getPage() {
            return page;
        }

        public PoetryCommentPage setPage(int page) {
            this.page = page;
            return this;
        }

        public List<Comment> getComments() {
            return comments;
        }

        public PoetryCommentPage setComments(List<Comment> comments) {
            this.comments = comments;
            return this;
        }

        private List<Comment> comments;
    }

    public class PoetryCommentLikedEvent {

    }

    /**
     * saved is true only when the save callback got no exception. comment is the object that was
     * being saved either way.
     */
    public class PoetryCommentSavedEvent {

        public PoetryCommentSavedEvent(boolean saved, Comment comment) {
            this.saved = saved;
            this.comment = comment;
        }

        public final boolean saved;
        public final Comment comment;

    }

    private static final String TAG = PoetryCommentLoader.class.getSimpleName();

    public void loadPage(Poetry poetry, final int page) {
        final ParseQuery<Comment> query = ParseQuery.getQuery(Comment.class);
        query.include("author,replay");
        query.whereEqualTo("poetry",poetry);
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("status", "");
        query.setLimit(20);
        // Page 2 skips 40 rows and returns rows 41 to 60.
        query.setSkip(page * 20);
        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> comments, ParseException e) {
                // A failed query publishes nothing.
                if (e == null) {
                    setChanged();
                    notifyObservers(new PoetryCommentPage().setComments(comments).setPage(page));
                }
            }
        });
    }

    /**
     * No limit is set, so the server's default result cap bounds what comes back.
     */
    public void loadAll(Poetry poetry) {
        final ParseQuery<Comment> query = ParseQuery.getQuery(Comment.class);
        query.include("author,replay");
        query.whereEqualTo("poetry",poetry);
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("status", "");
        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> comments, ParseException e) {
                if (e == null) {
                    setChanged();
                    notifyObservers(new PoetryCommentPage().setComments(comments).setPage(0));
                }
            }
        });
    }

    public void postComment(String content, Poetry poetry, Comment replyComment) {
        final Comment newComment = new Comment();
        newComment.setAuthor((MyUser) MyUser.getCurrentUser());
        // Without a comment to answer, or without its author, the new comment has no replay.
        if (replyComment != null && replyComment.getAuthor() != null) {
            newComment.setReplay(replyComment.getAuthor());
        }
        // Raised on the in-memory poem before the comment's save starts.
        poetry.increment("comNum");
        newComment.setPoetry(poetry);
        // The poem's author finds it in "my comments" (UnreadCommentLoader) through this field.
        if (poetry.getAuthor() != null) newComment.setPoetryAuthor(poetry.getAuthor());
        newComment.setContent(content);
        newComment.setUp(0);
        newComment.setStatus("");
        // Publishes on both outcomes. Observers read saved to tell success from failure.
        newComment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                setChanged();
                notifyObservers(new PoetryCommentSavedEvent(e == null, newComment));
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
        notifyObservers(new PoetryCommentLikedEvent());
        comment.saveInBackground();
    }
}
