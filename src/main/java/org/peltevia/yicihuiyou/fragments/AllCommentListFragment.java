/*
 * Shows every comment on one poem in a list with nested scrolling turned off, and hands reply taps
 * to an outside listener. The poem comes from the arguments that newInstance sets. onCreate
 * registers the fragment with its own PoetryCommentLoader and with the AppEvents singleton, and
 * onCreateView builds the list and starts one full load. update then rebuilds the shared comments
 * list from each notification, and onDestroy removes both registrations. update works on the
 * views, so it relies on onCreateView having run first.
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
import org.peltevia.widgets.LegacyDivider;
import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.adapter.CommentAdapter;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.poetry.PoetryCommentLoader;
import org.peltevia.yicihuiyou.utils.AppEvents;
import org.peltevia.yicihuiyou.utils.LoginUtils;

public class AllCommentListFragment extends Fragment implements Observer, TitleProvider {
    /**
     * One loader per fragment, so only the pages this fragment asked for reach its update.
     */
    private PoetryCommentLoader commentRepository = new PoetryCommentLoader();
    private View noCommentView;
    private View noCommentContainer;
    private View commentList;
    private View loadingView;
    private CommentAdapter adapter;
    private Poetry poetry;
    private OnCommentReplyListener replyListener;
    /**
     * Passed to the adapter in onCreateView; update edits this same list in place and then calls
     * notifyDataSetChanged.
     */
    private List<Comment> comments = new ArrayList<>();

    public OnCommentReplyListener getListener() {
        return replyListener;
    }

    public void setListener(OnCommentReplyListener listener) {
        this.replyListener = listener;
    }

    /**
     * onReply gets the poem, the adapter position, the comment that was tapped, and that comment's
     * author as the user being replied to.
     */
    public interface OnCommentReplyListener {
        void onReply(Poetry poetry, int pos, Comment comment, MyUser replyUser);
    }

    /**
     * onCreate reads the poem back from the "poetry" key, so the fragment needs these arguments
     * set before it is created.
     */
    public static AllCommentListFragment newInstance(Poetry poetry) {
        AllCommentListFragment fragment = new AllCommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("poetry", poetry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        poetry = getArguments().getParcelable("poetry");
        // From here until onDestroy, loader results and app-wide events both arrive in update.
        commentRepository.addObserver(this);
        AppEvents.getInstance().addObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poetry_comment_new, container, false);
        noCommentView = rootView.findViewById(R.id.noComment);
        noCommentContainer = rootView.findViewById(R.id.noCommentContainer);
        commentList = rootView.findViewById(R.id.commentList);
        loadingView = rootView.findViewById(R.id.loading);

        adapter = new CommentAdapter(getActivity(), comments);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        LegacyDivider divider = Decorations.createBuilder(getActivity()).setMargin(0).build();
        // Nested scrolling is off here, unlike the paged comment fragment, which relies on scroll
        // events to load more.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setListener(itemListener);

        // The result comes back later through update as a PoetryCommentPage; nothing is shown
        // until then.
        commentRepository.loadAll(poetry);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deregistering stops the loader and the AppEvents singleton from calling update on a
        // destroyed fragment and from keeping a reference to it.
        commentRepository.deleteObserver(this);
        AppEvents.getInstance().deleteObserver(this);
    }

    @Override
    public CharSequence getTitle() {
        return App.instance.getString(R.string.comment);
    }

    @Override
    public void update(Observable observable, Object data) {
        // A page holds the whole comment set, so it replaces the list rather than adding to it.
        if (data instanceof PoetryCommentLoader.PoetryCommentPage) {
            loadingView.setVisibility(View.GONE);
            PoetryCommentLoader.PoetryCommentPage commentPage = (PoetryCommentLoader.PoetryCommentPage) data;
            comments.clear();
            comments.addAll(commentPage.getComments());
        } else if (data instanceof AddCommentFragment.CommentAddedEvent) {
            AddCommentFragment.CommentAddedEvent event = (AddCommentFragment.CommentAddedEvent) data;
            // An added comment on this poem goes to the top and stays there until the next full
            // load replaces the list.
            if (event.comment != null && poetry.getObjectId().equals(event.poetry.getObjectId()))
                comments.add(0, event.comment);
        }
        // The empty and non-empty views are swapped after every notification, including events
        // that added nothing.
        if (comments.size() == 0) {
            noCommentView.setVisibility(View.VISIBLE);
            noCommentContainer.setVisibility(View.VISIBLE);
            commentList.setVisibility(View.GONE);
        } else {
            noCommentContainer.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private CommentAdapter.OnCommentClickListener itemListener = new CommentAdapter.OnCommentClickListener() {
        @Override
        public void onCommentClick(View v, final int position, final Comment comment) {
            switch (v.getId()) {
                case R.id.up:
                case R.id.upText:
                    // Liking goes straight to the loader, with no login check in this fragment.
                    commentRepository.likeComment(comment);
                    break;
                default:
                    // A true result from startLoginIfNeeded ends the tap here, so no reply is
                    // passed on.
                    if (LoginUtils.startLoginIfNeeded(getActivity())) return;
                    if (replyListener != null) {
                        // Nothing happens when no listener was set.
                        replyListener.onReply(poetry, position, comment, comment.getAuthor());
                    }
                    break;
            }
        }
    };

}
