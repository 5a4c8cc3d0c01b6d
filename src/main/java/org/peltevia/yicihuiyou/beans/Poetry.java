/*
 * Typed Parse record for a poem: its full text, author, category, type, status, cover image and
 * poem file, a recommend flag, a like relation, and counters for likes, comments and favorites.
 * Most accessors read or write a single key; the title is not stored but cut from the content, and
 * the comment count, favorite count and appreciation text have only getters.
 */
package org.peltevia.yicihuiyou.beans;

import android.os.Parcelable;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseRelation;

@ParseClassName("Poetry")
public class Poetry extends ParseObject implements Parcelable
{

    // The title is the first line of the content.
    public String getTitle()
    {
        String content = getString("content");
        if (content != null)
        {
            // Example: "Spring\nRain falls" gives index 6 and the title "Spring"; content with no
            // line break, or no content at all, gives null.
            int index = content.indexOf("\n");
            if (index != -1)
            {
                return content.substring(0, index);
            }
        }
        return null;
    }

    public MyUser getAuthor()
    {
        return (MyUser) this.getParseObject("author");
    }

    public void setAuthor(MyUser author)
    {
        put("author", author);
    }

    public String getType()
    {
        return getString("type");
    }

    public void setType(String type)
    {
        put("type", type);
    }

    public String getContent()
    {
        return getString("content");
    }

    public void setContent(String content)
    {
        put("content", content);
    }

    public ParseFile getTopImg()
    {
        return getParseFile("topImg");
    }

    public void setTopImg(ParseFile topImg)
    {
        put("topImg", topImg);
    }

    public Category getCategory()
    {
        return (Category) getParseObject("category");
    }

    public void setCategory(Category category)
    {
        put("category", category);
    }

    public int getUp()
    {
        // getInt yields 0 for an unset key, so a poem nobody has liked reads 0.
        return getInt("up");
    }

    public void setUp(Integer up)
    {
        put("up", up);
    }

    public Boolean getRecommend()
    {
        // getBoolean yields false for an unset key, autoboxed here.
        return getBoolean("recommend");
    }

    public void setRecommend(Boolean recommend)
    {
        put("recommend", recommend);
    }

    public ParseFile getPoetryFile()
    {
        return getParseFile("poetryFile");
    }

    public void setPoetryFile(ParseFile poetryFile)
    {
        put("poetryFile", poetryFile);
    }

    public ParseRelation<ParseObject> getLikes()
    {
        // Returns a relation handle on the "likes" key; its members are read by querying the
        // relation.
        return getRelation("likes");
    }

    public void setLikes(ParseRelation<ParseObject> likes)
    {
        put("likes", likes);
    }

    public void setStatus(String status)
    {
        put("status", status);
    }

    public String getStatus()
    {
        return getString("status");
    }

    public int getComNum()
    {
        return getInt("comNum");
    }

    public int getFavoriteNum()
    {
        return getInt("favoriteNum");
    }

    public String getAppreciate() {
        return getString("appreciate");
    }

}
