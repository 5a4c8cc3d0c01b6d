/*
 * Shows a user's poems in a RecyclerView backed by one list that is shared with the adapter. The
 * first page loads in onCreate, and each later page is requested by the scroll listener. Results
 * come back through update, which passes pages to showPage and then refreshes the adapter.
 * titleId, load and like are the hooks a subclass overrides to change the title, the source of
 * pages and how a like is sent.
 */
package org.peltevia.yicihuiyou.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.adapter.PoetryAdapter;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.fragments.PoetryDetailFragment;
import org.peltevia.yicihuiyou.poetry.AuthorPoetryLoader;
import org.peltevia.yicihuiyou.widgets.EndlessScrollListener;

/**
 * The poems of the user given in the extra "user", newest first, a page at a time; a row opens
 * the poem's detail, its up button likes it.
 */
public class UserPoetryActivity extends AppCompatActivity implements Observer, PoetryAdapter.PoetryClickListener {

    /**
     * Protected so subclasses can pass it to their own loaders.
     */
    protected MyUser user;
    private final AuthorPoetryLoader loader = new AuthorPoetryLoader();
    /**
     * The same list object the adapter reads, so it must only be changed in place and followed by
     * a notify.
     */
    private final List<Poetry> poetries = new ArrayList<>();
    private PoetryAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Zero-based page index. It starts at 0 and is raised before each further load.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_poetry);
        // The extra must be present, because the title is built from its nick name at once.
        user = getIntent().getParcelableExtra("user");
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title string takes the nick name as its format argument.
        toolbar.setTitle(getString(titleId(), user.getNickName()));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PoetryAdapter(this, poetries);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Pre-increment: after page 0 has loaded, the first scroll to the end asks for
                // page 1.
                load(++page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // page is still 0 here, so this loads the first page.
        load(page);
    }

    protected int titleId() {
        return R.string.user_poetry;
    }

    protected void load(int page) {
        // Observable ignores duplicate observers, so repeated loads register this activity only
        // once.
        loader.addObserver(this);
        loader.loadAuthorPoetries(user, page);
    }

    protected void like(Poetry poetry) {
        loader.likePoetry(poetry);
    }

    @Override
    protected void onDestroy() {
        loader.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AuthorPoetryLoader.PoetryPage) {
            showPage(((AuthorPoetryLoader.PoetryPage) data).getPage(), ((AuthorPoetryLoader.PoetryPage) data).getPoetries());
        }
        // Runs for every loader notification, not just pages, so other changes such as a like also
        // redraw the rows.
        adapter.notifyDataSetChanged();
    }

    protected void showPage(int page, List<Poetry> list) {
        // Page 0 replaces the list and any later page appends. For example, pages 0 and 1 of 10
        // poems each give 20 rows, and a new page 0 brings it back to 10.
        if (page == 0) poetries.clear();
        poetries.addAll(list);
        scrollListener.setLoaded();
    }

    @Override
    public void onClick(View v, int position, Poetry poetry) {
        switch (v.getId()) {
            // The up icon and its count both send a like.
            case R.id.up:
            case R.id.upText:
                like(poetry);
                break;
            default:
                // Any other click, on the row or another child view, opens the poem's detail
                // fragment in FragmentContainerActivity with a back button.
                Bundle b = new Bundle();
                b.putString("fragmentName", PoetryDetailFragment.class.getName());
                b.putParcelable("poetry", poetry);
                b.putBoolean("showBackBtn", true);
                FragmentContainerActivity.start(this, b);
        }
    }
}
