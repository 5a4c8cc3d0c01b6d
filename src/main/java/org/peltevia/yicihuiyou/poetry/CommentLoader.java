/*
 * Loads the comments that reply to a given user, twenty per page, and posts and likes comments.
 * Each outcome goes to observers as a CommentPage, a CommentSavedEvent or a CommentLikedEvent.
 * Queries and saves run in the background, and their callbacks notify. A failed load publishes
 * nothing, while a save always publishes with a success flag.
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

public class CommentLoader extends Observable {


    /**
     * Pairs the page number with its comments so observers know where the list belongs.
     */
    public class CommentPage {
        int page;

        public int getPage() {
            return page;
        }

        public CommentPage setPage(int page) {
            this.page = page;
            return this;
        }

        public List<Comment> getComments() {
            return comments;
        }

        public CommentPage setComments(List<Comment> comments) {
            this.comments = comments;
            return this;
        }

        private List<Comment> comments;
    }

    public class CommentLikedEvent {

    }

    /**
     * Reports both outcomes of a save. saved is false when the callback got an exception, and
     * comment is the object that was being saved either way.
     */
    public class CommentSavedEvent {

        public CommentSavedEvent(boolean saved, Comment comment) {
            this.saved = saved;
            this.comment = comment;
        }

        public final boolean saved;
        public final Comment comment;

    }

    private static final String TAG = CommentLoader.class.getSimpleName();

    public void loadReplies(final MyUser user, final int page) {
        final ParseQuery<Comment> query = ParseQuery.getQuery(Comment.class);
        // The poem too: replying from "@me" reads its author.
        query.include("author,replay,poetry");
        // Matches comments whose replay pointer is this user, so only answers addressed to them
        // are loaded.
        query.whereEqualTo("replay", user);
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("status", "");
        query.setLimit(20);
        // Page 1 skips 20 rows and returns rows 21 to 40.
        query.setSkip(page * 20);
        query.findInBackground(new FindCallback<Comment>() {
            @Override
            public void done(List<Comment> comments, ParseException e) {
                // On an error nothing is published, so observers get no event for that page.
                if (e == null) {
                    setChanged();
                    notifyObservers(new CommentPage().setComments(comments).setPage(page));
                }
            }
        });
    }

    public void postComment(String content, Poetry poetry, Comment replyComment) {
        final Comment newComment = new Comment();
        newComment.setAuthor((MyUser) MyUser.getCurrentUser());
        // A null comment, or one with no author, makes a comment with no replay field.
        if (replyComment != null && replyComment.getAuthor() != null) {
            newComment.setReplay(replyComment.getAuthor());
        }
        // The increment is applied to the poem object in memory before the comment's save starts.
        poetry.increment("comNum");
        newComment.setPoetry(poetry);
        newComment.setContent(content);
        newComment.setUp(0);
        newComment.setStatus("");
        // The callback publishes on success and on failure alike. Observers read saved to tell the
        // two apart.
        newComment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                setChanged();
                notifyObservers(new CommentSavedEvent(e == null, newComment));
            }
        });

    }

    /**
     * Notifies first so the raised count can be shown at once. The background save reports nothing
     * back.
     */
    public void likeComment(Comment comment) {
        comment.increment("up");
        setChanged();
        notifyObservers(new CommentLikedEvent());
        comment.saveInBackground();
    }

}
