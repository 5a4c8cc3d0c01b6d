/*
 * Shows one chat session and sends new messages into it. The activity observes the ChatManager
 * singleton, and each notification reloads the session's messages from ChatManager, replaces the
 * adapter's list and scrolls to the newest. Sending leaves the list as it is.
 */
package org.peltevia.yicihuiyou.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.peltevia.yicihuiyou.R;
import org.peltevia.yicihuiyou.adapter.ChatAdapter;
import org.peltevia.yicihuiyou.beans.Chat;
import org.peltevia.yicihuiyou.beans.MyUser;
import org.peltevia.yicihuiyou.poetry.ChatSender;
import org.peltevia.yicihuiyou.utils.ChatManager;

/**
 * One conversation. Extras: "session", "type" (ChatType), "from" (the current user) and "to"
 * (MyUser). The messages come from the local datastore, which ChatManager fills from LiveQuery,
 * so a sent message shows once the server hands it back.
 */
public class ChatActivity extends AppCompatActivity implements Observer, View.OnClickListener {

    private String session;
    private MyUser from;
    private MyUser to;
    private RecyclerView recyclerView;
    private ChatAdapter adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The session id selects which messages loadMessages asks ChatManager for.
        session = getIntent().getStringExtra("session");
        from = getIntent().getParcelableExtra("from");
        to = getIntent().getParcelableExtra("to");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(to.getNickName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatAdapter(this);
        recyclerView.setAdapter(adapter);
        input = findViewById(R.id.chatInput);
        findViewById(R.id.sendMsg).setOnClickListener(this);

        // The observer is registered before the first load, so a notice arriving during that load
        // still triggers a reload.
        ChatManager.getInstance().addObserver(this);
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the singleton, which would otherwise keep this activity and reload
        // messages into its destroyed views.
        ChatManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        String msg = input.getText().toString().trim();
        // Blank or whitespace-only input sends nothing; otherwise the field is cleared at once,
        // before the message comes back.
        if (!msg.isEmpty()) {
            new ChatSender().sendChat(from, to, session, msg);
            input.setText("");
        }
    }

    /** ChatManager pinned new messages (or the user logged out). */
    @Override
    public void update(Observable observable, Object data) {
        // Notifications can come from ChatManager on another thread; runOnUiThread moves the
        // reload to the main thread, where the adapter and RecyclerView may be touched.
        runOnUiThread(this::loadMessages);
    }

    private void loadMessages() {
        ChatManager.getInstance().findMessagesBySession(session, new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> chats, ParseException e) {
                // On a failed query the list already shown stays as it was.
                if (e == null) {
                    adapter.setChats(chats);
                    recyclerView.scrollToPosition(chats.size() - 1);
                }
            }
        });
    }
}
