/*
 * Sends a ChatManager.ReloadSignal to every registered observer each time publish is called.
 */
package org.peltevia.yicihuiyou.event;

import java.util.Observable;

import org.peltevia.yicihuiyou.utils.ChatManager;

public class EventNotifier extends Observable{
    public void publish() {
        // Observable skips notifyObservers unless setChanged was called first, so this line must
        // come before it.
        setChanged();
        notifyObservers(new ChatManager.ReloadSignal());
    }
}
