/*
 * Shows the profile of a poem's author (name, city, description and avatar) and offers three
 * buttons that open that author's poems, their likes, or a one-to-one chat. newInstance puts the
 * poem in the argument bundle and onCreate reads it back, so the fragment must be built through
 * newInstance before its view is created. One shared click listener sends each button to its
 * screen by view id, and each screen gets the poem's author as an extra. The title comes from a
 * string resource through TitleProvider.
 */
package org.peltevia.yicihuiyou.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.ParseUser;

import org.peltevia.yicihuiyou.App;
import org.peltevia.yicihuiyou.ChatType;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.activity.ChatActivity;
import org.peltevia.yicihuiyou.activity.UserLikesActivity;
import org.peltevia.yicihuiyou.activity.UserPoetryActivity;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.beans.Poetry;
import org.peltevia.yicihuiyou.utils.ChatManager;
import org.peltevia.yicihuiyou.utils.LoginUtils;

/**
 * 作者信息
 */
public class AuthorInfoFragment extends Fragment implements TitleProvider {

    /**
     * Read from the arguments in onCreate. The author it holds may be null, which onCreateView
     * handles with an empty MyUser and the default icon.
     */
    private Poetry poetry ;
    /**
     * Keeping the poem in the arguments rather than only in a field means the system can rebuild
     * the fragment with the same poem after recreating it.
     */
    public static Fragment newInstance(Poetry poetry){
        AuthorInfoFragment f = new AuthorInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("poetry", poetry);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only set when the fragment came from newInstance.
        poetry = getArguments().getParcelable("poetry");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorinfo, container,false);
        // When the poem has no author, an empty MyUser is used so the three text fields can be
        // filled without null checks. What they then show depends on MyUser's getters.
        MyUser user = poetry.getAuthor() == null ? new MyUser() : poetry.getAuthor();
        ((TextView)view.findViewById(R.id.authorName)).setText(user.getNickName());
        ((TextView)view.findViewById(R.id.authorCity)).setText( user.getAuthorCity());
        ((TextView)view.findViewById(R.id.authorDesc)).setText(user.getUserDesc());

        view.findViewById(R.id.userLikes).setOnClickListener(clickListener);
        view.findViewById(R.id.userPoetry).setOnClickListener(clickListener);
        view.findViewById(R.id.chat).setOnClickListener(clickListener);
        ImageView authorImage = (ImageView)view.findViewById(R.id.authorImg);
        // The avatar has three cases: no author or no head icon shows the default, a head icon
        // with an empty URL also shows the default, and anything else is loaded by Glide.
        if(poetry.getAuthor()==null||poetry.getAuthor().getHeadIcon()==null){
            authorImage.setImageResource(R.mipmap.default_user_icon);
        }else{
            String url = poetry.getAuthor().getHeadIcon().getUrl();
            if(TextUtils.isEmpty(url)){
                authorImage.setImageResource(R.mipmap.default_user_icon);
            }else{
                // The default icon is the placeholder while loading and the image on a failed
                // load. SOURCE caches the downloaded original on disk.
                Glide.with(this).load(url).dontAnimate().placeholder(R.mipmap.default_user_icon)
                        .error(R.mipmap.default_user_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(authorImage);
            }
        }
        return view;
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.userPoetry:
                    Intent poetryIntent = new Intent(getActivity(), UserPoetryActivity.class);
                    poetryIntent.putExtra("user", poetry.getAuthor());
                    getActivity().startActivity(poetryIntent);
                    break;
                case R.id.userLikes:
                    Intent intent = new Intent(getActivity(), UserLikesActivity.class);
                    intent.putExtra("user", poetry.getAuthor());
                    getActivity().startActivity(intent);
                    break;
                case R.id.chat:
                    // When startLoginIfNeeded returns true, the chat screen is not opened.
                    if(LoginUtils.startLoginIfNeeded(getContext()))return;
                    try {
                        Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                        // The session id is taken from ChatManager for the pair of the current
                        // user and the poem's author. The same two users are then passed as "from"
                        // and "to".
                        chatIntent.putExtra("session", ChatManager.getInstance().getSessionId((MyUser) ParseUser.getCurrentUser(),poetry.getAuthor()));
                        chatIntent.putExtra("type", ChatType.P2P);
                        chatIntent.putExtra("from", (MyUser) ParseUser.getCurrentUser());
                        chatIntent.putExtra("to", poetry.getAuthor());
                        getActivity().startActivity(chatIntent);
                    }catch (Exception e){

                    }
                    break;
            }
        }
    };
    @Override
    public CharSequence getTitle() {
        // The string is read through the static application instance, so the lookup does not need
        // the fragment to be attached.
        return App.instance.getString(R.string.author_info);
    }
}
