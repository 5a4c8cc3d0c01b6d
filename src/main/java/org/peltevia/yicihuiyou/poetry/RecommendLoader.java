/*
 * Loads up to twelve poems flagged recommend, newest recommendDate first with author included. It
 * publishes them as a RecommendPage twice, once from the pin named after the class and once from
 * the network, both on the UI thread. There is no paging. Every successful network load replaces
 * the pinned copy, and a failed one leaves the pin for the next call.
 */
package org.peltevia.yicihuiyou.poetry;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Observable;

import bolts.Continuation;
import bolts.Task;

import org.peltevia.yicihuiyou.beans.Poetry;

public class RecommendLoader extends Observable {

    /**
     * Holds one delivered list. It has no page number because there is only one list.
     */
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
        // Twelve rows make up the whole list, since no skip is ever set.
        query.setLimit(12);
        query.include("author");
        query.addDescendingOrder("recommendDate");
        query.whereEqualTo("recommend",true);
        query
                .fromPin(TAG)
                .findInBackground()
                .
                continueWithTask(new Continuation<List<Poetry>, Task<List<Poetry>>>() {

                    @Override
                    public Task<List<Poetry>> then(Task<List<Poetry>> posts)
                            throws Exception {
                        return fetchFromNetwork(posts);
                    }

                    /* Publish the pinned results, then query the network. */
                    public Task<List<Poetry>> fetchFromNetwork(
                            final Task<List<Poetry>> results) {
                        // The pinned list reaches observers before the network query is sent, so a
                        // successful network load brings a second notification for the same call.
                        postRecommended(results);
                        return query.fromNetwork().findInBackground();
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWithTask(new Continuation<List<Poetry>, Task<List<Poetry>>>() {
            @Override
            public Task<List<Poetry>> then(Task<List<Poetry>> task) throws Exception {
                return cacheRecommended(task);
            }

            /* Publish the network results and let them replace the pinned ones. */
            public Task<List<Poetry>> cacheRecommended(
                    Task<List<Poetry>> task
            ) {
                postRecommended(task);
                if (task.getError() != null) return task; // offline: keep the pinned copy
                // unpinAll blocks on the UI thread. If it throws, the catch returns, but the
                // finally block still pins the network list.
                try {
                    // The list is loaded whole, so the pin is rewritten on every successful load.
                    ParseObject.unpinAll(TAG);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return task;
                } finally {
                    /* Save the new results
                    Runs in a background thread. */
                    ParseObject.pinAllInBackground(TAG, task.getResult());
                }
                return task;
                    }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Only error-free results are published. Exceptions, including any thrown by an observer, are
     * caught and discarded.
     */
    private void postRecommended(Task<List<Poetry>> results) {
        try {
            if (results.getError() == null) {
                setChanged();
                notifyObservers(new RecommendPage()
                        .setPoetries(results.getResult()));
            }
        } catch (Exception ex) {
        }
    }

}
