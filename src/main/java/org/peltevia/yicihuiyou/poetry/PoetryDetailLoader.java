/*
 * Fetches one poem by object id, with its author included, and publishes it as a PoetryDetailPage.
 * A failed fetch publishes nothing. likePoetry raises the up count and notifies observers with
 * PoetryDetailLikedEvent before saving, and it does not report the save's outcome.
 */
package org.peltevia.yicihuiyou.poetry;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.Observable;

import org.peltevia.yicihuiyou.beans.Poetry;

public class PoetryDetailLoader extends Observable {

    public class PoetryDetailLikedEvent {

    }

    public class PoetryDetailPage {
        public PoetryDetailPage setPoetry(Poetry poetry) {
            this.poetry = poetry;
            return this;
        }

        public Poetry getPoetry() {
            return poetry;
        }

        private Poetry poetry;
    }

    private static final String TAG = PoetryDetailLoader.class.getSimpleName();

    public void loadPoetry(String objectId) {
        final ParseQuery<Poetry> query = ParseQuery.getQuery(Poetry.class);
        query.include("author");
        query.getInBackground(objectId, new GetCallback<Poetry>() {
            @Override
            public void done(Poetry object, ParseException e) {
                publishPoetry(object, e);
            }

            // Notifies only when e is null, so observers receive nothing when the fetch fails.
            public void publishPoetry(Poetry poetry, ParseException e) {
                if (e == null) {
                    setChanged();
                    notifyObservers(new PoetryDetailPage().setPoetry(poetry));
                }
            }
        });
    }

    public void likePoetry(Poetry poetry) {
        poetry.increment("up");
        setChanged();
        notifyObservers(new PoetryDetailLikedEvent());
        poetry.saveInBackground();
    }
}
