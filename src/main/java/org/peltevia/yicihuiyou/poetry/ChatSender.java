/*
 * Builds a Chat from the sender, recipient, session key and text and saves it in the background.
 * Nothing is published to observers, and the save's outcome is not reported.
 */
package org.peltevia.yicihuiyou.poetry;

import java.util.Observable;

import org.peltevia.yicihuiyou.beans.Chat;
import org.peltevia.yicihuiyou.beans.MyUser;

public class ChatSender extends Observable{
    private static final String TAG = ChatSender.class.getSimpleName();

    public void sendChat(MyUser from, MyUser to, String session, String msg) {
        Chat chat = new Chat();
        chat.setFrom(from);
        chat.setTo(to);
        chat.setSession(session);
        chat.setMsg(msg);
        chat.saveInBackground();
    }

}
