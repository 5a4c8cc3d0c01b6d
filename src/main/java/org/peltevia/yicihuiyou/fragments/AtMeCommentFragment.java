/*
 * Paged list of the replies loaded for a given user, with endless scrolling and reply-by-tap. The
 * user comes from the "user" argument; a CommentLoader fetches replies page by page, and each
 * CommentPage delivered to update replaces or extends the list. The fragment also observes
 * AppEvents, so a CommentAddedEvent broadcast by AddCommentFragment puts a newly saved comment at
 * the top. Tapping the like controls likes the comment; any other tap opens AddCommentFragment to
 * answer it, after a login check.
 */
package org.peltevia.yicihuiyou.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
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
import org.peltevia.yicihuiyou.adapter.CommentAdapter;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.poetry.CommentLoader;
import org.peltevia.yicihuiyou.utils.AppEvents;
import org.peltevia.yicihuiyou.utils.LoginUtils;
import org.peltevia.yicihuiyou.widgets.EndlessScrollListener;

public class AtMeCommentFragment extends Fragment implements Observer, TitleProvider
{

    private View loadingView;

    private CommentAdapter adapter;

    private List<Comment> comments = new ArrayList<>();

    private CommentLoader loader = new CommentLoader();

    private CommentAdapter.OnCommentClickListener clickListener = new CommentAdapter.OnCommentClickListener()
    {

        @Override public void onCommentClick(View v, int position, Comment comment)
        {
            switch (v.getId())
            {
                case R.id.up:
                case R.id.upText:
                    loader.likeComment(comment);
                    break;
                default:
                    // Liking skips the login check, but replying needs a signed-in user; once
                    // login is started the tap goes no further.
                    if (LoginUtils.startLoginIfNeeded(getActivity())) return;
                    Bundle bundle = new Bundle();
                    bundle.putString("fragmentName", AddCommentFragment.class.getName());
                    // AddCommentFragment reads "replay" but not "user"; "replayUser" titles it with
                    // the nick being answered.
                    bundle.putParcelable("user", user);
                    bundle.putInt("pos", position);
                    bundle.putParcelable("replay", comment);
                    bundle.putParcelable("replayUser", comment.getAuthor());
                    // Passes the comment's own poem, which AddCommentFragment posts the reply
                    // against.
                    bundle.putParcelable("poetry", comment.getPoetry());
                    FragmentContainerActivity.start(getActivity(), bundle);
            }
        }
    };

    private EndlessScrollListener scrollListener;

    private MyUser user;

    /**
     * Last page requested for this user; 0 on view creation, raised by onLoadMore and stepped back
     * by update after an empty page.
     */
    private int page = 0;

    public static Fragment newInstance(MyUser user)
    {
        Fragment fragment = new AtMeCommentFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Expects the fragment to be built through newInstance; the user is read once and reused
        // for every page request.
        user = getArguments().getParcelable("user");
        loader.addObserver(this);
        // AppEvents is a shared instance, so this registration must be undone in onDestroy to stop
        // callbacks after the fragment is gone.
        AppEvents.getInstance().addObserver(this);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_at_me_comment, container, false);
        setupToolbar((Toolbar) rootView.findViewById(R.id.myToolbar));
        loadingView = rootView.findViewById(R.id.loading);
        adapter = new CommentAdapter(getActivity(), comments);
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        scrollListener = new EndlessScrollListener(layoutManager)
        {
            @Override public void onLoadMore()
            {
                page += 1;
                loader.loadReplies(user, page);
            }
        };
        listView.addItemDecoration(Decorations.createBuilder(getActivity()).setMargin(0).build());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(scrollListener);
        adapter.setListener(clickListener);
        page = 0;
        // First load; the loading view stays until update receives a CommentPage.
        loader.loadReplies(user, page);
        return rootView;
    }

    private void setupToolbar(Toolbar toolbar)
    {
        if (getActivity() instanceof AppCompatActivity)
        {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            // The title is set through the activity once the toolbar is its support action bar,
            // and the up arrow is enabled only if that bar exists.
            activity.setTitle(getString(R.string.at_me_comment));
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        loader.deleteObserver(this);
        AppEvents.getInstance().deleteObserver(this);
    }

    @Override public void update(Observable observable, Object data)
    {
        if (data instanceof CommentLoader.CommentPage)
        {
            // Any page, even an empty one, marks the scroll listener loaded and hides the initial
            // loading view.
            scrollListener.setLoaded();
            loadingView.setVisibility(View.GONE);
            CommentLoader.CommentPage commentPage = (CommentLoader.CommentPage) data;

            if (commentPage.getPage() == 0)
            {
                comments.clear();
                comments.addAll(commentPage.getComments());
            }
            else
            {
                // Example: with pages 0 and 1 shown, page 2 comes back empty, page is set to 1,
                // and the next end-of-list scroll raises it to 2 and requests page 2 again.
                if (commentPage.getComments().size() == 0)
                {
                    // Nothing more to load: step back so the next scroll asks for the same page again.
                    page = commentPage.getPage() - 1;
                }
                else
                {
                    comments.addAll(commentPage.getComments());
                }
            }
        }
        else if (data instanceof AddCommentFragment.CommentAddedEvent)
        {
            AddCommentFragment.CommentAddedEvent event = (AddCommentFragment.CommentAddedEvent) data;
            // A saved comment goes to index 0 regardless of the event's position or poem; a null
            // comment leaves the list unchanged.
            if (event.comment != null)
            {
                comments.add(0, event.comment);
            }
        }
        // Reached on every notification, including events this fragment does not handle.
        adapter.notifyDataSetChanged();
    }

    /**
     * The title comes from the app-wide App.instance resources, not from this fragment's context.
     */
    @Override public CharSequence getTitle()
    {
        return App.instance.getString(R.string.comment);
    }
}
