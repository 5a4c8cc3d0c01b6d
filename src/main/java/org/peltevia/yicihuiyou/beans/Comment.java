/*
 * Typed Parse record for a comment on a poem: its text, like count, author, the poem, that poem's
 * author, an optional user being replied to under the "replay" key, and a status that is only
 * written.
 */
package org.peltevia.yicihuiyou.beans;

import android.os.Parcelable;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Comment")
public class Comment extends ParseObject implements Parcelable
{

    public MyUser getReplay()
    {
        return (MyUser) getParseUser("replay");
    }

    public void setReplay(MyUser replay)
    {
        put("replay", replay);
    }

    public Integer getUp()
    {
        // Parse getInt returns 0 when the key is unset, so a comment nobody has liked reads as 0,
        // never null.
        return getInt("up");
    }

    public void setUp(Integer up)
    {
        put("up", up);
    }

    public String getContent()
    {
        return getString("content");
    }

    public void setContent(String content)
    {
        put("content", content);
    }

    public Poetry getPoetry()
    {
        return (Poetry) getParseObject("poetry");
    }

    public void setPoetry(Poetry poetry)
    {
        put("poetry", poetry);
    }

    public MyUser getAuthor()
    {
        return (MyUser) getParseUser("author");
    }

    public void setAuthor(MyUser author)
    {
        put("author", author);
    }

    /**
     * Only written here; no getter in this class reads the status back.
     */
    public void setStatus(String status)
    {
        put("status", status);
    }

    public void setPoetryAuthor(MyUser author)
    {
        put("poetryAuthor", author);
    }

    public MyUser getPoetryAuthor()
    {
        return (MyUser) getParseUser("poetryAuthor");
    }
}
