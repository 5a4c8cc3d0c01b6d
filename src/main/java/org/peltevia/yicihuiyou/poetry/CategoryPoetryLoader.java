/*
 * Loads one twelve-row page of a category's poems, with author included, limited to an empty
 * status and sorted descending by a key the caller picks. Each call publishes twice on the UI
 * thread: first the pinned result, then the network result. Both arrive as CategoryPoetryPage
 * objects that carry the page number. Each category has its own pin, keyed by the class name plus
 * the category type. likePoetry works apart from loading: it notifies at once and saves the
 * increment afterwards.
 */
package org.peltevia.yicihuiyou.poetry;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Observable;

import bolts.Continuation;
import bolts.Task;

import org.peltevia.yicihuiyou.beans.Category;
import org.peltevia.yicihuiyou.beans.Poetry;

public class CategoryPoetryLoader extends Observable {


    /**
     * Keeps the page number with its list so observers can tell which page a delivery belongs to.
     */
    public class CategoryPoetryPage{
        private List<Poetry> poetries;

        public List<Poetry> getPoetries() {
            return poetries;
        }

        public CategoryPoetryPage setPoetries(List<Poetry> poetries) {
            this.poetries = poetries;
            return this;
        }

        public CategoryPoetryPage setPage(int page) {
            this.page=page;
            return this;
        }

        public int getPage() {
            return page;
        }

        private int page;
    }

    /**
     * Empty marker; its type alone tells observers that a like was applied.
     */
    public class CategoryPoetryLikedEvent{

    }

    private static final String TAG = CategoryPoetryLoader.class.getSimpleName();

    public void loadPage(final Category category, final int page, final String orderKey){
        // The category type is appended to the class name, so each category caches its first page
        // under a separate pin and loading one never clears another.
        final String pin = TAG+category.getType();
        final ParseQuery<Poetry> query = ParseQuery.getQuery(Poetry.class);
        query.include("author");
        query.whereEqualTo("category",category);
        query.whereEqualTo("status","");
        query.setLimit(12);
        // Page 2 skips 24 rows and returns rows 25 to 36. The skip and limit apply to the pinned
        // query as well as the network one.
        query.setSkip(page*12);
        query.addDescendingOrder(orderKey);
        query
                .fromPin(pin)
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
                        // The page is captured from the enclosing call, so both deliveries of one
                        // call report the same page number.
                        postPage(results, page);
                        return query.fromNetwork().findInBackground();
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWithTask(new Continuation<List<Poetry>, Task<List<Poetry>>>() {
            @Override
            public Task<List<Poetry>> then(Task<List<Poetry>> task) throws Exception {
                return cacheResults(task);
            }

            /* Publish the network results; for the first page they replace the pinned ones. */
            public Task<List<Poetry>> cacheResults(
                    Task<List<Poetry>> task
            ) {
                postPage(task, page);
                // Only the first page rewrites the pin, and only when it loaded (offline keeps
                // the pinned copy). Later pages are published but never pinned.
                if (page == 0 && task.getError() == null) {
                    try {
                        // Runs synchronously on the UI thread. When it throws, the catch returns
                        // early, but the finally block still pins the fresh rows.
                        ParseObject.unpinAll(pin);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return task;
                    } finally {
                    /* Save the new results
                    Runs in a background thread. */
                        ParseObject.pinAllInBackground(pin, task.getResult());
                    }
                            /*記得finally和return */
                }
                return task;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Only error-free results reach observers. Exceptions from getResult or from an observer are
     * caught and discarded.
     */
    private void postPage(Task<List<Poetry>> results, int page) {
        try {
            if (results.getError() == null) {
                List<Poetry> poetries = results
                        .getResult();
                setChanged();
                notifyObservers(new CategoryPoetryPage().setPoetries(poetries).setPage(page));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Observers are told before the save starts, so the raised up count can be shown locally at
     * once. The save's outcome is never reported.
     */
    public void likePoetry(Poetry poetry) {
        poetry.increment("up");
        setChanged();
        notifyObservers(new CategoryPoetryLikedEvent());
        poetry.saveInBackground();
    }
}
