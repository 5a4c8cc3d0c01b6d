/*
 * Shows a poem's comments page by page, and opens a separate screen to add a comment or reply to
 * one. onCreateView installs an EndlessScrollListener whose onLoadMore raises page and asks the
 * loader for that page, then it requests page 0. update handles each PoetryCommentPage: page 0
 * replaces the list, a later page with comments is appended, and an empty later page rolls page
 * back. A CommentAddedEvent arriving through AppEvents puts the new comment on top. Both add
 * buttons and a tap to reply start FragmentContainerActivity with AddCommentFragment's class name
 * and the poem.
 */
package org.peltevia.yicihuiyou.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.activity.FragmentContainerActivity;
import org.peltevia.yicihuiyou.adapter.CommentAdapter;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.poetry.PoetryCommentLoader;
import org.peltevia.yicihuiyou.utils.AppEvents;
import org.peltevia.yicihuiyou.utils.LoginUtils;
import org.peltevia.yicihuiyou.widgets.EndlessScrollListener;

public class PoetryCommentFragment extends Fragment implements Observer, TitleProvider {
    private PoetryCommentLoader commentRepository = new PoetryCommentLoader();
    private View noCommentView;
    private View noCommentContainer;
    private View commentList;
    private View loadingView;
    private CommentAdapter adapter;
    private Poetry poetry;
    /**
     * The number of the last page requested. It starts at 0, onLoadMore raises it, and it is
     * rolled back when a page comes back empty.
     */
    private int page = 0;
    private List<Comment> comments = new ArrayList<>();
    /**
     * Created in onCreateView; update calls its setLoaded for every page result.
     */
    private EndlessScrollListener scrollListener;

    /**
     * onCreate reads the poem from the "poetry" key, so the fragment needs these arguments.
     */
    public static Fragment newInstance(Poetry poetry) {
        PoetryCommentFragment fragment = new PoetryCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("poetry", poetry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        poetry = getArguments().getParcelable("poetry");
        commentRepository.addObserver(this);
        AppEvents.getInstance().addObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poetry_comment, container, false);
        noCommentView = rootView.findViewById(R.id.noComment);
        noCommentContainer = rootView.findViewById(R.id.noCommentContainer);
        commentList = rootView.findViewById(R.id.commentList);
        loadingView = rootView.findViewById(R.id.loading);
        rootView.findViewById(R.id.addComment).setOnClickListener(addCommentListener);
        rootView.findViewById(R.id.addComment1).setOnClickListener(addCommentListener);
        adapter = new CommentAdapter(getActivity(), comments);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // onLoadMore first raises page and then requests it, so right after page 0 the first call
        // asks for page 1.
        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                page++;
                commentRepository.loadPage(poetry, page);
            }
        };
        recyclerView.addItemDecoration(Decorations.createBuilder(getActivity()).setMargin(0).build());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        adapter.setListener(commentItemListener);

        // The same instance can build its view again, so the count is reset and the load starts
        // over from the first page.
        page = 0;
        commentRepository.loadPage(poetry, page);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the fragment from the loader and the AppEvents singleton so neither keeps it or
        // calls update after destruction.
        commentRepository.deleteObserver(this);
        AppEvents.getInstance().deleteObserver(this);
    }

    @Override
    public CharSequence getTitle() {
        return App.instance.getString(R.string.comment);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof PoetryCommentLoader.PoetryCommentPage) {
            // This runs for every page result, empty or not, before the list is touched.
            scrollListener.setLoaded();
            loadingView.setVisibility(View.GONE);

            PoetryCommentLoader.PoetryCommentPage commentPage = (PoetryCommentLoader.PoetryCommentPage) data;
            // Page 0 replaces the list, so a reload does not duplicate comments. For example, if
            // page 3 comes back empty, page becomes 2 and the next onLoadMore asks for 3 again.
            if (commentPage.getPage() == 0) {
                comments.clear();
                comments.addAll(commentPage.getComments());
            } else if (commentPage.getComments().size() == 0) {
                // nothing more on this page, so the next scroll asks for it again
                page = commentPage.getPage() - 1;
            } else {
                // Later pages are appended in the order they arrive.
                comments.addAll(commentPage.getComments());
            }
        } else if (data instanceof AddCommentFragment.CommentAddedEvent) {
            AddCommentFragment.CommentAddedEvent event = (AddCommentFragment.CommentAddedEvent) data;
            // A new comment on this poem goes to the top of the list. A null comment, or one on
            // another poem, adds nothing but still refreshes the views.
            if (event.comment != null && poetry.getObjectId().equals(event.poetry.getObjectId()))
                comments.add(0, event.comment);
        }
        // The views are recomputed after every notification, so a page or an added comment on an
        // empty list switches to the list view.
        if (comments.size() == 0) {
            noCommentView.setVisibility(View.VISIBLE);
            noCommentContainer.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        } else {
            noCommentContainer.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
        }
        // The adapter is refreshed in full, whether the list was replaced, appended to or given a
        // new first item.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by both add buttons; the switch ignores any other view it might be attached to.
     */
    private View.OnClickListener addCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.addComment:
                case R.id.addComment1:
                    // When startLoginIfNeeded returns true the click ends here and no screen is
                    // opened.
                    if (LoginUtils.startLoginIfNeeded(getActivity())) return;
                    Bundle bundle = new Bundle();
                    // FragmentContainerActivity.start gets AddCommentFragment's class name under
                    // "fragmentName" together with the poem.
                    bundle.putString("fragmentName", AddCommentFragment.class.getName());
                    bundle.putParcelable("poetry", poetry);
                    FragmentContainerActivity.start(getActivity(), bundle);
                    break;
            }
        }
    };

    private CommentAdapter.OnCommentClickListener commentItemListener = new CommentAdapter.OnCommentClickListener() {
        @Override
        public void onCommentClick(View v, final int position, final Comment comment) {
            switch (v.getId()) {
                case R.id.up:
                case R.id.upText:
                    // Liking needs no login check here and opens no screen.
                    commentRepository.likeComment(comment);
                    break;
                default:
                    if (LoginUtils.startLoginIfNeeded(getActivity())) return;
                    Bundle bundle = new Bundle();
                    bundle.putString("fragmentName", AddCommentFragment.class.getName());
                    bundle.putParcelable("poetry", poetry);
                    // A reply also passes the adapter position, the comment under "replay" and its
                    // author under "replayUser", keys kept exactly as spelled.
                    bundle.putInt("pos", position);
                    bundle.putParcelable("replay", comment);
                    bundle.putParcelable("replayUser", comment.getAuthor());
                    FragmentContainerActivity.start(getActivity(), bundle);
                    break;
            }
        }
    };

}
