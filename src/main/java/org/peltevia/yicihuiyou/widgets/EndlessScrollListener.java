package org.peltevia.yicihuiyou.widgets;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore() once when a downward scroll brings the list near its end. It does not call
 * it again until the caller reports the load done through setLoaded().
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * How many rows may still lie below the last visible one when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 3;
    private final LinearLayoutManager layoutManager;
    private boolean loading;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (loading || dy <= 0) return;
        if (layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= layoutManager.getItemCount() - 1) {
            loading = true;
            onLoadMore();
        }
    }

    /**
     * The requested page has arrived (or failed): the next scroll near the end may load again.
     */
    public void setLoaded() {
        loading = false;
    }

    public abstract void onLoadMore();
}
