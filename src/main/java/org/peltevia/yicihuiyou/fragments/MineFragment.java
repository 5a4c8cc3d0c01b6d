package org.peltevia.yicihuiyou.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.aa;
import android.support.v4.app.Fragment;
import android.support.v7.app.f;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.l;
import com.bumptech.glide.load.b.c_2;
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
     * Header views are assigned in a() and filled by refreshUserInfo(), which must not run before
     * a() has set them.
     */
    private ImageView headView;
    private TextView nicknameView;
    private TextView cityView;
    private TextView descView;
    private AboutDialog aboutDialog;
    private ProgressDialog progressDialog;
    private View unreadView;
    private View unreadChatView;
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void b(@aa Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // Registers ChatManager so it receives the publish() sent after logout. The matching
        // deleteObserver is in N().
        accountObservable.addObserver(ChatManager.getInstance());
    }

    @Override
    public void N() {
        super.N();
        accountObservable.deleteObserver(ChatManager.getInstance());
    }

    @aa
    @Override
    public View a(LayoutInflater inflater, @aa ViewGroup container, @aa Bundle savedInstanceState) {
        // One listener handles every click below, choosing the action by view id. The head, name,
        // city and description views all lead to UserInfoActivity.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        nicknameView = (TextView) view.findViewById(R.id.authorName);
        cityView = (TextView) view.findViewById(R.id.authorCity);
        descView = (TextView) view.findViewById(R.id.authorDesc);
        headView = (ImageView) view.findViewById(R.id.authorHead);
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
        view.findViewById(R.id.myCommentContainer).setOnClickListener(clickListener);
        view.findViewById(R.id.atMeComment).setOnClickListener(clickListener);
        view.findViewById(R.id.myChat).setOnClickListener(clickListener);
        view.findViewById(R.id.myChatContainer).setOnClickListener(clickListener);
        // The two unread badges are only looked up here. refreshUserInfo() sets their visibility
        // from UnreadPrefs.
        unreadChatView = view.findViewById(R.id.unreadChat);
        unreadView = view.findViewById(R.id.unread);
        return view;
    }

    @Override
    public void L() {
        super.L();
        // Re-reads the current user and unread counts each time L() runs, so values changed
        // elsewhere show here.
        refreshUserInfo();
    }

    private void showAboutDialog() {
        // The About dialog needs an f host. Under any other host the click does nothing. The
        // dialog is built on first use and reused after that.
        if (r() instanceof f) {
            if (null == aboutDialog) {
                aboutDialog = new AboutDialog((f) r());
            }
            aboutDialog.show();
        }
    }

    private void refreshUserInfo() {
        MyUser user = (MyUser) MyUser.getCurrentUser();
        // With no current user nothing is updated, so the views keep what they last showed.
        if (user != null) {
            nicknameView.setText(StringUtils.toText((Object) user.getNickName()));
            cityView.setText(StringUtils.toText((Object) user.getAuthorCity()));
            descView.setText(StringUtils.toText((Object) user.getUserDesc()));
            // A badge shows for any count above zero. Zero or a negative count hides it.
            unreadView.setVisibility(UnreadPrefs.getUnread() > 0 ? View.VISIBLE : View.GONE);
            unreadChatView.setVisibility(UnreadPrefs.getUnreadChat() > 0 ? View.VISIBLE : View.GONE);
            ParseFile file = user.getHeadIcon();
            if (file != null) {
                String photo = file.getUrl();
                if (!TextUtils.isEmpty(photo)) {
                    l.a(this).a(photo).g().d(R.mipmap.default_user_icon).j(R.mipmap.default_user_icon).a(c_2.SOURCE).a(headView);
                    // Returning here keeps the fallback below from replacing the image just
                    // requested.
                    return;
                }
            }
            // Used when there is no head icon or its URL is empty.
            headView.setImageResource(R.mipmap.default_user_icon);
        }
    }

    private void setProgressVisible(boolean visible) {
        // Built once and reused. Touching outside it doesn't cancel it, so it stays until
        // setProgressVisible(false).
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(r());
            progressDialog.setTitle(R.string.hold_on);
            progressDialog.setMessage(b(R.string.processing));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (visible) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Fires once per logout, after favorites are cleared. ChatManager is its observer while this
     * fragment is registered.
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
                    a(new Intent(r(), UserInfoActivity.class));
                    break;
                case R.id.publish:
                    // Publishing goes on only when startLoginIfNeeded returns false. A nickname is
                    // also required, checked on the user as read at click time.
                    if (!LoginUtils.startLoginIfNeeded(r())) {
                        MyUser user = (MyUser) MyUser.getCurrentUser();
                        if (null == user || StringUtils.isEmpty(user.getNickName())) {
                            Toast.makeText(r(), R.string.set_user_name_first, Toast.LENGTH_SHORT).show();
                        } else {
                            a(new Intent(r(), PublishActivity.class));
                        }
                    }
                    break;
                case R.id.publishWrite:
                    if (!LoginUtils.startLoginIfNeeded(r())) {
                        MyUser user = (MyUser) MyUser.getCurrentUser();
                        if (null == user || StringUtils.isEmpty(user.getNickName())) {
                            Toast.makeText(r(), R.string.set_user_name_first, Toast.LENGTH_SHORT).show();
                        } else {
                            a(new Intent(r(), PublishWriteActivity.class));
                        }
                    }
                    break;
                case R.id.myPoetry:
                    Bundle arg = new Bundle();
                    arg.putSerializable("fragmentName", PoetryListFragment2.class.getName());
                    arg.putBoolean("showBackBtn", true);
                    FragmentContainerActivity.start(r(), arg);
                    break;
                case R.id.myLove:
                    Intent intent = new Intent(r(), UserLikesActivity.class);
                    intent.putExtra("user", MyUser.getCurrentUser());
                    r().startActivity(intent);
                    break;
                case R.id.myComment:
                case R.id.myCommentContainer:
                    // The unread comment count is cleared only under MainActivity. Under another
                    // host the list still opens but the count stays.
                    if (r() instanceof MainActivity) {
                        MainActivity act = (MainActivity) r();
                        UnreadPrefs.setUnread(0);
                        act.refreshUnreadBadge();
                    }
                    arg = new Bundle();
                    arg.putSerializable("fragmentName", CommentListFragment.class.getName());
                    arg.putBoolean("showBackBtn", true);
                    // The user goes under "user", the key CommentListFragment reads in b().
                    arg.putParcelable("user", MyUser.getCurrentUser());
                    FragmentContainerActivity.start(r(), arg);
                    break;
                case R.id.atMeComment:
                    arg = new Bundle();
                    arg.putSerializable("fragmentName", AtMeCommentFragment.class.getName());
                    arg.putBoolean("showBackBtn", true);
                    arg.putParcelable("user", MyUser.getCurrentUser());
                    FragmentContainerActivity.start(r(), arg);
                    break;
                case R.id.myChat:
                case R.id.myChatContainer:
                    // Same as comments: the chat count is reset only under MainActivity, and the
                    // chat screen opens either way.
                    if (r() instanceof MainActivity) {
                        MainActivity act = (MainActivity) r();
                        UnreadPrefs.setUnreadChat(0);
                        act.refreshUnreadBadge();
                    }
                    q().startActivity(new Intent(q(), UserChatActivity.class));
                    break;
                case R.id.logOut:
                    // The dialog stays up until done() runs. done() does not look at e, so
                    // favorites are cleared and observers notified on any outcome.
                    setProgressVisible(true);
                    ParseUser.logOutInBackground(new LogOutCallback() {
                        @Override
                        public void done(ParseException e) {
                            FavoriteManager.getInstance().clear();
                            setProgressVisible(false);
                            // Tab 0 is selected only under MainActivity. publish() comes last so
                            // observers see favorites already cleared.
                            if (r() instanceof MainActivity) {
                                ((MainActivity) r()).switchToTab(0);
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
