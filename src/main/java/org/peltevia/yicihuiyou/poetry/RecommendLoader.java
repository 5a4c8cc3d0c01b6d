package org.peltevia.yicihuiyou.poetry;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Observable;

import org.peltevia.yicihuiyou.beans.Poetry;

/**
 * Loads recommended poems, publishing the pinned list and then the network list.
 */
public class RecommendLoader extends Observable {

    public class RecommendPage {
        public List<Poetry> getPoetries() {
            return poetries;
        }

        public RecommendPage setPoetries(List<Poetry> poetries) {
            this.poetries = poetries;
            return this;
        }

        private List<Poetry> poetries;

    }

    private static final String TAG = RecommendLoader.class.getSimpleName();

    public void loadRecommended() {
        final ParseQuery<Poetry> query = ParseQuery.getQuery(Poetry.class);
        // Only the first twelve by recommendDate are loaded; there is no paging.
        query.setLimit(12);
        query.include("author");
        query.addDescendingOrder("recommendDate");
        query.whereEqualTo("isRecommend",true);
        query
                .fromPin(TAG)
                .findInBackground()
                .
                b(new a.h<List<Poetry>, a.j<List<Poetry>>>() {

                    @Override
                    public a.j<List<Poetry>> then(a.j<List<Poetry>> posts)
                            throws Exception {
                        return fetchFromNetwork(posts);
                    }

                    /* Publish the pinned results, then query the network. */
                    public a.j<List<Poetry>> fetchFromNetwork(
                            final a.j<List<Poetry>> results) {
                        postRecommended(results);
                        return query.fromNetwork().findInBackground();
                    }
                }, a.j.b).b(new a.h<List<Poetry>, a.j<List<Poetry>>>() {
            @Override
            public a.j<List<Poetry>> then(a.j<List<Poetry>> task) throws Exception {
                return cacheRecommended(task);
            }

            /* Publish the network results and let them replace the pinned ones. */
            public a.j<List<Poetry>> cacheRecommended(
                    a.j<List<Poetry>> task
            ) {
                postRecommended(task);
                try {
                    // The list is loaded whole, so the pin is rewritten on every load.
                    ParseObject.unpinAll(TAG);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return task;
                } finally {
                    /* Save the new results
                    Runs in a background thread. */
                    ParseObject.pinAllInBackground(TAG, task.f());
                }
                return task;
                    }
        }, a.j.b);
    }

    private void postRecommended(a.j<List<Poetry>> results) {
        try {
            // When the check fails or anything throws, no RecommendPage is sent.
            if (results.g() == null) {
                setChanged();
                notifyObservers(new RecommendPage()
                        .setPoetries(results.f()));
            }
        } catch (Exception ex) {
        }
    }

}
