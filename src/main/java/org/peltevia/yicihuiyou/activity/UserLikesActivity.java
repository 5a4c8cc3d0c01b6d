/*
 * Reuses UserPoetryActivity's list, paging and clicks, swapping in its own title and loader. load
 * and like go to LikedPoetryLoader, and its page results go through showPage before the parent's
 * update refreshes the list.
 */
package org.peltevia.yicihuiyou.activity;

import java.util.Observable;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.poetry.LikedPoetryLoader;

/**
 * The poems that the user given in the extra "user" keeps as favourites (their "likes"
 * relation), a page at a time.
 */
public class UserLikesActivity extends UserPoetryActivity {

    private final LikedPoetryLoader loader = new LikedPoetryLoader();

    @Override
    protected int titleId() {
        return R.string.user_likes;
    }

    @Override
    protected void load(int page) {
        // Observable ignores an observer that is already registered, so calling this for each page
        // still registers once.
        loader.addObserver(this);
        loader.loadPage(user, page);
    }

    @Override
    protected void like(Poetry poetry) {
        loader.likePoetry(poetry);
    }

    @Override
    protected void onDestroy() {
        // The parent's onDestroy also removes this activity from the parent's own loader.
        loader.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof LikedPoetryLoader.LikedPoetryPage) {
            showPage(((LikedPoetryLoader.LikedPoetryPage) data).getPage(), ((LikedPoetryLoader.LikedPoetryPage) data).getPoetries());
        }
        // The parent sees no AuthorPoetryLoader.PoetryPage here, so it only calls
        // notifyDataSetChanged.
        super.update(observable, data);
    }
}
