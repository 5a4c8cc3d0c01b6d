/*
 * Shows a paged, pull-to-refresh list of comments for the user passed in the arguments, and turns
 * taps on a comment into a like, the poem's detail page or a reply form. onCreate() reads the user
 * and subscribes to an UnreadCommentLoader. onCreateView() builds the list and requests page 0,
 * and the endless-scroll listener requests later pages. Results come back through update(), which
 * clears the shared comments list on page 0 and appends to it otherwise, then tells the adapter to
 * redraw.
 */
package org.peltevia.yicihuiyou.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.activity.FragmentContainerActivity;
import org.peltevia.yicihuiyou.adapter.UserCommentAdapter;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.poetry.UnreadCommentLoader;
import org.peltevia.yicihuiyou.utils.LoginUtils;
import org.peltevia.yicihuiyou.widgets.EndlessScrollListener;

public class CommentListFragment extends Fragment implements Observer, TitleProvider {
    /**
     * Loader whose results arrive as ReplyPage objects through update(). It is created with the
     * fragment, so it already exists when onCreate() registers on it.
     */
    private UnreadCommentLoader commentModel = new UnreadCommentLoader();
    private MyUser user;
    /**
     * Index of the last page requested, 0 being the first. onCreateView() and refresh reset it,
     * onLoadMore() advances it, and update() may step it back after an empty page.
     */
    private int page = 0;
    /**
     * Backing list handed to commentAdapter. The adapter shows whatever this list holds once
     * notifyDataSetChanged() is called.
     */
    private List<Comment> comments = new ArrayList<>();
    private UserCommentAdapter commentAdapter;
    private EndlessScrollListener endlessScrollListener;
    private View loadingView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Stores the user under "user", the key onCreate() reads back.
     */
    public static Fragment newInstance(MyUser user) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("user", user);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was built without arguments, getArguments() returns null and this line
        // throws, so newInstance() is the way to create it.
        user = getArguments().getParcelable("user");
        commentModel.addObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_at_me_comment, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);
        setupToolbar((Toolbar) view.findViewById(R.id.myToolbar));
        loadingView = view.findViewById(R.id.loading);
        commentAdapter = new UserCommentAdapter(getActivity(), comments);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Asks for the next page when the list scrolls near its end. update() calls setLoaded() on
        // this listener once a page arrives.
        endlessScrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                page++;
                commentModel.loadReplies(user, page);
            }
        };
        rv.addItemDecoration(Decorations.createBuilder(getActivity()).setMargin(0).build());
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(commentAdapter);
        rv.addOnScrollListener(endlessScrollListener);
        commentAdapter.setListener(actionListener);
        // Starts again from page 0 each time the view is rebuilt, so the first result replaces the
        // list instead of adding to it.
        page = 0;
        commentModel.loadReplies(user, page);
        return view;
    }

    /**
     * Pull-to-refresh reloads from page 0. The spinner stops in update() when that page arrives.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            page = 0;
            commentModel.loadReplies(user, page);
        }
    };

    private void setupToolbar(Toolbar toolbar) {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            activity.setTitle(getString(R.string.my_comment));
            android.support.v7.app.ActionBar ab = activity.getSupportActionBar();
            // The back button is shown whenever there is an action bar, unlike
            // MyPoetryFragment, which also checks an argument.
            if (ab != null) {
                ab.setHomeButtonEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer added in onCreate().
        commentModel.deleteObserver(this);
    }

    @Override
    public CharSequence getTitle() {
        // Title text for TitleProvider callers, read through App.instance rather than through the
        // fragment's own getString().
        return App.instance.getString(R.string.comment);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any other notification skips the list changes but still reaches notifyDataSetChanged()
        // below.
        if (data instanceof UnreadCommentLoader.ReplyPage) {
            refreshLayout.setRefreshing(false);
            endlessScrollListener.setLoaded();
            loadingView.setVisibility(View.GONE);
            // This local shadows the page field, which is why the field is written as this.page
            // below.
            UnreadCommentLoader.ReplyPage page = (UnreadCommentLoader.ReplyPage) data;
            // Page 0 comes from the first load or a refresh, and it replaces the whole list.
            if (page.getPage() == 0) {
                comments.clear();
                comments.addAll(page.getComments());
            } else {
                // For example, if onLoadMore() asked for page 3 and it came back empty, the field
                // drops to 2, so the next onLoadMore() asks for page 3 again.
                if (page.getComments().size() == 0) {
                    // nothing more to load: step back so the next scroll asks for this page again
                    this.page = page.getPage() - 1;
                } else {
                    comments.addAll(page.getComments());
                }
            }
        }
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Tells the taps apart by the id of the view tapped inside a comment row.
     */
    private UserCommentAdapter.OnUserCommentClickListener actionListener = new UserCommentAdapter.OnUserCommentClickListener() {
        @Override
        public void onUserCommentClick(View view, int pos, Comment comment) {
            Bundle arg = new Bundle();
            switch (view.getId()) {
                case R.id.up:
                case R.id.upText:
                    // This method checks no login before liking.
                    commentModel.likeComment(comment);
                    break;
                case R.id.poetryImg:
                case R.id.poetryContent:
                    // Opens PoetryDetailFragment in FragmentContainerActivity, passing the
                    // commented poem's object id.
                    arg.putSerializable("fragmentName", PoetryDetailFragment.class.getName());
                    arg.putString("poetryID", comment.getPoetry().getObjectId());
                    arg.putBoolean("showBackBtn", true);
                    FragmentContainerActivity.start(getActivity(), arg);
                    break;
                default:
                    // Any other view opens the reply form. If startLoginIfNeeded() returns true,
                    // the method returns without opening it.
                    if (LoginUtils.startLoginIfNeeded(getActivity())) {
                        return;
                    }
                    arg.putString("fragmentName", AddCommentFragment.class.getName());
                    arg.putParcelable("user", user);
                    arg.putInt("pos", pos);
                    // The comment being answered and its author go under replay and replayUser,
                    // with the row position under pos.
                    arg.putParcelable("replay", comment);
                    arg.putParcelable("replayUser", comment.getAuthor());
                    arg.putParcelable("poetry", comment.getPoetry());
                    FragmentContainerActivity.start(getActivity(), arg);
                    break;
            }
        }
    };
}
