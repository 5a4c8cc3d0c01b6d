/*
 * Loads one author's poetry from Parse twelve items at a time, newest first, and reports to
 * observers. Each successful page arrives as a PoetryPage holding its page index, and each like
 * sends a LikeEvent. A failed query notifies no one.
 */
package org.peltevia.yicihuiyou.poetry;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Observable;

import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;

public class AuthorPoetryLoader extends Observable {

    public class PoetryPage {
        private List<Poetry> poetries;
        private int page;

        public List<Poetry> getPoetries() {
            return poetries;
        }

        public PoetryPage setPoetries(List<Poetry> poetries) {
            this.poetries = poetries;
            return this;
        }

        public PoetryPage setPage(int page) {
            this.page = page;
            return this;
        }

        public int getPage() {
            return page;
        }
    }

    private static final String TAG = AuthorPoetryLoader.class.getSimpleName();



    public void loadAuthorPoetries(MyUser user, final int page) {
        ParseQuery<Poetry> query = ParseQuery.getQuery(Poetry.class);
        query.include("author");
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("author", user);
        query.setLimit(12);
        // Page n skips 12 × n rows, so page 2 returns rows 24 to 35. The limit and the skip factor
        // must match, or pages will overlap or leave gaps.
        query.setSkip(12*page);
        query.findInBackground(new FindCallback<Poetry>() {
            @Override
            public void done(List<Poetry> poetries, ParseException e) {
                if(e==null){
                    // Observable.notifyObservers does nothing unless setChanged was called first.
                    setChanged();
                    notifyObservers(new PoetryPage().setPoetries(poetries).setPage(page));
                }
            }
        });
    }

    public void likePoetry(Poetry poetry) {
        poetry.increment("up");
        setChanged();
        // Observers hear of the like before the save has even started, and nothing reports whether
        // the save succeeds.
        notifyObservers(new LikeEvent());
        poetry.saveInBackground();

    }

    public class LikeEvent {

    }


}
