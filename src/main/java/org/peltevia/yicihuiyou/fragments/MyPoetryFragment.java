/*
 * Lists the poems returned by MyPoetryLoader page by page, with pull-to-refresh, endless
 * scrolling, delete with confirmation and tap-to-edit. onCreate() subscribes to the loader and
 * reads the showBackBtn argument, and onCreateView() builds the list without loading anything.
 * onResume() and refresh request page 0, and scrolling requests later pages. update() receives
 * MyPoetryPage results, replacing the shared poetries list on page 0 and appending to it
 * otherwise. Editing opens PublishWriteActivity or PublishActivity by poem type, started from the
 * host activity.
 */
package org.peltevia.yicihuiyou.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.peltevia.widgets.Decorations;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.activity.PublishActivity;
import org.peltevia.yicihuiyou.activity.PublishWriteActivity;
import org.peltevia.yicihuiyou.adapter.MyPoetryAdapter;
import org.peltevia.yicihuiyou.adapter.PoetryListAdapter;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.poetry.MyPoetryLoader;
import org.peltevia.yicihuiyou.widgets.EndlessScrollListener;

public class MyPoetryFragment extends Fragment implements Observer {
    /**
     * Request code for the edit screens. Because startActivityForResult() is called on the host
     * activity, the result is delivered to that activity.
     */
    private static final int REQUEST_EDIT_POETRY = 0x197b;
    private EndlessScrollListener endlessScrollListener;
    private View loadingView;
    private MyPoetryAdapter poetryAdapter;
    private List<Poetry> poetries = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Index of the last page requested, 0 being the first.
     */
    private int page = 0;
    /**
     * Set from the showBackBtn argument, false by default. It decides in setupToolbar() whether
     * the up button shows.
     */
    private boolean showBackButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        poetryModel.addObserver(this);
        // Needs arguments to be set, or getArguments() returns null and this line throws.
        showBackButton = getArguments().getBoolean("showBackBtn", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine_poetry, container, false);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.myPoetry);
        poetryAdapter = new MyPoetryAdapter(getActivity(), poetries);
        // The adapter shares poetries, so the changes made by update() and by delete show after
        // notifyDataSetChanged().
        poetryAdapter.setListener(actionListener);
        loadingView = view.findViewById(R.id.loading);
        // setupToolbar() reads showBackButton, which onCreate() set before this runs.
        setupToolbar((Toolbar) view.findViewById(R.id.myToolbar));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The page index is advanced before the request so the loader gets the next page.
                // Refresh and onResume() reset it to 0.
                page++;
                poetryModel.loadPage(page);
            }
        };
        rv.addItemDecoration(Decorations.createBuilder(getActivity()).setMargin(0).build());
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(poetryAdapter);
        rv.addOnScrollListener(endlessScrollListener);
        // No page is requested here. onResume(), which follows view creation, loads page 0.
        return view;
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            page = 0;
            poetryModel.loadPage(page);
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Reloading from page 0 each time onResume() runs replaces the list with the first page only.
        page = 0;
        poetryModel.loadPage(page);
    }

    private void setupToolbar(Toolbar toolbar) {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            activity.setTitle(R.string.my_poetry);
            android.support.v7.app.ActionBar ab = activity.getSupportActionBar();
            // The up button shows only when there is an action bar and showBackBtn is true, as it
            // is when MineFragment opens this screen.
            if (ab != null && showBackButton) {
                ab.setHomeButtonEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MyPoetryLoader.MyPoetryPage) {
            loadingView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            endlessScrollListener.setLoaded();
            MyPoetryLoader.MyPoetryPage page = (MyPoetryLoader.MyPoetryPage) data;
            // Page 0 replaces the list and later pages append to it. An empty later page leaves
            // both the list and the page counter unchanged.
            if (page.getPage() == 0) {
                poetries.clear();
                poetries.addAll(page.getPoetries());
            } else {
                poetries.addAll(page.getPoetries());
            }
            poetryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tells the taps apart by the id of the view tapped inside a poem row.
     */
    private PoetryListAdapter.OnItemClickListener actionListener = new PoetryListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos, final Poetry poetry) {
            switch (view.getId()) {
                case R.id.delPoetry:
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.confirm_delete)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row is removed locally before deletePoetry() is called,
                                    // so the list changes without waiting for the loader.
                                    poetries.remove(poetry);
                                    poetryAdapter.notifyDataSetChanged();
                                    poetryModel.deletePoetry(poetry);
                                }
                            })
                            .show();

                    break;
                default:
                    // The type picks the editor: write opens PublishWriteActivity and text opens
                    // PublishActivity, each with pos and poetry. Any other type opens nothing.
                    if ("write".equals(poetry.getType())) {
                        Intent intent = new Intent(getActivity(), PublishWriteActivity.class);
                        intent.putExtra("pos", pos);
                        intent.putExtra("poetry", poetry);
                        getActivity().startActivityForResult(intent, REQUEST_EDIT_POETRY);
                    } else if ("text".equals(poetry.getType())) {
                        Intent intent = new Intent(getActivity(), PublishActivity.class);
                        intent.putExtra("pos", pos);
                        intent.putExtra("poetry", poetry);
                        getActivity().startActivityForResult(intent, REQUEST_EDIT_POETRY);
                    }
                    break;
            }

        }
    };

    /**
     * Field initializers run at construction, so the loader exists before onCreate() adds this fragment
     * as observer.
     */
    private MyPoetryLoader poetryModel = new MyPoetryLoader();
}
