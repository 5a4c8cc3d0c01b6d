/*
 * Extends the Parse user record, class "_User", with profile fields: a nickname, a description, a
 * city, and a head icon stored as a Parse file.
 */
package org.peltevia.yicihuiyou.beans;

import android.os.Parcelable;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseUser;

@ParseClassName("_User")
public class MyUser extends ParseUser implements Parcelable
{
    public void setNickName(String nickName)
    {
        put("nickName", nickName);
    }

    public String getNickName()
    {
        // Null when no nickname has been set; AddCommentFragment passes it through
        // StringUtils.toText before formatting a title with it.
        return getString("nickName");
    }

    public String getUserDesc()
    {
        return getString("userDesc");
    }

    public void setUserDesc(String desc)
    {
        put("userDesc", desc);
    }

    public ParseFile getHeadIcon()
    {
        return getParseFile("headIcon");
    }

    public void setHeadIcon(ParseFile headIcon)
    {
        put("headIcon", headIcon);
    }

    public String getAuthorCity()
    {
        return getString("authorCity");
    }

    public void setAuthorCity(String authorCity)
    {
        put("authorCity", authorCity);
    }
}
