/*
 * Shows one poem in a collapsing app bar screen with its image or text, author, like and favorite
 * counts, and a child comment list. The poem comes from the fragment arguments or, when a
 * "poetryID" argument is present, from an asynchronous load by poetryLoader. Every load result,
 * like, comment save, favorite change and app event reaches update(), which re-binds the affected
 * views. bindPoetry() is called once from onCreateView() and again whenever a loaded page arrives;
 * it does nothing while poetry is still null. Replies are staged in replyComment and replyPosition
 * by the comment list's listener and consumed when a comment is saved.
 */
package org.peltevia.yicihuiyou.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Observable;
import java.util.Observer;

import org.peltevia.utils.SpanUtils;
import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.beans.Comment;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.dialog.AuthorInfoDialog;
import org.peltevia.yicihuiyou.dialog.MoreInfoDialog;
import org.peltevia.yicihuiyou.poetry.PoetryCommentLoader;
import org.peltevia.yicihuiyou.poetry.PoetryDetailLoader;
import org.peltevia.yicihuiyou.utils.AppEvents;
import org.peltevia.yicihuiyou.utils.CommonUtils;
import org.peltevia.yicihuiyou.utils.FavoriteManager;
import org.peltevia.yicihuiyou.utils.FontUtils;
import org.peltevia.yicihuiyou.utils.LoginUtils;
import org.peltevia.yicihuiyou.utils.PoetryStreamDecoder;
import org.peltevia.yicihuiyou.utils.StringUtils;
import org.peltevia.yicihuiyou.widgets.MentionSpan;

