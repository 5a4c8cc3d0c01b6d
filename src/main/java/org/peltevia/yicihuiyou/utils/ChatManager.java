/*
 * Keeps the current user's chats in the Parse local datastore, pinned under the user's objectId,
 * and tells observers when that set changes. initLiveQuery must run first, because it creates the
 * LiveQuery client and query that refreshSubscription uses. While logged in, refreshSubscription
 * subscribes to all Chat objects. On subscribe it pins every remote chat involving the user, and
 * on each CREATE it pins only the new chats that involve the user. The find methods read only that
 * pinned set and pass an empty list when logged out. Observers get notified after pins complete
 * and on logout, and a ReloadSignal received through update re-runs the subscription logic.
 */
package org.peltevia.yicihuiyou.utils;

import okhttp3.OkHttpClient;

import com.parse.FindCallback;
import com.parse.OkHttp3SocketClientFactory;
import com.parse.ParseException;
import com.parse.ParseLiveQueryClient;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SubscriptionHandling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.peltevia.utils.Md5Utils;
import org.peltevia.yicihuiyou.beans.Chat;
import org.peltevia.yicihuiyou.beans.MyUser;

/**
 * Manage in-app messages using Parse LiveQuery.
 */
public class ChatManager extends Observable implements Observer {

    /**
     * Marker payload: update re-subscribes only when the notification data is an instance of this
     * class.
     */
    public static class ReloadSignal {
    }

