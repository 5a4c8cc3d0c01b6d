/*
 * Screen for writing a comment on a poem, or a reply to an earlier comment, and sending it.
 * Arguments read in onCreate give the poem, list position, and the comment and user being
 * answered; the toolbar title and publish action are built from them. Pressing publish checks the
 * text, shows a progress dialog and hands the text to a PoetryCommentLoader, whose saved event
 * arrives through update. On success a CommentAddedEvent is broadcast on AppEvents for list
 * screens such as AtMeCommentFragment, and the host activity closes.
 */
package org.peltevia.yicihuiyou.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Observable;
import java.util.Observer;

import org.peltevia.utils.LengthLimitFilter;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.poetry.PoetryCommentLoader;
import org.peltevia.yicihuiyou.utils.AppEvents;
import org.peltevia.yicihuiyou.utils.FontUtils;
import org.peltevia.yicihuiyou.utils.StringUtils;

public class AddCommentFragment extends Fragment implements Observer
{

    private EditText contentEdit;

    private ProgressDialog progressDialog;

    /**
     * Observed by this fragment from onCreate until onDestroy; its save results arrive in update.
     */
    private PoetryCommentLoader submitter = new PoetryCommentLoader();

    private MyUser replyUser;

    private Comment replyComment;

    /**
     * Row of the poem in the caller's list; stays -1 when the caller passes no "pos", and is
     * handed back unchanged in CommentAddedEvent.
     */
    private int position = -1;

    private Poetry poetry;

    /**
     * Filled by isContentValid and read by submit, so validation must run first.
     */
    private String content;

    @Override public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        submitter.addObserver(this);
        Bundle args = getArguments();
        if (args != null)
        {
            poetry = args.getParcelable("poetry");
            position = args.getInt("pos", -1);
            replyComment = args.getParcelable("replay");
            replyUser = args.getParcelable("replayUser");
            // Fills in the poem's author from the separate "poetryAuthor" argument when the
            // parcelled poem arrives without one.
            if (poetry.getAuthor() == null)
            {
                MyUser author = args.getParcelable("poetryAuthor");
                poetry.setAuthor(author);
            }
        }
        else
        {
            // Without arguments there is nothing to comment on, so the host activity is closed.
            Toast.makeText(getActivity(), R.string.invalid_args, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_add_or_replay, container, false);
        initToolbar(view);
        contentEdit = (EditText) view.findViewById(R.id.content);
        contentEdit.setTypeface(FontUtils.getTypeface(getActivity()));
        // Replaces any existing input filters with a single LengthLimitFilter set to 120.
        contentEdit.setFilters(new InputFilter[]{new LengthLimitFilter(120, true)});
        return view;
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        submitter.deleteObserver(this);
    }

    private void initToolbar(View view)
    {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.myToolbar);
        // Plain publish title for a new comment, or the reply title formatted with the answered
        // user's nickname when replyUser was passed.
        toolbar.setTitle(replyUser == null ? getString(R.string.publish_comment) :
                String.format(getString(R.string.replay_comment), StringUtils.toText(replyUser.getNickName())));
        // The toolbar and publish menu are wired up only when the host is an AppCompatActivity.
        if (getActivity() instanceof AppCompatActivity)
        {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ActionMenuView actionMenuView = (ActionMenuView) view.findViewById(R.id.action_menu_view);
            actionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener()
            {
                @Override public boolean onMenuItemClick(MenuItem item)
                {
                    switch (item.getItemId())
                    {
                        case R.id.action_publish:
                            if (isContentValid()) submit();
                            break;
                    }
                    return true;
                }
            });
            activity.getMenuInflater().inflate(R.menu.activity_publish, actionMenuView.getMenu());
        }
    }

    private boolean isContentValid()
    {
        boolean valid = false;
        content = contentEdit.getText().toString();
        // Only zero-length text is refused; text made of spaces still passes.
        if (TextUtils.isEmpty(content))
            Toast.makeText(getActivity(), R.string.empty_comment_not_allow, Toast.LENGTH_SHORT).show();
        else valid = true;
        return valid;
    }

    private void submit()
    {
        showProgress(true);
        submitter.postComment(content, poetry, replyComment);
    }

    @Override public void update(Observable observable, Object data)
    {
        if (data instanceof PoetryCommentLoader.PoetryCommentSavedEvent)
        {
            PoetryCommentLoader.PoetryCommentSavedEvent event = (PoetryCommentLoader.PoetryCommentSavedEvent) data;
            showProgress(false);
            // The progress dialog is hidden and a toast reports the outcome whether the save
            // succeeded or failed; only success closes the screen.
            Toast.makeText(getActivity(), event.saved ? R.string.add_comment_success :
                    R.string.add_comment_failed, Toast.LENGTH_SHORT).show();
            if (event.saved)
            {
                // Broadcast before finish so observers such as AtMeCommentFragment can insert the
                // new comment.
                AppEvents.getInstance().notifyObservers(new CommentAddedEvent(position, poetry, event.comment));
                getActivity().finish();
            }
        }
    }

    private void showProgress(boolean show)
    {
        // Created lazily on first use and reused by later calls; touching outside it does not
        // dismiss it.
        if (progressDialog == null && getContext() != null)
        {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(R.string.hold_on);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (show)progressDialog.show();
        else progressDialog.dismiss();
    }

    /**
     * Payload sent on AppEvents after a save: the caller's list position (-1 if none), the poem,
     * and the saved comment.
     */
    public static class CommentAddedEvent
    {
        public int position;

        public Poetry poetry;

        public Comment comment;

        public CommentAddedEvent(int position, Poetry poetry, Comment comment)
        {
            this.position = position;
            this.poetry = poetry;
            this.comment = comment;
        }
    }
}
