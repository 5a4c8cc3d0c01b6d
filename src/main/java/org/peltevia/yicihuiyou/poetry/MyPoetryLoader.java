/*
 * Pages through poems authored by the user who was current when the loader was built, twelve per
 * page with category included. Each success is published as a MyPoetryPage tagged with its page.
 * deletePoetry removes a poem in the background and notifies no one.
 */
package org.peltevia.yicihuiyou.poetry;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Observable;

import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;

public class MyPoetryLoader extends Observable {
    public class MyPoetryPage {
        public List<Poetry> getPoetries() {
            return poetries;
        }

        public MyPoetryPage setPoetries(List<Poetry> poetries) {
            this.poetries = poetries;
            return this;
        }

        public MyPoetryPage setPage(int page) {
            this.page=page;
            return this;
        }

        public int getPage() {
            return page;
        }

        private int page;
        private List<Poetry> poetries;

    }

    private static final String TAG = MyPoetryLoader.class.getSimpleName();
    /**
     * Captured once in the constructor, so this loader keeps querying that user even if a
     * different one logs in later.
     */
    private MyUser user;

    public MyPoetryLoader() {
        this.user = (MyUser)MyUser.getCurrentUser();
    }

    public void loadPage(final int page) {
        final ParseQuery<Poetry> query = ParseQuery.getQuery(Poetry.class);
        query.include("category");
        query.whereEqualTo("author",user);
        query.addAscendingOrder("-createdAt");
        query.setLimit(12);
        // Page 1 skips 12 rows and returns rows 13 to 24.
        query.setSkip(page * 12);
        query.findInBackground(new FindCallback<Poetry>() {
            @Override
            public void done(List<Poetry> poetries, ParseException e) {
                // Errors publish nothing, so observers see no event for a failed page.
                if (e == null) {
                    setChanged();
                    notifyObservers(new MyPoetryPage().setPoetries(poetries).setPage(page));
                }
            }
        });
    }

    public void deletePoetry(Poetry poetry) {
        // A null poem is ignored. The delete's result is not reported, and observers are not told.
        if (poetry!=null) {
            poetry.deleteInBackground();
        }
    }
}
