/*
 * Fetches recent chats through ChatManager and publishes them as a ChatList with one entry per
 * session. The callback notifies whatever the error value is, and a null list is replaced with an
 * empty one, so observers always get a ChatList.
 */
package org.peltevia.yicihuiyou.poetry;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;

import org.peltevia.yicihuiyou.beans.Chat;
import org.peltevia.yicihuiyou.utils.ChatManager;

public class ChatListLoader extends Observable{

    public class ChatList {
        public List<Chat> chats;

        public ChatList(List<Chat> chats) {
            this.chats = chats;
        }
    }

    private static final String TAG = ChatListLoader.class.getSimpleName();

    public void  loadChats() {
        ChatManager.getInstance().findRecentChats(new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> list, ParseException e) {
                if(list == null){
                    list = new ArrayList<Chat>();
                }
                // Drops repeats by session and keeps the order in which findRecentChats returned
                // the chats.
                List<Chat> result = distinctBySession(list);
                setChanged();
                notifyObservers(new ChatList(result));
            }
        });


    }

    // keeps the first chat of each session
    private List<Chat> distinctBySession(List<Chat> list) {
        // A HashSet of seen session keys makes this a single pass. For sessions A, B, A, the
        // result holds the first A and then B.
        List<Chat> result = new ArrayList<Chat>();
        HashSet<String> sessions = new HashSet<String>();
        for(Chat item:list) {
            if(!sessions.contains(item.getSession())){
                sessions.add(item.getSession());
                result.add(item);
            }
        }
        return result;
    }


}
