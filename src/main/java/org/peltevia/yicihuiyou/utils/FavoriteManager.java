/*
 * Keeps an app-wide set of favorite poem ids and notifies registered Observers whenever it
 * changes. loadFavorites fills the set from the server for one user. setFavorite updates a poem's
 * likes and count at once, then saves in the background and undoes the local change if the save
 * fails. isFavorite reads only the local set.
 */
package org.peltevia.yicihuiyou.utils;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;

public class FavoriteManager extends Observable {

    private static final String TAG = FavoriteManager.class.getSimpleName();
    private static FavoriteManager instance;

    /**
     * Static and shared through the single instance; loadFavorites adds to it without clearing, so
     * ids from an earlier load stay until clear() runs.
     */
    private static Set<String> favoriteIds = new HashSet<>();

    private FavoriteManager() {
    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    public void loadFavorites(final MyUser user) {
        ParseQuery<Poetry> query = ParseQuery.getQuery(Poetry.class);
        // Only the object id is fetched, and the filter matches poems whose likes contain this one
        // user.
        query.selectKeys(new ArrayList<String>() {{
            add("objectId");
        }});
        query.whereContainedIn("likes", new ArrayList<MyUser>() {{
            add(user);
        }});
        query.findInBackground(new FindCallback<Poetry>() {
            @Override
            public void done(List<Poetry> poetries, ParseException e) {
                // On a failed query the set is left as it was and no observer is notified.
                if (e == null) {
                    for (Poetry poetry : poetries) {
                        favoriteIds.add(poetry.getObjectId());
                    }
                    setChanged();
                    notifyObservers();
                }
            }
        });
    }

    public void setFavorite(Poetry poetry, boolean favorite) {
        MyUser user = (MyUser) MyUser.getCurrentUser();
        ParseRelation<ParseObject> poetriesRelation = poetry.getLikes();
        // The local set and counter change before the save, so observers see the new state at
        // once.
        if (favorite) {
            poetriesRelation.add(user);
            addFavorite(poetry.getObjectId());
            poetry.increment("favoriteNum");
        } else {
            poetriesRelation.remove(user);
            removeFavorite(poetry.getObjectId());
            poetry.increment("favoriteNum", -1);
        }
        setChanged();
        notifyObservers();
        poetry.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Not stored (e.g. offline): the poem and the local set go back as they were.
                if (e != null) {
                    // Reverting drops the unsaved changes to both fields, and the add or remove
                    // call below notifies observers again.
                    poetry.revert("likes");
                    poetry.revert("favoriteNum");
                    if (favorite) removeFavorite(poetry.getObjectId());
                    else addFavorite(poetry.getObjectId());
                }
            }
        });
    }

    public void clear() {
        favoriteIds.clear();
        setChanged();
        notifyObservers();
    }

    public boolean isFavorite(String id) {
        return favoriteIds.contains(id);
    }

    public void removeFavorite(String id) {
        favoriteIds.remove(id);
        setChanged();
        notifyObservers();
    }

    public void addFavorite(String id) {
        favoriteIds.add(id);
        setChanged();
        notifyObservers();
    }
}
