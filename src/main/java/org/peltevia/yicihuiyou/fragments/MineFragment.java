/*
 * Shows the current account's profile header and unread markers, and turns taps on its rows into
 * navigation: profile, publishing, own poems, likes, comment lists, chats, About and logout.
 * onCreateView() binds the views to one shared click listener, and onResume() calls
 * refreshUserInfo() to fill them from the current Parse user and the UnreadPrefs counters. Logout
 * runs in the background. Its callback clears favorites and unread counts, redraws the header,
 * switches MainActivity to its first tab and publishes on accountObservable. ChatManager is
 * registered on accountObservable from onCreate() to onDestroy().
 */
package org.peltevia.yicihuiyou.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.activity.FragmentContainerActivity;
import org.peltevia.yicihuiyou.activity.MainActivity;
import org.peltevia.yicihuiyou.activity.PublishActivity;
import org.peltevia.yicihuiyou.activity.PublishWriteActivity;
import org.peltevia.yicihuiyou.activity.UserChatActivity;
import org.peltevia.yicihuiyou.activity.UserInfoActivity;
import org.peltevia.yicihuiyou.activity.UserLikesActivity;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.dialog.AboutDialog;
import org.peltevia.yicihuiyou.event.EventNotifier;
import org.peltevia.yicihuiyou.utils.ChatManager;
import org.peltevia.yicihuiyou.utils.FavoriteManager;
import org.peltevia.yicihuiyou.utils.LoginUtils;
import org.peltevia.yicihuiyou.utils.StringUtils;
import org.peltevia.yicihuiyou.utils.UnreadPrefs;

/**
 * 个人信息
 */
public class MineFragment extends Fragment {
    /**
     * Header views are assigned in onCreateView() and filled by refreshUserInfo(), which must not
     * run before onCreateView() has set them.
     */
    private ImageView headView;
    private TextView nicknameView;
    private TextView cityView;
    private TextView descView;
    private AboutDialog aboutDialog;
    /**
     * Built on first use by setProgressVisible() and reused after that. It is shown while logout
     * runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Each marker is visible only while its UnreadPrefs counter is above 0.
     */
    private View unreadView;
    private View unreadChatView;
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers ChatManager so it receives the publish() sent after logout. The matching
        // deleteObserver is in onDestroy().
        accountObservable.addObserver(ChatManager.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accountObservable.deleteObserver(ChatManager.getInstance());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        nicknameView = (TextView) view.findViewById(R.id.authorName);
        cityView = (TextView) view.findViewById(R.id.authorCity);
        descView = (TextView) view.findViewById(R.id.authorDesc);
        headView = (ImageView) view.findViewById(R.id.authorHead);
        // Header views and menu rows all share clickListener, which tells them apart by view id.
        view.findViewById(R.id.authorHead).setOnClickListener(clickListener);
        view.findViewById(R.id.authorName).setOnClickListener(clickListener);
        view.findViewById(R.id.authorCity).setOnClickListener(clickListener);
        view.findViewById(R.id.authorDesc).setOnClickListener(clickListener);
        view.findViewById(R.id.publish).setOnClickListener(clickListener);
        view.findViewById(R.id.publishWrite).setOnClickListener(clickListener);
        view.findViewById(R.id.logOut).setOnClickListener(clickListener);
        view.findViewById(R.id.about).setOnClickListener(clickListener);
        view.findViewById(R.id.myPoetry).setOnClickListener(clickListener);
        view.findViewById(R.id.myLove).setOnClickListener(clickListener);
        view.findViewById(R.id.myComment).setOnClickListener(clickListener);
        // Both each row and its container get the listener, so a tap on either opens the same
        // screen.
        view.findViewById(R.id.myCommentContainer).setOnClickListener(clickListener);
        view.findViewById(R.id.atMeComment).setOnClickListener(clickListener);
        view.findViewById(R.id.myChat).setOnClickListener(clickListener);
        view.findViewById(R.id.myChatContainer).setOnClickListener(clickListener);
        unreadChatView = view.findViewById(R.id.unreadChat);
        unreadView = view.findViewById(R.id.unread);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the current user and unread counts each time onResume() runs, so values changed
        // elsewhere show here.
        refreshUserInfo();
    }

    private void showAboutDialog() {
        // The About dialog needs an AppCompatActivity host. Under any other host the click does
        // nothing. The dialog is built on first use and reused after that.
        if (getActivity() instanceof AppCompatActivity) {
            if (null == aboutDialog) {
                aboutDialog = new AboutDialog((AppCompatActivity) getActivity());
            }
            aboutDialog.show();
        }
    }

    private void refreshUserInfo() {
        MyUser user = MyUser.getCurrentUser() == null ? new MyUser() : (MyUser) MyUser.getCurrentUser();
        // With no current user an empty one is shown, so the page no longer shows the account
        // that logged out.
        if (user != null) {
            nicknameView.setText(StringUtils.toText(user.getNickName()));
            cityView.setText(StringUtils.toText(user.getAuthorCity()));
            descView.setText(StringUtils.toText(user.getUserDesc()));
            // Each marker follows its own counter. With 3 unread comments unreadView shows, and
            // with 0 it is hidden.
            unreadView.setVisibility(UnreadPrefs.getUnread() > 0 ? View.VISIBLE : View.GONE);
            unreadChatView.setVisibility(UnreadPrefs.getUnreadChat() > 0 ? View.VISIBLE : View.GONE);
            // The avatar comes from the head icon file's URL. If there is no file or the URL is
            // empty, the default icon is set instead.
            ParseFile file = user.getHeadIcon();
            if (file != null) {
                String photo = file.getUrl();
                if (!TextUtils.isEmpty(photo)) {
                    // Glide shows the default icon while loading and when the load fails, and
                    // caches the source image on disk. The return keeps the line below from
                    // overwriting the image being loaded.
                    Glide.with(this).load(photo).dontAnimate().placeholder(R.mipmap.default_user_icon).error(R.mipmap.default_user_icon).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(headView);
                    return;
                }
            }
            headView.setImageResource(R.mipmap.default_user_icon);
        }
    }

