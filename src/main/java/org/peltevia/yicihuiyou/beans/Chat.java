/*
 * Typed Parse record for a chat message between two users, holding sender, recipient, a session
 * string and the message text under Parse keys of the same names.
 */
package org.peltevia.yicihuiyou.beans;

import android.os.Parcelable;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Chat")
public class Chat extends ParseObject implements Parcelable
{

    public MyUser getFrom()
    {
        return (MyUser) getParseUser("from");
    }

    public void setFrom(MyUser fromUser)
    {
        // A null sender is ignored rather than stored, so any earlier value stays in place.
        if (fromUser != null) put("from", fromUser);
    }

    public MyUser getTo()
    {
        return (MyUser) getParseUser("to");
    }

    public void setTo(MyUser toUser)
    {
        if (toUser != null) put("to", toUser);
    }

    public String getSession()
    {
        return getString("session");
    }

    public void setSession(String session)
    {
        put("session", session);
    }

    public String getMsg()
    {
        return getString("msg");
    }

    public void setMsg(String msg)
    {
        put("msg", msg);
    }

    @Override public boolean equals(Object o)
    {
        // Rejects null before deferring to the inherited equality.
        if (o == null) return false;
        return super.equals(o);
    }
}
