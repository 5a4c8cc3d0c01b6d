/*
 * Runs the bottom tab bar and the Mine tab's unread badges. A click on a tab id becomes
 * switchToTab, which adds each tab fragment the first time it is shown and after that only hides
 * or shows it, so tabs keep their state. On each resume, UnreadCommentLoader counts a logged-in
 * user's unread comments. The result comes back through update, is stored in UnreadPrefs and is
 * shown by refreshUnreadBadge.
 */
package org.peltevia.yicihuiyou.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.fragments.MineFragment;
import org.peltevia.yicihuiyou.poetry.UnreadCommentLoader;
import org.peltevia.yicihuiyou.utils.LoginUtils;
import org.peltevia.yicihuiyou.utils.UnreadPrefs;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.update.UpdateChecker;
import org.peltevia.yicihuiyou.fragments.AppreciateFragment;
import org.peltevia.yicihuiyou.fragments.CategoryFragment;
import org.peltevia.yicihuiyou.fragments.RecommendFragment;

/**
 * The launcher: hosts the four tab fragments, which set their own toolbars.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, Observer {

    /**
     * The position in this array is the tab index used by switchToTab and createTab.
     */
    private static final int[] TAB_IDS = {R.id.tab_recommend, R.id.tab_appreciate, R.id.tab_category, R.id.tab_mine};
    private static final String TAB_TAG = "tab";
    private final UnreadCommentLoader unreadLoader = new UnreadCommentLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // This also runs after recreation: restored tabs are found by tag, so the first is shown
        // and none is added twice.
        switchToTab(0);
        // The update check runs only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null && UpdateChecker.shouldCheckUpdate(this)) {
            new UpdateChecker(this, false).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts the comments on my poems and the replies to me newer than the last seen in "my comments".
        if (LoginUtils.isLoggedIn()) {
            // java.util.Observable ignores an observer it already holds, so repeated resumes do
            // not register it twice.
            unreadLoader.addObserver(this);
            unreadLoader.countUnread((MyUser) MyUser.getCurrentUser());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Other notifications from the loader are ignored.
        if (data instanceof UnreadCommentLoader.UnreadCount) {
            UnreadPrefs.setUnread(((UnreadCommentLoader.UnreadCount) data).count);
            refreshUnreadBadge();
        }
    }

    /** The Mine tab's badges: unread comments and unread chats. */
    public void refreshUnreadBadge() {
        findViewById(R.id.tab_mine_unread).setVisibility(UnreadPrefs.getUnread() > 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.tab_mine_unread_chat).setVisibility(UnreadPrefs.getUnreadChat() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                switchToTab(i);
            }
        }
    }

    public void switchToTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            // The tags "tab0" to "tab3" let the fragments be found again, including after the
            // fragment manager restores them.
            Fragment tab = fm.findFragmentByTag(TAB_TAG + i);
            if (i != index) {
                if (tab != null) transaction.hide(tab);
            } else if (tab != null) {
                transaction.show(tab);
            } else if ((tab = createTab(i)) != null) {
                transaction.add(R.id.container, tab, TAB_TAG + i);
            }
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        // This does not throw if the switch happens after the state was saved; the transaction may
        // then be lost on restore.
        transaction.commitAllowingStateLoss();
        refreshUnreadBadge();
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return RecommendFragment.newInstance();
            case 1:
                return AppreciateFragment.newInstance();
            case 2:
                return CategoryFragment.newInstance();
            case 3:
                return MineFragment.newInstance();
            default:
                return null;
        }
    }
}
