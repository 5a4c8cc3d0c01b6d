/*
 * Pages through poems whose likes field matches a user, newest first, twelve at a time with
 * authors included. Each successful page is published as a LikedPoetryPage carrying its page
 * number. likePoetry raises a poem's up count, notifies observers at once and saves in the
 * background.
 */
package org.peltevia.yicihuiyou.poetry;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Observable;

import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;

public class LikedPoetryLoader extends Observable {

    public class LikedPoetryLikedEvent {

    }

    public class LikedPoetryPage {
        public List<Poetry> getPoetries() {
            return poetries;
        }

        public LikedPoetryPage setPoetries(List<Poetry> poetries) {
            this.poetries = poetries;
            return this;
        }

        public LikedPoetryPage setPage(int page) {
            this.page=page;
            return this;
        }

        public int getPage() {
            return page;
        }

        private int page;
        private List<Poetry> poetries;

    }

    private static final String TAG = LikedPoetryLoader.class.getSimpleName();

    public void loadPage(MyUser user, final int page) {
        final ParseQuery<Poetry> query = ParseQuery.getQuery(Poetry.class);
        query.include("author");
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("likes",user);
        query.setLimit(12);
        // Page 0 skips nothing, and page 3 skips 36 rows, returning rows 37 to 48.
        query.setSkip(page * 12);
        query.findInBackground(new FindCallback<Poetry>() {
            @Override
            public void done(List<Poetry> poetries, ParseException e) {
                // A failed query publishes nothing, so observers get no response for that page.
                if (e == null) {
                    setChanged();
                    notifyObservers(new LikedPoetryPage().setPoetries(poetries).setPage(page));
                }
            }
        });
    }


    /**
     * Observers are notified before the save starts, and the save's result is never reported.
     */
    public void likePoetry(Poetry poetry) {
        poetry.increment("up");
        setChanged();
        notifyObservers(new LikedPoetryLikedEvent());
        poetry.saveInBackground();
    }
}
