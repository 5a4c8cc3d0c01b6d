/*
 * Loads the whole category list, sorted descending by mySort, and gives it to observers as
 * CategoryPage objects. Each call can deliver twice: first from the local pin named after the
 * class, then from the network. Both continuations run on the UI thread, so observers are notified
 * there. A successful network result replaces the pinned copy so the next call can show it at
 * once. A failed one leaves the pin as it was.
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

public class CategoryLoader extends Observable {

    /**
     * Wraps one delivered list for observers. setCategories returns this, so a page is built and
     * sent in one expression.
     */
    public class CategoryPage {
        public List<Category> getCategories() {
            return categories;
        }

        public CategoryPage setCategories(List<Category> categories) {
            this.categories = categories;
            return this;
        }

        private List<Category> categories;

    }

    private static final String TAG = CategoryLoader.class.getSimpleName();

    public void loadCategories() {
        // Final because both continuations reuse it, so the pinned pass and the network pass share
        // the same sort.
        final ParseQuery<Category> query = ParseQuery.getQuery(Category.class);
        query.addDescendingOrder("mySort");
        query
                .fromPin(TAG)
                .findInBackground()
                .
                continueWithTask(new Continuation<List<Category>, Task<List<Category>>>() {

                    @Override
                    public Task<List<Category>> then(Task<List<Category>> posts)
                            throws Exception {
                        return fetchFromNetwork(posts);
                    }

                    /* Publish the pinned results, then query the network. */
                    public Task<List<Category>> fetchFromNetwork(
                            final Task<List<Category>> results) {
                        // The pinned list is published before the network query starts, so
                        // observers see cached data first and may then get a second notification
                        // for the same call.
                        postCategories(results);
                        return query.fromNetwork().findInBackground();
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWithTask(new Continuation<List<Category>, Task<List<Category>>>() {
            @Override
            public Task<List<Category>> then(Task<List<Category>> task) throws Exception {
                return cacheCategories(task);
            }

            /* Publish the network results and let them replace the pinned ones. */
            public Task<List<Category>> cacheCategories(
                    Task<List<Category>> task
            ) {
                postCategories(task);
                if (task.getError() != null) return task; // offline: keep the pinned copy
                // Because the list is loaded whole, the pin is rewritten on every successful load,
                // not just for a first page.
                try {
                    // unpinAll runs synchronously on the UI thread. If it throws, the catch
                    // returns early, but the finally block still pins the new list first.
                    ParseObject.unpinAll(TAG);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return task;
                } finally {
                    ParseObject.pinAllInBackground(TAG, task.getResult());
                }
                return task;
            }
        }, Task.UI_THREAD_EXECUTOR);


    }

    /**
     * Publishes only results without an error. Any exception, including one thrown by an observer,
     * is caught and dropped.
     */
    private void postCategories(Task<List<Category>> results) {
        try {
            if (results.getError() == null) {
                List<Category> categories = results
                        .getResult();
                setChanged();
                notifyObservers(new CategoryPage().setCategories(categories));
            }
        } catch (Exception ex) {
        }
    }
}