    private static final String TAG = ChatManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static ChatManager instance;
    private ParseLiveQueryClient liveQueryClient;
    private ParseQuery<Chat> chatQuery;

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }

        return instance;
    }

    /**
     * Initialize live query.
     */
    public void initLiveQuery(OkHttpClient.Builder okHttpBuilder) {
        liveQueryClient = ParseLiveQueryClient.Factory.getClient(
                new OkHttp3SocketClientFactory(okHttpBuilder.build()));
        // This query has no constraints, so the subscription sees every Chat, and pinIfRelevant
        // filters events by user.
        chatQuery = ParseQuery.getQuery(Chat.class);
        refreshSubscription();
    }

    /**
     * Set up live query.
     */
    private void refreshSubscription() {
        if (LoginUtils.isLoggedIn()) {
            final SubscriptionHandling<Chat> subscriptionHandling =
                    liveQueryClient.subscribe(chatQuery);
            subscriptionHandling.handleSubscribe(
                    new SubscriptionHandling.HandleSubscribeCallback<Chat>() {
                        @Override
                        public void onSubscribe(ParseQuery<Chat> query) {
                            // Each successful subscribe pins every existing chat involving the
                            // user, so the local store holds earlier history as well as new
                            // events.
                            pinRemoteChats();
                        }
                    });

            subscriptionHandling.handleEvent(SubscriptionHandling.Event.CREATE,
                    new SubscriptionHandling.HandleEventCallback<Chat>() {

                        @Override
                        public void onEvent(ParseQuery<Chat> query, Chat chat) {
                            pinIfRelevant(query, chat);
                        }

                        public void pinIfRelevant(ParseQuery<Chat> query, final Chat chat) {
                            String currentUserId = ParseUser.getCurrentUser().getObjectId();
                            // && binds tighter than ||, so a chat is pinned when the user is its
                            // sender or its recipient, and a null side is skipped.
                            if (chat.getFrom() != null && currentUserId.equals(chat.getFrom().getObjectId()) ||
                                    chat.getTo() != null && currentUserId.equals(chat.getTo().getObjectId())) {
                                // The pin label is the user's objectId, the same label the find
                                // methods pass to fromPin. Observers are notified whether or not
                                // the pin reported an error.
                                chat.pinInBackground(ParseUser.getCurrentUser().getObjectId(), new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        setChanged();
                                        notifyObservers();
                                    }
                                });
                            }
                        }
                    });
        } else {
            // When logged out, observers are still notified so they reload, and the find methods
            // then return empty lists.
            liveQueryClient.unsubscribe(chatQuery);
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Find all messages of a session in ascending time order.
     */
    public void findMessagesBySession(String session, FindCallback<Chat> callback) {
        if (LoginUtils.isLoggedIn()) {
            ParseQuery<Chat> getSessionMessageQuery = ParseQuery.getQuery(Chat.class);
            getSessionMessageQuery.fromPin(ParseUser.getCurrentUser().getObjectId());
            // Oldest first, for showing a whole session in reading order.
            getSessionMessageQuery.addAscendingOrder("createdAt");
            getSessionMessageQuery.whereEqualTo("session", session);
            getSessionMessageQuery.findInBackground(callback);
        } else {
            callback.done(new ArrayList<Chat>(), null);
        }
    }

    public void findMessagesPage(String session, int page, int limit,FindCallback<Chat> callback) {
        if (LoginUtils.isLoggedIn()) {
            ParseQuery<Chat> getSessionMessageQuery = ParseQuery.getQuery(Chat.class);
            getSessionMessageQuery.fromPin(ParseUser.getCurrentUser().getObjectId());
            // Newest first, so page 0 holds the latest messages.
            getSessionMessageQuery.addDescendingOrder("createdAt");
            getSessionMessageQuery.whereEqualTo("session", session);
            // Pages start at 0: page 2 with limit 20 skips 40 and returns messages 41 to 60,
            // counted from the newest.
            getSessionMessageQuery.setSkip(page*limit);
            getSessionMessageQuery.setLimit(limit);
            getSessionMessageQuery.findInBackground(callback);
        } else {
            callback.done(new ArrayList<Chat>(), null);
        }
    }

    public String getSessionId(MyUser... users) {
        // Arrays.asList is backed by the varargs array, so the sort also reorders the array the
        // caller passed.
        List<MyUser> userList = Arrays.asList(users);
        Collections.sort(userList, new Comparator<MyUser>() {
            @Override
            public int compare(MyUser lhs, MyUser rhs) {
                // Sorting by objectId makes the id independent of argument order: (a, b) and (b,
                // a) hash the same joined string.
                return lhs.getObjectId().compareTo(rhs.getObjectId());
            }
        });

        StringBuilder sb = new StringBuilder();
        for (MyUser user : userList) {
            sb.append(user.getObjectId());
        }

        // The id is the MD5 hex of the sorted, concatenated objectIds; getBytes uses the platform
        // default charset.
        return Md5Utils.md5Hex(sb.toString().getBytes());
    }

    /**
     * @return The other participant of this chat, or null when not logged in.
     */
    public MyUser getOtherUser(Chat chat) {
        if (!LoginUtils.isLoggedIn()) {
            return null;
        }

        // If the message is sent from me.
        if (ParseUser.getCurrentUser().getObjectId().equals(chat.getFrom().getObjectId())) {
            return chat.getTo();
        } else {
            return chat.getFrom();
        }
    }

    /**
     * Find a list of all conversations this user has had from the local datastore.
     */
    public void findSessionSummaries(FindCallback<Chat> callback) {
        if (LoginUtils.isLoggedIn()) {
            ParseQuery<Chat> mainQuery = ParseQuery.getQuery(Chat.class);
            mainQuery.fromPin(ParseUser.getCurrentUser().getObjectId());
            mainQuery.addDescendingOrder("createdAt");
            // Only the session field is loaded, but every pinned chat is still a row, newest
            // first, so a session appears once per message.
            mainQuery.selectKeys((new ArrayList<String>() {
                {
                    add("session");
                }
            }));
            mainQuery.findInBackground(callback);
        } else {
            callback.done(new ArrayList<Chat>(), null);
        }
    }

    /**
     * Find a list of all recent conversations this user has had from the local datastore.
     */
    public void findRecentChats(FindCallback<Chat> callback) {
        if (LoginUtils.isLoggedIn()) {
            ParseQuery<Chat> mainQuery = ParseQuery.getQuery(Chat.class);
            mainQuery.fromPin(ParseUser.getCurrentUser().getObjectId());
            mainQuery.addDescendingOrder("createdAt");
            mainQuery.findInBackground(callback);
        } else {
            callback.done(new ArrayList<Chat>(), null);
        }
    }

    /**
     * Pin remote chats related to current user.
     */
    private void pinRemoteChats() {
        ParseQuery<Chat> fromQuery = ParseQuery.getQuery(Chat.class);
        fromQuery.whereEqualTo("from", ParseUser.getCurrentUser());
        ParseQuery<Chat> toQuery = ParseQuery.getQuery(Chat.class);
        toQuery.whereEqualTo("to", ParseUser.getCurrentUser());
        List<ParseQuery<Chat>> queries = new ArrayList<>();
        queries.add(fromQuery);
        queries.add(toQuery);
        // The or query matches chats where the user is sender or recipient, the same rule
        // pinIfRelevant applies to live events.
        ParseQuery<Chat> mainQuery = ParseQuery.or(queries);
        mainQuery.findInBackground(new FindCallback<Chat>() {
            @Override
            public void done(List<Chat> list, ParseException e) {
                // On a query error nothing is pinned, but observers are still told to reload.
                if (e != null) {
                    setChanged();
                    notifyObservers();
                } else {
                    ParseObject.pinAllInBackground(ParseUser.getCurrentUser().getObjectId(),
                            list, new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    setChanged();
                                    notifyObservers();
                                    // Runs after each full pin completes, setting 1 through
                                    // UnreadPrefs.
                                    UnreadPrefs.setUnreadChat(1);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof ReloadSignal) {
            refreshSubscription();
        }
    }
}
