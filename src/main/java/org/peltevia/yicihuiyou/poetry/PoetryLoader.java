package org.peltevia.yicihuiyou.poetry;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Observable;

import org.peltevia.yicihuiyou.beans.Poetry;

/**
 * Loads the written-poetry feed twelve at a time. Each load can publish up to two PoetryPage
 * events for the same page number: one from the pinned query and one from the network query.
 */
public class PoetryLoader extends Observable {

    public class PoetryLikedEvent {

    }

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
        // Limit and skip must stay the same number or pages overlap or leave gaps; page 2 skips 24
        // rows.
        query.setSkip(page * 12);
        query
                .fromPin(TAG)
                .findInBackground()
                .b(new a.h<List<Poetry>, a.j<List<Poetry>>>() {
                    @Override
                    public a.j<List<Poetry>> then(a.j<List<Poetry>> posts) throws Exception {
                        return fetchFromNetwork(posts);
                    }

                    public a.j<List<Poetry>> fetchFromNetwork(final a.j<List<Poetry>> results) {
                        postPage(results, page);
                        return query.fromNetwork().findInBackground();
                    }
                }, a.j.b)
                .b(new a.h<List<Poetry>, a.j<List<Poetry>>>() {
                    @Override
                    public a.j<List<Poetry>> then(a.j<List<Poetry>> task) throws Exception {
                        return cacheResults(task);
                    }

                    public a.j<List<Poetry>> cacheResults(a.j<List<Poetry>> task) {
                        postPage(task, page);
                        // Only page 0 rewrites the pin, so the pin holds at most the first twelve
                        // rows. A pinned query for page 1 or later skips past everything pinned.
                        if (page == 0) {
                            try {
                                ParseObject.unpinAll(TAG);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                return task;
                            } finally {
                                /* Save the new results
                                Runs in a background thread. */
                                ParseObject.pinAllInBackground(TAG, task.f());
                            }
                            /*記得finally和return */
                        }
                        return task;
                    }
                }, a.j.b);
    }

    private void postPage(a.j<List<Poetry>> results, int page) {
        try {
            // When the check fails or anything throws, observers get no event for this step.
            if (results.g() == null) {
                List<Poetry> poetries = results
                        .f();
                setChanged();
                notifyObservers(new PoetryPage().setPoetries(poetries).setPage(page));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The count is raised locally and observers are told before the save starts. They get no event
     * about whether the save succeeded.
     */
    public void likePoetry(Poetry poetry) {
        poetry.increment("up");
        setChanged();
        notifyObservers(new PoetryLikedEvent());
        poetry.saveInBackground();
    }
}
