/*
 * Paged list of poems with pull-to-refresh and endless scrolling. A single page counter drives a
 * PoetryLoader: creating the view and refreshing ask for page 0, reaching the list end asks for
 * the next page, and each PoetryPage delivered to update either replaces or extends the poem list
 * shown by the adapter. Taps on a row are routed by view id to liking, an author dialog, comment
 * writing, favorite toggling or the poem's detail screen. The fragment also observes
 * FavoriteManager so that favorite changes redraw the list.
 */
package org.peltevia.yicihuiyou.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.peltevia.widgets.Decorations;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.activity.FragmentContainerActivity;
import org.peltevia.yicihuiyou.adapter.PoetryAdapter;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.dialog.MoreInfoDialog;
import org.peltevia.yicihuiyou.poetry.PoetryLoader;
import org.peltevia.yicihuiyou.utils.FavoriteManager;
import org.peltevia.yicihuiyou.utils.LoginUtils;
import org.peltevia.yicihuiyou.widgets.EndlessScrollListener;

public class AppreciateFragment extends Fragment implements Observer
{

    private View loadingView;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Passed to the adapter, then cleared and refilled in place by update, which notifies the
     * adapter after each change.
     */
    private List<Poetry> poetries = new ArrayList<>();

    private PoetryLoader loader = new PoetryLoader();

    private PoetryAdapter adapter;

    private EndlessScrollListener scrollListener;

    /**
     * Last page requested; reset to 0 by refresh and view creation, raised by one on each
     * load-more.
     */
    private int page;

    private PoetryAdapter.PoetryClickListener clickListener = new PoetryAdapter.PoetryClickListener()
    {
        @Override public void onClick(View v, int position, Poetry poetry)
        {
            switch (v.getId())
            {
                case R.id.up:
                case R.id.upText:
                    loader.likePoetry(poetry);
                    break;
                case R.id.author:
                case R.id.userHeadImg:
                    MoreInfoDialog.newInstance(poetry).show(getFragmentManager(), MoreInfoDialog.class.getSimpleName());
                    break;
                case R.id.comment:
                case R.id.commentText:
                    // Comment writing and favorites need a signed-in user; when startLoginIfNeeded
                    // returns true the tap goes no further.
                    if (!LoginUtils.startLoginIfNeeded(getActivity()))
                    {
                        Bundle b = new Bundle();
                        b.putString("fragmentName", AddCommentFragment.class.getName());
                        b.putParcelable("poetry", poetry);
                        b.putInt("pos", position);
                        FragmentContainerActivity.start(getActivity(), b);
                    }
                    break;
                case R.id.favoriteText:
                case R.id.favorite:
                    if (!LoginUtils.startLoginIfNeeded(getActivity()))
                    {
                        boolean isFavorite = FavoriteManager.getInstance().isFavorite(poetry.getObjectId());
                        // Toggles the state: a poem that is a favorite is unset and one that is
                        // not is set; FavoriteManager is observed, so its notifications redraw
                        // rows through update.
                        FavoriteManager.getInstance().setFavorite(poetry, !isFavorite);
                    }
                    break;
                // Any other tap, including one on the row itself, opens the poem's detail screen
                // with showBackBtn set.
                default:
                    Bundle b = new Bundle();
                    b.putSerializable("fragmentName", PoetryDetailFragment.class.getName());
                    b.putParcelable("poetry", poetry);
                    b.putBoolean("showBackBtn", true);
                    FragmentContainerActivity.start(getActivity(), b);
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            // Resetting to 0 makes the next delivered page replace the list instead of appending
            // to it.
            page = 0;
            loader.loadPage(page);
        }
    };

    public static Fragment newInstance()
    {
        Fragment fragment = new AppreciateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loader.addObserver(this);
        FavoriteManager.getInstance().addObserver(this);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_appreciate_list, container, false);
        adapter = new PoetryAdapter(getActivity(), poetries);
        adapter.setClickListener(clickListener);
        loadingView = rootView.findViewById(R.id.loading);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_blue_bright);

        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        scrollListener = new EndlessScrollListener(layoutManager)
        {
            @Override public void onLoadMore()
            {
                // Example: after pages 0 and 1 are shown, reaching the end requests page 2, and
                // its poems are appended.
                page += 1;
                loader.loadPage(page);
            }
        };
        recyclerView.addItemDecoration(Decorations.createBuilder(getActivity()).setMargin(0).build());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        page = 0;
        // First load; the loading view stays visible until the first page arrives in update.
        loader.loadPage(page);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes both registrations from onCreate, so a destroyed fragment gets no further
        // callbacks.
        loader.deleteObserver(this);
        FavoriteManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data)
    {
        if (data instanceof PoetryLoader.PoetryPage)
        {
            // Any page ends both the initial loading view and the pull-to-refresh spinner.
            loadingView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            scrollListener.setLoaded();
            PoetryLoader.PoetryPage poetryPage = (PoetryLoader.PoetryPage) data;

            // Page 0 replaces the list, as after a refresh; any later page is appended, and an
            // empty one leaves the list unchanged.
            if (poetryPage.getPage() == 0)
            {
                poetries.clear();
                poetries.addAll(poetryPage.getPoetries());
            }
            else
            {
                poetries.addAll(poetryPage.getPoetries());
            }
            adapter.notifyDataSetChanged();
        }
        else
        {
            // Any other notification, such as a FavoriteManager change, just redraws the rows with
            // the current data.
            adapter.notifyDataSetChanged();
        }
    }
}