    private void setProgressVisible(boolean visible) {
        // The dialog is created once with its title and message. Tapping outside does not dismiss
        // it, so it normally stays until setProgressVisible(false).
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.hold_on);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (visible) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Initialized at construction, before onCreate() registers ChatManager on it. publish() is
     * called only at the end of the logout callback.
     */
    private EventNotifier accountObservable = new EventNotifier();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.authorHead:
                case R.id.authorName:
                case R.id.authorCity:
                case R.id.authorDesc:
                    // Any part of the header opens the profile screen, with no login check in this
                    // method.
                    startActivity(new Intent(getActivity(), UserInfoActivity.class));
                    break;
                case R.id.publish:
                    // When startLoginIfNeeded() returns false, publishing still requires the
                    // current user to have a non-empty nickname. Without one, a toast asks for it.
                    if (!LoginUtils.startLoginIfNeeded(getActivity())) {
                        MyUser user = (MyUser) MyUser.getCurrentUser();
                        if (null == user || StringUtils.isEmpty(user.getNickName())) {
                            Toast.makeText(getActivity(), R.string.set_user_name_first, Toast.LENGTH_SHORT).show();
                        } else {
                            startActivity(new Intent(getActivity(), PublishActivity.class));
                        }
                    }
                    break;
                case R.id.publishWrite:
                    // Same login and nickname checks as the case above, this time leading to
                    // PublishWriteActivity.
                    if (!LoginUtils.startLoginIfNeeded(getActivity())) {
                        MyUser user = (MyUser) MyUser.getCurrentUser();
                        if (null == user || StringUtils.isEmpty(user.getNickName())) {
                            Toast.makeText(getActivity(), R.string.set_user_name_first, Toast.LENGTH_SHORT).show();
                        } else {
                            startActivity(new Intent(getActivity(), PublishWriteActivity.class));
                        }
                    }
                    break;
                case R.id.myPoetry:
                    // arg is declared in this case and reused, reassigned, by the later cases,
                    // because a switch shares one scope.
                    Bundle arg = new Bundle();
                    arg.putSerializable("fragmentName", MyPoetryFragment.class.getName());
                    arg.putBoolean("showBackBtn", true);
                    FragmentContainerActivity.start(getActivity(), arg);
                    break;
                case R.id.myLove:
                    Intent intent = new Intent(getActivity(), UserLikesActivity.class);
                    // The current user goes under the user extra, and that value is null when
                    // nobody is logged in.
                    intent.putExtra("user", MyUser.getCurrentUser());
                    getActivity().startActivity(intent);
                    break;
                case R.id.myComment:
                case R.id.myCommentContainer:
                    // The comment unread count is cleared and the badge redrawn only when the host
                    // is MainActivity. The list opens with any host.
                    if (getActivity() instanceof MainActivity) {
                        MainActivity act = (MainActivity) getActivity();
                        UnreadPrefs.setUnread(0);
                        act.refreshUnreadBadge();
                    }
                    arg = new Bundle();
                    arg.putSerializable("fragmentName", CommentListFragment.class.getName());
                    arg.putBoolean("showBackBtn", true);
                    // The user goes under "user", the key CommentListFragment reads in onCreate().
                    arg.putParcelable("user", MyUser.getCurrentUser());
                    FragmentContainerActivity.start(getActivity(), arg);
                    break;
                case R.id.atMeComment:
                    arg = new Bundle();
                    arg.putSerializable("fragmentName", AtMeCommentFragment.class.getName());
                    arg.putBoolean("showBackBtn", true);
                    arg.putParcelable("user", MyUser.getCurrentUser());
                    FragmentContainerActivity.start(getActivity(), arg);
                    break;
                case R.id.myChat:
                case R.id.myChatContainer:
                    // Same badge reset as above, this time for the chat counter. The chat screen
                    // opens with any host.
                    if (getActivity() instanceof MainActivity) {
                        MainActivity act = (MainActivity) getActivity();
                        UnreadPrefs.setUnreadChat(0);
                        act.refreshUnreadBadge();
                    }
                    getContext().startActivity(new Intent(getContext(), UserChatActivity.class));
                    break;
                case R.id.logOut:
                    // The progress dialog stays up until the logout callback has finished its
                    // cleanup.
                    setProgressVisible(true);
                    ParseUser.logOutInBackground(new LogOutCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Cleanup runs in this order: favorites, unread counts, header,
                            // progress dialog, tab, then observers. So ChatManager hears of the
                            // logout last.
                            FavoriteManager.getInstance().clear();
                            // The account's unread counts and page go with it.
                            UnreadPrefs.setUnread(0);
                            UnreadPrefs.setUnreadChat(0);
                            // After logout there is no current user, so this shows the blank
                            // header and hides both markers.
                            refreshUserInfo();
                            setProgressVisible(false);
                            // Tab 0 is selected only when the host is MainActivity.
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).switchToTab(0);
                            }
                            accountObservable.publish();
                        }
                    });
                    break;
                case R.id.about:
                    showAboutDialog();
                    break;
            }

        }
    };


}
