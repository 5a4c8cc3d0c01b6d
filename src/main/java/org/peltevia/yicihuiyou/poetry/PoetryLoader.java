/*
 * Loads the main feed: poems of type write with an empty status, newest first, twelve per page
 * with author included. Each call publishes twice on the UI thread, first from the pin named after
 * the class and then from the network. Both arrive as PoetryPage objects tagged with the page
 * number. Only a successful first page refreshes the pin. likePoetry raises the up count, notifies
 * at once and saves in the background.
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

public class PoetryLoader extends Observable {

    public class PoetryLikedEvent {

    }

    /**
     * The page number travels with its list because each call delivers twice, and deliveries for
     * different pages can arrive in any order.
     */
    public class PoetryPage {
        public List<Poetry> getPoetries() {
            return poetries;
        }

        public PoetryPage setPoetries(List<Poetry> poetries) {
            this.poetries = poetries;
            return this;
        }

        private List<Poetry> poetries;

        public PoetryPage setPage(int page) {
            this.page = page;
            return this;
        }

        public int getPage() {
            return this.page;
        }

        private int page;
    }

    private static final String TAG = PoetryLoader.class.getSimpleName();

    public void loadPage(final int page) {
        final ParseQuery<Poetry> query = ParseQuery.getQuery(Poetry.class);
        query.include("author");
        query.whereEqualTo("type", "write");
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("status", "");
        query.setLimit(12);
        // Page 1 skips 12 rows and returns rows 13 to 24.
        query.setSkip(page * 12);
        query
                .fromPin(TAG)
                .findInBackground()
                .continueWithTask(new Continuation<List<Poetry>, Task<List<Poetry>>>() {
                    @Override
                    public Task<List<Poetry>> then(Task<List<Poetry>> posts) throws Exception {
                        return fetchFromNetwork(posts);
                    }

                    public Task<List<Poetry>> fetchFromNetwork(final Task<List<Poetry>> results) {
                        // The pinned result is published before the network query starts, so a
                        // call can notify twice.
                        postPage(results, page);
                        // fromNetwork sends the same query, with all its constraints, to the
                        // server. The returned task feeds the next continuation.
                        return query.fromNetwork().findInBackground();
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .continueWithTask(new Continuation<List<Poetry>, Task<List<Poetry>>>() {
                    @Override
                    public Task<List<Poetry>> then(Task<List<Poetry>> task) throws Exception {
                        return cacheResults(task);
                    }

                    public Task<List<Poetry>> cacheResults(Task<List<Poetry>> task) {
                        // A failed network load publishes nothing here, so observers keep what the
                        // pinned delivery gave them.
                        postPage(task, page);
                        // Only page 0 rewrites the pin, and only when it loaded (offline keeps the
                        // pinned copy), so the pin holds at most the first twelve rows. A pinned
                        // query for page 1 or later skips past everything pinned.
                        if (page == 0 && task.getError() == null) {
                            try {
                                // Synchronous on the UI thread. On failure the catch returns
                                // early, but the finally block still pins the new rows.
                                ParseObject.unpinAll(TAG);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                return task;
                            } finally {
                                /* Save the new results
                                Runs in a background thread. */
                                ParseObject.pinAllInBackground(TAG, task.getResult());
                            }
                            /*記得finally和return */
                        }
                        return task;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Only error-free results are published. Any exception, including one thrown by an observer,
     * is caught and discarded.
     */
    private void postPage(Task<List<Poetry>> results, int page) {
        try {
            if (results.getError() == null) {
                List<Poetry> poetries = results
                        .getResult();
                setChanged();
                notifyObservers(new PoetryPage().setPoetries(poetries).setPage(page));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Observers are notified before the save starts, and the save's result is not reported.
     */
    public void likePoetry(Poetry poetry) {
        poetry.increment("up");
        setChanged();
        notifyObservers(new PoetryLikedEvent());
        poetry.saveInBackground();
    }
}
