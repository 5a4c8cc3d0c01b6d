/*
 * Shows a single poem under a collapsing app bar, with author, favorite and share controls. When
 * its type is "write" the poem is an image decoded through PoetryFileDecoder; when it is "text" it
 * is formatted text. The poem comes from the "poetry" argument, or from PoetryDetailLoader when a
 * "poetryID" argument is present, in which case any passed poem is dropped until the loaded one
 * arrives. bindPoetry fills the views from the current poem at view creation and again on each
 * detail result. bindPoetry and the click handler do nothing while no poem is set. The fragment
 * also observes FavoriteManager, and once a poem is set, every notification refreshes the like
 * icon.
 */
package org.peltevia.yicihuiyou.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.dialog.MoreInfoDialog;
import org.peltevia.yicihuiyou.poetry.PoetryDetailLoader;
import org.peltevia.yicihuiyou.utils.CommonUtils;
import org.peltevia.yicihuiyou.utils.FavoriteManager;
import org.peltevia.yicihuiyou.utils.FontUtils;
import org.peltevia.yicihuiyou.utils.LoginUtils;
import org.peltevia.yicihuiyou.utils.PoetryFileDecoder;
import org.peltevia.yicihuiyou.utils.StringUtils;

public class PoetryFragment extends Fragment implements Observer {
    private ImageView topImage;
    /**
     * Sits over the poem image while it loads; it is hidden when the image is ready and switched
     * to an error icon when loading fails.
     */
    private ImageView loadingImage;
    /**
     * The app name appears as the title only when the bar is fully collapsed. For example, with a
     * scroll range of 300, an offset of -300 gives 300 + -300 = 0 and the title is set.
     */
    private void initAppBar() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean collapsed = false;
            // -1 means not read yet. The range is captured on the first callback and reused
            // afterwards, so later changes to it are not seen.
            int totalScrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.app_name));
                    collapsed = true;
                } else if (collapsed) {
                    collapsingToolbar.setTitle(" ");
                    collapsed = false;
                }
            }
        });
    }

    private PoetryDetailLoader poetryRepository = new PoetryDetailLoader();
    private String poetryId;
    private ImageView poetryImage;
    private TextView contentView;
    private TextView authorView;
    private Poetry poetry;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    /**
     * Built on first use from the poem current at that moment, and reused afterwards.
     */
    private MoreInfoDialog infoDialog;
    private ImageView likeButton;
    private View shareView;
    /**
     * Taken from the "showBackBtn" argument, false by default, and used only by setupToolbar.
     */
    private boolean showBackButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        poetryRepository.addObserver(this);
        // Three argument keys are read: "poetryID", "poetry" and "showBackBtn".
        poetryId = getArguments().getString("poetryID");
        poetry = getArguments().getParcelable("poetry");
        showBackButton = getArguments().getBoolean("showBackBtn", false);
        FavoriteManager.getInstance().addObserver(this);
        // An id takes precedence: the load starts and the passed poem is cleared, so nothing is
        // shown until update receives the loaded one.
        if (!TextUtils.isEmpty(poetryId)) {
            poetryRepository.loadPoetry(poetryId);
            poetry = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the fragment from the detail loader and the FavoriteManager singleton so neither
        // calls update after destruction.
        poetryRepository.deleteObserver(this);
        FavoriteManager.getInstance().deleteObserver(this);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every button is inert until a poem has been passed in or loaded.
            if (poetry == null) return;
            switch (v.getId()) {
                case R.id.author:
                case R.id.more:
                    if (infoDialog == null)
                        infoDialog = MoreInfoDialog.newInstance(poetry);
                    // The isAdded check keeps a second tap from showing the dialog again while it
                    // is already up.
                    if (!infoDialog.isAdded()) {
                        infoDialog.show(getChildFragmentManager(), MoreInfoDialog.class.getSimpleName());
                    }
                    break;
                case R.id.like:
                    if (LoginUtils.startLoginIfNeeded(getActivity())) return;

                    // The icon is flipped before the manager is told. For example, if the poem is
                    // already a favorite, the icon becomes the empty heart and setFavorite is
                    // called with false.
                    boolean isLoved = FavoriteManager.getInstance().isFavorite(poetry.getObjectId());
                    likeButton.setImageResource(isLoved?R.mipmap.icon_love:R.mipmap.icon_love_fill);
                    FavoriteManager.getInstance().setFavorite(poetry, !isLoved);
                    break;
                case R.id.share:
                    CommonUtils.sharePoetry(getActivity(), poetry);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_poetry, container, false);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapToolbar);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        initAppBar();

        poetryImage = (ImageView) rootView.findViewById(R.id.poetryImg);
        topImage = (ImageView) rootView.findViewById(R.id.topImg);
        contentView = (TextView) rootView.findViewById(R.id.content);
        authorView = (TextView) rootView.findViewById(R.id.author);
        likeButton = (ImageView) rootView.findViewById(R.id.like);
        likeButton.setOnClickListener(clickListener);
        shareView = rootView.findViewById(R.id.share);
        shareView.setOnClickListener(clickListener);
        // When the poem is already known, share is hidden for "write" poems; bindPoetry sets the
        // same rule again.
        if (poetry != null)
            shareView.setVisibility("write".equals(poetry.getType()) ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.more).setOnClickListener(clickListener);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.myToolbar);
        setupToolbar(toolbar);
        loadingImage = (ImageView) rootView.findViewById(R.id.loading);
        rootView.findViewById(R.id.author).setOnClickListener(clickListener);
        // This binds right away when the poem came with the arguments; with an id it does nothing
        // until update runs.
        bindPoetry();
        return rootView;
    }

    private void bindPoetry() {
        if (poetry != null) {
            // Stays empty when the poem has no file or the file has no URL; a "write" poem still
            // passes it to Glide.
            String picPath = "";
            if (poetry.getPoetryFile() != null && !TextUtils.isEmpty(poetry.getPoetryFile().getUrl())) {
                picPath = poetry.getPoetryFile().getUrl();
            }
            if (poetry.getTopImg() != null) {
                String url = poetry.getTopImg().getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // bg_3 is shown both while the top image loads and when it fails.
                    Glide.with(this).load(url).placeholder(R.mipmap.bg_3).diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.mipmap.bg_3).into(topImage);
                }
            }
            shareView.setVisibility("write".equals(poetry.getType()) ? View.GONE : View.VISIBLE);
            if ("write".equals(poetry.getType())) {
                contentView.setVisibility(View.GONE);
                poetryImage.setVisibility(View.VISIBLE);
                // SOURCE caches the downloaded data itself, and PoetryFileDecoder decodes it from
                // that cache. Both listener methods return false, so Glide still handles the
                // target in its usual way.
                Glide.with(this).load(picPath).cacheDecoder(new PoetryFileDecoder(poetry)).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                        listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                loadingImage.setImageResource(R.mipmap.loading_error);
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                loadingImage.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(poetryImage);
            } else if ("text".equals(poetry.getType())){
                contentView.setVisibility(View.VISIBLE);
                poetryImage.setVisibility(View.GONE);
                loadingImage.setVisibility(View.GONE);
                Typeface typeface = FontUtils.getTypeface(App.instance);
                contentView.setTypeface(typeface);
                contentView.setText(SpanUtils.boldFirstLine(poetry.getContent()));
            }
            // The author line always uses the app typeface in bold, whatever the poem type.
            Typeface typeface = FontUtils.getTypeface(App.instance);
            authorView.setTypeface(typeface, Typeface.BOLD);
            // A missing author shows as empty text; otherwise the nickname goes through
            // StringUtils.valueOf.
            authorView.setText(poetry.getAuthor() == null ? "" : StringUtils.valueOf(poetry.getAuthor().getNickName()));
            // A filled heart means the poem is a favorite; update uses the same rule.
            likeButton.setImageResource(FavoriteManager.getInstance().isFavorite(poetry.getObjectId())?R.mipmap.icon_love_fill:R.mipmap.icon_love);
        }
    }

    /**
     * The toolbar is installed only when the host is an AppCompatActivity. The title is cleared,
     * and the up button is shown only when showBackBtn is true.
     */
    private void setupToolbar(Toolbar toolbar) {
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity activityCompat = (AppCompatActivity) activity;
            activityCompat.setSupportActionBar(toolbar);
            activityCompat.setTitle("");
            ActionBar supportActionBar = activityCompat.getSupportActionBar();
            if (supportActionBar != null && showBackButton) {
                supportActionBar.setHomeButtonEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayShowHomeEnabled(true);
            }
        }
    }

    /**
     * Only "poetry" is set here, so a fragment built this way has no id to load and no back
     * button.
     */
    public static PoetryFragment newInstance(Poetry poetry) {
        PoetryFragment fragment = new PoetryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("poetry", poetry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void update(Observable observable, Object data) {
        // A detail result replaces the current poem and rebinds every view.
        if (data instanceof PoetryDetailLoader.PoetryDetailPage) {
            PoetryDetailLoader.PoetryDetailPage poetryDetailPage = (PoetryDetailLoader.PoetryDetailPage) data;
            poetry = poetryDetailPage.getPoetry();
            bindPoetry();
        }

        // Any notification, FavoriteManager changes included, refreshes the like icon once a poem
        // exists.
        if (poetry != null) {
            likeButton.setImageResource(FavoriteManager.getInstance().isFavorite(poetry.getObjectId())?R.mipmap.icon_love_fill:R.mipmap.icon_love);
        }
    }
}
