/*
 * Drives ChatActivity and UserChatActivity under Robolectric against a live Parse server. Two
 * users are signed up, the second left logged in, and ChatManager is told of the account change
 * before a chat screen opens. Messages go out either through the screen's send button or directly
 * through ChatSender as the other user. waitUntil then polls the main looper until the
 * RecyclerView rows show them, with rightMsg rows for the user's own messages and leftMsg rows for
 * received ones. The last test checks that no message arrives between a bare log out and log in,
 * and that a real login through LoginActivity brings the conversation back.
 */
package org.peltevia.yicihuiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.peltevia.yicihuiyou.TestSupport.signUp;
import static org.peltevia.yicihuiyou.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.peltevia.yicihuiyou.activity.ChatActivity;
import org.peltevia.yicihuiyou.activity.LoginActivity;
import org.peltevia.yicihuiyou.activity.UserChatActivity;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.event.EventNotifier;
import org.peltevia.yicihuiyou.poetry.ChatSender;
import org.peltevia.yicihuiyou.utils.ChatManager;
import org.peltevia.yicihuiyou.utils.UnreadPrefs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Two users chat through the server and its LiveQuery; the conversation list; log out and in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void sentMessagesShowInTheConversationInOrder() throws Exception {
        // signUp leaves each new user logged in, so signing up "b" first and "a" second makes "a"
        // the current user, and the chat is opened from a's side.
        MyUser other = signUp("b");
        MyUser me = signUp("a");
        // Tells ChatManager of the new current user before the chat screen is built, as the app
        // does after a login.
        accountChanged();
        Activity chat = openChat(me, other);

        send(chat, "first");
        send(chat, "second");
        // send already waited for each row, so both own messages are in rightMsg rows here, in the
        // order they were sent.
        assertEquals(Arrays.asList("first", "second"), shown(chat, R.id.rightMsg));
    }

    @Test
    public void theOtherUserReceivesMessagesLive() throws Exception {
        // Here "b" ends as the current user and "a" acts as the remote sender.
        MyUser sender = signUp("a");
        MyUser me = signUp("b");
        // Resetting the flag to 0 means the wait below passes only once the sync started by
        // accountChanged has set it to 1, so that sync has finished before any message is sent.
        UnreadPrefs.setUnreadChat(0);
        accountChanged();
        waitUntil(() -> UnreadPrefs.getUnreadChat() == 1);
        Activity chat = openChat(me, sender);

        // The sender's device, in this process, saves through the same ChatSender.
        String session = chat.getIntent().getStringExtra("session");
        // Saves the message as the sender directly. The session id comes from the chat's own
        // intent so both sides use the same conversation, and the test then expects the row to
        // appear without any action on the screen.
        new ChatSender().sendChat(sender, me, session, "hello");
        waitUntil(() -> shown(chat, R.id.leftMsg).size() == 1);
        new ChatSender().sendChat(sender, me, session, "again");
        // Waiting for the exact list checks both that the second message arrives and that the two
        // keep their order.
        waitUntil(() -> shown(chat, R.id.leftMsg).equals(Arrays.asList("hello", "again")));
    }

    @Test
    public void theListShowsEachConversationOnceAndOpensIt() throws Exception {
        MyUser other = signUp("b");
        MyUser me = signUp("a");
        accountChanged();
        Activity chat = openChat(me, other);
        send(chat, "hi");
        String session = chat.getIntent().getStringExtra("session");
        new ChatSender().sendChat(other, me, session, "hi back");
        // After one sent and one received message, the conversation has activity from both sides.
        waitUntil(() -> shown(chat, R.id.leftMsg).size() == 1);

        // UserChatActivity loads its conversations asynchronously, hence the wait for a lastMsg
        // row.
        Activity list = Robolectric.buildActivity(UserChatActivity.class).setup().get();
        waitUntil(() -> shown(list, R.id.lastMsg).size() == 1);
        assertEquals(Arrays.asList("b"), shown(list, R.id.userName));
        // Two messages in one session still give a single row, named by the other user's nickname
        // and showing the latest message, not the first.
        assertEquals(Arrays.asList("hi back"), shown(list, R.id.lastMsg));

        ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Clicking the row must start ChatActivity with the same session id and the other user as
        // "to", the same extras openChat builds.
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(session, opened.getStringExtra("session"));
        assertEquals(other.getObjectId(), ((MyUser) opened.getParcelableExtra("to")).getObjectId());
    }

    @Test
    public void loggingOutUnsubscribesAndLoggingInSubscribesAgain() throws Exception {
        MyUser other = signUp("b");
        MyUser me = signUp("a");
        UnreadPrefs.setUnreadChat(0);
        accountChanged();
        waitUntil(() -> UnreadPrefs.getUnreadChat() == 1);
        Activity chat = openChat(me, other);
        String session = chat.getIntent().getStringExtra("session");

        // Logs out and publishes the change, as the app's own log out does.
        ParseUser.logOut();
        accountChanged();
        // Back in before any signal: only a subscription that outlived the log out could deliver.
        ParseUser.logIn(me.getUsername(), "pw");
        // Sent after the bare ParseUser.logIn, which publishes no account change.
        new ChatSender().sendChat(other, me, session, "while away");
        // A fixed 1.5 seconds of looper turns instead of waitUntil, because the expected outcome
        // is that nothing happens; the check fails only if a row appears in that window.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shown(chat, R.id.leftMsg).isEmpty());

        // Reset so that the next wait detects the sync started by the real login screen.
        UnreadPrefs.setUnreadChat(0);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(me.getUsername());
        ((EditText) login.findViewById(R.id.password)).setText("pw");
        // The login screen publishes the account change itself; the unread flag reaching 1 shows
        // its sync ran.
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> UnreadPrefs.getUnreadChat() == 1);
        new ChatSender().sendChat(other, me, session, "live again");
        // The chat must now hold the message saved while logged out as well as the new one, in
        // that order.
        waitUntil(() -> shown(chat, R.id.leftMsg).equals(Arrays.asList("while away", "live again")));
    }

    /** What the app sends when the current user changes (LoginActivity, MineFragment's log out). */
    private static void accountChanged() {
        EventNotifier notifier = new EventNotifier();
        // ChatManager is the only observer added, so this publish reaches it and nothing else.
        notifier.addObserver(ChatManager.getInstance());
        notifier.publish();
    }

    /** ChatActivity with the extras AuthorInfoFragment gives it. */
    private static Activity openChat(MyUser me, MyUser other) {
        // The session id comes from ChatManager.getSessionId for the pair, and the tests later
        // read it back from this intent for ChatSender.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("session", ChatManager.getInstance().getSessionId(me, other))
                .putExtra("type", ChatType.P2P)
                .putExtra("from", me)
                .putExtra("to", other);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static void send(Activity chat, String msg) throws InterruptedException {
        // Counts own rows first so the wait can tell when exactly one more has appeared; with 1
        // row shown, it waits for 2.
        int before = shown(chat, R.id.rightMsg).size();
        ((EditText) chat.findViewById(R.id.chatInput)).setText(msg);
        chat.findViewById(R.id.sendMsg).performClick();
        waitUntil(() -> shown(chat, R.id.rightMsg).size() == before + 1);
    }

    /** The texts of the list's rows, top to bottom, in the TextView with this id. */
    private static List<String> shown(Activity activity, int id) {
        // Only rows the RecyclerView currently has as children are read.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows without a TextView of this id are skipped, so one list can be read as sent or
            // received messages by choosing the id.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }
}