public class PoetryDetailFragment extends Fragment implements Observer {
    private Poetry poetry;
    private ImageView topImage;
    private TextView contentText;
    private ImageView poetryImage;
    private TextView authorText;
    private ImageView favoriteIcon;
    private TextView favoriteCount;
    private TextView upCount;
    private String poetryId;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private View shareButton;
    private EditText commentInput;
    private int primaryColor;
    /**
     * The comment being replied to, passed to postComment(); null means a top-level comment. It is
     * cleared only after a successful save.
     */
    private Comment replyComment;
    private AllCommentListFragment commentFragment;
    private PoetryDetailLoader poetryLoader = new PoetryDetailLoader();
    private PoetryCommentLoader commentLoader = new PoetryCommentLoader();
    private AuthorInfoDialog authorDialog;
    private boolean showBackButton;
    /**
     * Position of the replied comment in the comment list, or -1 when there is no reply target; it
     * is forwarded in CommentAddedEvent so listeners can place the new comment.
     */
    private int replyPosition = -1;
    private MoreInfoDialog moreInfoDialog;
    private InputMethodManager inputMethodManager;
    private ProgressDialog progressDialog;
    private ImageView loadingView;
    /**
     * One listener shared by all the action views, dispatched by view id; every action is ignored
     * until a poem has been bound.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (poetry != null) {
                switch (v.getId()) {
                    case R.id.up:
                    case R.id.upText:
                        if (poetry != null) {
                            poetryLoader.likePoetry(poetry);
                        }
                        break;
                    case R.id.author:
                        if (authorDialog == null) {
                            authorDialog = AuthorInfoDialog.newInstance(poetry);
                        }
                        if (!authorDialog.isAdded()) {
                            authorDialog.show(getChildFragmentManager(), AuthorInfoDialog.class.getSimpleName());
                        }
                        break;
                    case R.id.share:
                        CommonUtils.sharePoetry(getActivity(), poetry);
                        break;
                    case R.id.favorite:
                    case R.id.favoriteText://favorite
                        // startLoginIfNeeded() returns true when it had to start the login flow,
                        // so the toggle runs only for a user who is already logged in.
                        if (!LoginUtils.startLoginIfNeeded(getActivity())) {
                            boolean favorite = FavoriteManager.getInstance().isFavorite(poetry.getObjectId());
                            // The icon is flipped to the new state before setFavorite() runs; a
                            // later favorite notification re-reads the real state in update().
                            favoriteIcon.setImageResource(favorite ? R.mipmap.icon_love : R.mipmap.icon_love_fill);
                            FavoriteManager.getInstance().setFavorite(poetry, !favorite);
                        }
                        break;
                    case R.id.sendComment:
                        if (!LoginUtils.startLoginIfNeeded(getActivity())) {
                            String content = commentInput.getText().toString().trim();
                            // A blank input, or one that holds only whitespace, is rejected; so is
                            // a send before bindPoetry() has created the comment list.
                            if (TextUtils.isEmpty(content) || commentFragment == null) {
                                Toast.makeText(getActivity(), "内容不能为空!", Toast.LENGTH_SHORT).show();
                            } else {
                                // The progress dialog stays up until update() receives the
                                // PoetryCommentSavedEvent for this post.
                                showProgress(true);
                                commentLoader.postComment(content, poetry, replyComment);
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every observer added here is removed again in onDestroy(), so none of these sources keeps a
        // reference to a destroyed fragment.
        poetryLoader.addObserver(this);
        commentLoader.addObserver(this);
        AppEvents.getInstance().addObserver(this);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // newInstance() does not set "poetryID" or "showBackBtn", so in that case poetryId is null
        // and the parcelled poem is used directly.
        poetryId = getArguments().getString("poetryID");
        poetry = getArguments().getParcelable("poetry");
        showBackButton = getArguments().getBoolean("showBackBtn", false);
        FavoriteManager.getInstance().addObserver(this);
        if (!TextUtils.isEmpty(poetryId)) {
            poetryLoader.loadPoetry(poetryId);
            // Clearing poetry makes the bindPoetry() call in onCreateView() a no-op, so the views
            // are filled only once the loaded page arrives in update().
            poetry = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        poetryLoader.deleteObserver(this);
        commentLoader.deleteObserver(this);
        AppEvents.getInstance().deleteObserver(this);
        FavoriteManager.getInstance().deleteObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poetry_new, container, false);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapToolbar);
        appBar = (AppBarLayout) view.findViewById(R.id.appBarLayout);
        setupAppBar();
        poetryImage = (ImageView) view.findViewById(R.id.poetryImg);
        topImage = (ImageView) view.findViewById(R.id.topImg);
        contentText = (TextView) view.findViewById(R.id.content);
        authorText = (TextView) view.findViewById(R.id.author);
        favoriteIcon = (ImageView) view.findViewById(R.id.favorite);
        favoriteCount = (TextView) view.findViewById(R.id.favoriteText);
        view.findViewById(R.id.author).setOnClickListener(clickListener);
        view.findViewById(R.id.up).setOnClickListener(clickListener);
        view.findViewById(R.id.sendComment).setOnClickListener(clickListener);
        upCount = (TextView) view.findViewById(R.id.upText);
        upCount.setOnClickListener(clickListener);
        commentInput = (EditText) view.findViewById(R.id.commentText);

        favoriteIcon.setOnClickListener(clickListener);
        favoriteCount.setOnClickListener(clickListener);
        shareButton = view.findViewById(R.id.share);
        shareButton.setOnClickListener(clickListener);
        // Hidden until bindPoetry() decides from the poem's type whether sharing applies.
        shareButton.setVisibility(View.GONE);
        setupToolbar((Toolbar) view.findViewById(R.id.myToolbar));
        loadingView = (ImageView) view.findViewById(R.id.loading);
        bindPoetry();
        return view;
    }

    /**
     * Fills every view from poetry and replaces the child comment fragment with a new one for this
     * poem, so it can run again after a reload. A poem of type "write" is shown as a decoded
     * image, a poem of type "text" as styled text; any other type leaves the visibility of those
     * views unchanged.
     */
    private void bindPoetry() {
        if (poetry != null) {
            // A new comment list invalidates any reply position taken from the old one.
            replyPosition = -1;
            commentFragment = AllCommentListFragment.newInstance(poetry);
            commentFragment.setListener(new AllCommentListFragment.OnCommentReplyListener() {
                @Override
                public void onReply(Poetry poetry, int position, Comment comment, MyUser replyUser) {
                    replyPosition = position;
                    replyComment = comment;
                    // For a user named "Li" the mention reads "@Li // "; a null user falls back to
                    // the default nick name string.
                    String replyText = "@" + (replyUser == null ? getString(R.string.default_nick_name) : replyUser.getNickName()) + " // ";
                    MentionSpan ms = new MentionSpan(getContext(), DynamicDrawableSpan.ALIGN_BOTTOM, primaryColor, replyText);
                    // The mention is drawn by a span over a single space, so the string sent by
                    // postComment() holds only what the user typed after it once trimmed; the
                    // reply target travels as replyComment instead.
                    SpannableString span = new SpannableString(" ");
                    span.setSpan(ms, 0, " ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    commentInput.setText(span);
                    commentInput.setSelection(span.length());
                }
            });
            getChildFragmentManager().beginTransaction().replace(R.id.commentFrag, commentFragment).commit();
            // A missing file or a null URL both end as an empty string.
            String imgUrl = poetry.getPoetryFile() == null? "": poetry.getPoetryFile().getUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = "";
            }
            if (poetry.getTopImg() != null) {
                String url = poetry.getTopImg().getUrl();
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(this).load(url).placeholder(R.mipmap.bg_3).diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.mipmap.bg_3).into(topImage);
                }

            }
            shareButton.setVisibility("write".equals(poetry.getType()) ? View.GONE : View.VISIBLE);
            if ("write".equals(poetry.getType())) {
                contentText.setVisibility(View.GONE);
                poetryImage.setVisibility(View.VISIBLE);
                // The image bytes go through PoetryStreamDecoder with the poem, and the disk cache
                // is skipped. Both listener methods return false, so Glide still applies its own
                // result to the target; the listener only switches the loading indicator to an
                // error icon or hides it.
                Glide.with(this).load(imgUrl)
                        .decoder(new PoetryStreamDecoder(poetry))
                        .diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingView.setImageResource(R.mipmap.loading_error);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loadingView.setVisibility(View.GONE);
                        return false;
                    }
                }).into(poetryImage);
            } else if ("text".equals(poetry.getType())) {
                contentText.setVisibility(View.VISIBLE);
                poetryImage.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                contentText.setTypeface(FontUtils.getTypeface(App.instance));
                // The poem text is shown with its first line in bold, in the app font.
                contentText.setText(SpanUtils.boldFirstLine(poetry.getContent()));
            }
            authorText.setTypeface(FontUtils.getTypeface(App.instance), Typeface.BOLD);
            authorText.setText(poetry.getAuthor() == null ? "" : StringUtils.valueOf(poetry.getAuthor().getNickName()));
            upCount.setText(poetry.getUp() + "");
            favoriteCount.setText(poetry.getFavoriteNum() + "");
            favoriteIcon.setImageResource(FavoriteManager.getInstance().isFavorite(poetry.getObjectId()) ? R.mipmap.icon_love_fill : R.mipmap.icon_love);
        }

    }

    private void setupToolbar(Toolbar toolbar) {
        // The toolbar only becomes the action bar in an AppCompatActivity; the title is blanked so
        // the collapsing toolbar controls it. The up button is enabled only when the "showBackBtn"
        // argument was true.
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            activity.setTitle("");
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null && showBackButton) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

        }
    }

    public static PoetryDetailFragment newInstance(Poetry poetry) {
        PoetryDetailFragment fragment = new PoetryDetailFragment();
        Bundle b = new Bundle();
        b.putParcelable("poetry", poetry);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof PoetryDetailLoader.PoetryDetailPage) {
            poetry = ((PoetryDetailLoader.PoetryDetailPage) data).getPoetry();
            bindPoetry();

        } else if (data instanceof PoetryDetailLoader.PoetryDetailLikedEvent) {
            upCount.setText(poetry.getUp() + "");
        } else if (data instanceof PoetryCommentLoader.PoetryCommentSavedEvent) {
            PoetryCommentLoader.PoetryCommentSavedEvent event = (PoetryCommentLoader.PoetryCommentSavedEvent) data;
            showProgress(false);
            Toast.makeText(getActivity(), event.saved ? R.string.add_comment_success : R.string.add_comment_failed, Toast.LENGTH_SHORT).show();
            if (event.saved) {
                commentInput.setText("");
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                }
                AppEvents.getInstance().notifyObservers(new AddCommentFragment.CommentAddedEvent(replyPosition, poetry, event.comment));
                replyComment = null;
                replyPosition = -1;
            }
        }
        // Runs after every notification, including those from FavoriteManager and AppEvents, so
        // the favorite count and icon always match the manager once a poem is bound.
        if (poetry != null) {
            favoriteCount.setText(poetry.getFavoriteNum() + "");
            favoriteIcon.setImageResource(FavoriteManager.getInstance().isFavorite(poetry.getObjectId()) ? R.mipmap.icon_love_fill : R.mipmap.icon_love);
        }
    }

    private void showProgress(boolean show) {
        // The dialog is built lazily on first use and then reused for each later show or dismiss.
        if (progressDialog == null && getContext() != null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(R.string.hold_on);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    private void setupAppBar() {
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // The scroll range is read on the first callback and kept for the listener's lifetime.
            int totalScrollRange = -1;
            boolean isCollapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }

                // Show the app name only while the bar is fully collapsed
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name));
                    isCollapsed = true;
                } else if (isCollapsed) {
                    collapsingToolbar.setTitle(" ");
                    isCollapsed = false;
                }
            }
        });
    }
}
