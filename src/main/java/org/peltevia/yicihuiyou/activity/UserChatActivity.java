/*
 * Observes two sources through one update method. ChatListLoader results carry a ChatList that
 * replaces the adapter's rows. Any other notification, such as one from ChatManager, runs
 * loadChats again, and that result comes back through the same method. A clicked row becomes an
 * intent that opens ChatActivity for that conversation.
 */
package org.peltevia.yicihuiyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.parse.ParseUser;

import java.util.Observable;
import java.util.Observer;

import org.peltevia.yicihuiyou.ChatType;
import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.adapter.UserChatAdapter;
import org.peltevia.yicihuiyou.beans.Chat;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.poetry.ChatListLoader;
import org.peltevia.yicihuiyou.utils.ChatManager;

/**
 * The current user's conversations, newest first, one row each; a row opens its ChatActivity.
 * The list loads again whenever ChatManager pins new messages.
 */
public class UserChatActivity extends AppCompatActivity implements Observer, UserChatAdapter.OnChatClickListener {

    private final ChatListLoader loader = new ChatListLoader();
    private UserChatAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.my_chat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserChatAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // Both observers are registered before the first loadChats call, so a result that arrives
        // quickly is not missed.
        loader.addObserver(this);
        // ChatManager is a shared singleton that outlives this activity, so onDestroy must remove
        // this observer again.
        ChatManager.getInstance().addObserver(this);
        loader.loadChats();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the singleton so it no longer calls update on a destroyed activity.
        ChatManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the loader's own result carries a ChatList. Every other notification is treated as
        // "messages changed" and triggers a reload.
        if (data instanceof ChatListLoader.ChatList) {
            adapter.setChats(((ChatListLoader.ChatList) data).chats);
            adapter.notifyDataSetChanged();
        } else {
            // runOnUiThread runs loadChats at once when already on the UI thread and queues it
            // otherwise.
            runOnUiThread(loader::loadChats);
        }
    }

    @Override
    public void onChatClick(View view, int position, Chat chat) {
        // Opens a one-to-one chat. The extras are the conversation's session, the P2P type, the
        // current user as "from" (cast to MyUser so it can be put as an extra) and, as "to", the
        // other participant that ChatManager finds in the chat.
        startActivity(new Intent(this, ChatActivity.class)
                .putExtra("session", chat.getSession())
                .putExtra("type", ChatType.P2P)
                .putExtra("from", (MyUser) ParseUser.getCurrentUser())
                .putExtra("to", ChatManager.getInstance().getOtherUser(chat)));
    }
}
